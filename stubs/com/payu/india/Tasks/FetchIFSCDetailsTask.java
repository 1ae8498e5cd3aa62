// Stand-in for the IFSC lookup: answers from the data file's IFSC table; an unknown code is answered as invalid.
package com.payu.india.Tasks;

import com.payu.india.Interfaces.FetchIFSCDetailsListener;
import com.payu.india.Model.PayuResponse;
import com.payu.india.Payu.Gateway;

import org.json.JSONArray;
import org.json.JSONObject;

public class FetchIFSCDetailsTask {
    private final FetchIFSCDetailsListener listener;

    public FetchIFSCDetailsTask(FetchIFSCDetailsListener listener) { this.listener = listener; }

    public void execute(String ifsc) {
        Gateway.async(() -> find(ifsc), listener::onIFSCDetailsReceived);
    }

    private static PayuResponse find(String ifsc) {
        JSONArray table = Gateway.data().optJSONArray("ifsc");
        for (int i = 0; ifsc != null && table != null && i < table.length(); i++) {
            JSONObject o = table.optJSONObject(i);
            if (!o.optString("ifsc").equalsIgnoreCase(ifsc.trim())) continue;
            PayuResponse r = Gateway.status(new PayuResponse(), true, 0, "IFSC found");
            PayuResponse.IfscCodeDetails d = new PayuResponse.IfscCodeDetails();
            d.ifsc = o.optString("ifsc"); d.bank = o.optString("bank"); d.branch = o.optString("branch"); d.city = o.optString("city");
            d.district = o.optString("district"); d.state = o.optString("state"); d.micr = o.optString("micr");
            d.office = o.optString("office"); d.address = o.optString("address"); d.contact = o.optString("contact");
            r.ifscCodeDetails = d;
            return r;
        }
        return Gateway.error(5, "Invalid IFSC Code");
    }
}
