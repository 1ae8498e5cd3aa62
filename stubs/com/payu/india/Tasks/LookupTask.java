// Stand-in for the multi-currency lookup call: checks the access key and signature, converts the amount with the data file's rates.
package com.payu.india.Tasks;

import com.payu.india.Interfaces.LookupApiListener;
import com.payu.india.Model.LookupDetails;
import com.payu.india.Model.McpConversionBean;
import com.payu.india.Model.PayuConfig;
import com.payu.india.Model.PayuResponse;
import com.payu.india.Payu.Gateway;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Locale;

public class LookupTask {
    private final LookupApiListener listener;

    public LookupTask(LookupApiListener listener) { this.listener = listener; }

    public void execute(PayuConfig config) {
        Gateway.async(() -> lookup(config.data), listener::onLookupApiResponse);
    }

    private static PayuResponse lookup(String body) {
        try {
            JSONObject req = new JSONObject(body);
            if (!Gateway.setting("merchant.accessKey").equals(req.optString("merchantAccessKey"))) return Gateway.error(5, "Invalid merchant access key");
            String expected = Gateway.hashOf(req.optString("currency") + req.optString("merchantOrderId") + req.optString("amount"));
            if (!expected.equals(req.optString("signature"))) return Gateway.error(18, "Signature Mismatched");
            double amount = Double.parseDouble(req.optString("amount"));
            JSONObject lookup = Gateway.data().getJSONObject("lookup");
            LookupDetails details = new LookupDetails();
            JSONArray schemes = lookup.optJSONArray("supportedCardSchemes");
            for (int i = 0; schemes != null && i < schemes.length(); i++) details.supportedCardSchemes.add(schemes.optString(i));
            JSONObject rates = lookup.getJSONObject("rates");
            for (Iterator<String> it = rates.keys(); it.hasNext(); ) {
                String currency = it.next();
                McpConversionBean b = new McpConversionBean();
                b.offerCurrency = currency;
                b.offerAmount = String.format(Locale.ROOT, "%.2f", amount * rates.getDouble(currency));
                b.lookupId = req.optString("merchantOrderId") + "-" + currency;
                details.mcpConversionBeans.add(b);
            }
            PayuResponse r = Gateway.status(new PayuResponse(), true, 0, "Lookup done");
            r.lookupDetails = details;
            return r;
        } catch (Exception e) {
            return Gateway.error(5, "Invalid lookup request");
        }
    }
}
