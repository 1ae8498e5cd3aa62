// Stand-in for the gateway's signed JSON calls (offers, offer validation, quick pay, ads), answered from the data file.
// A signed call hands its signing string to the caller's HashGenerationListener and goes on only when the signature
// that comes back is the merchant hash of that string.
package com.payu.india.Tasks;

import com.payu.india.Interfaces.FetchAdsInformationApiListener;
import com.payu.india.Interfaces.FetchOfferDetailsListener;
import com.payu.india.Interfaces.GlobalVaultListener;
import com.payu.india.Interfaces.HashGenerationListener;
import com.payu.india.Interfaces.ValidateOfferApiListener;
import com.payu.india.Model.FetchOfferApiRequest;
import com.payu.india.Model.PayuConfig;
import com.payu.india.Model.PayuResponse;
import com.payu.india.Model.QuickPay.QuickPayRequest;
import com.payu.india.Model.QuickPay.RecommendedOptions;
import com.payu.india.Model.ValidateOfferRequest;
import com.payu.india.Model.adsinformation.AdsApiRequest;
import com.payu.india.Model.adsinformation.AdsImpressionApiRequest;
import com.payu.india.Model.adsinformation.AdsInformationResponse;
import com.payu.india.Model.adsinformation.AdsPayUIdApiRequest;
import com.payu.india.Payu.Gateway;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Supplier;

public class V2ApiTask {
    /** Fire-and-forget events received (ads checkout ids, impressions), newest last. */
    public static final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private final String key;

    /**
     * Only the key is kept and the config is ignored in this stub, so every call is answered from
     * the data file whatever environment is set. The PayU SDK uses the config's environment to
     * choose the server it calls.
     */
    public V2ApiTask(String key, PayuConfig config) { this.key = key; }

    private void signed(String json, HashGenerationListener signer, Supplier<PayuResponse> work, Consumer<PayuResponse> listener) {
        String signingString = key + "|" + json + "|";
        HashMap<String, String> data = new HashMap<>();
        data.put("signing_string", signingString);
        signer.generateSignature(data, signature -> {
            boolean valid = Gateway.setting("merchant.key").equals(key) && signature != null
                    && signature.containsValue(Gateway.hashOf(signingString));
            Gateway.async(valid ? work : () -> Gateway.error(401, "Invalid signature"), listener);
        });
    }

    private static double discount(JSONObject offer, double amount) {
        double d = "PERCENTAGE".equals(offer.optString("discountType")) ? amount * offer.optDouble("discount") / 100 : offer.optDouble("discount");
        return Math.min(d, offer.optDouble("maxDiscount", d));
    }

    /** The offer of the data file with this key, or null. */
    public static JSONObject offer(String offerKey) {
        JSONArray offers = Gateway.data().optJSONArray("offers");
        for (int i = 0; offers != null && i < offers.length(); i++)
            if (offers.optJSONObject(i).optString("offerKey").equals(offerKey)) return offers.optJSONObject(i);
        return null;
    }

    /** The code an offer is matched with: the issuing bank of a card number the BIN table knows, else the payment code. */
    public static String offerCode(String cardNumber, String paymentCode) {
        JSONObject bin = Gateway.binEntry(cardNumber);
        return bin != null ? bin.optString("issuingBank") : paymentCode;
    }

    /** Whether the offer covers a payment of this code and amount. */
    public static boolean offerCovers(JSONObject offer, String code, double amount) {
        boolean codeMatches = false;
        JSONArray options = offer.optJSONArray("paymentOptions");
        for (int j = 0; options != null && j < options.length(); j++)
            codeMatches |= options.optJSONObject(j).optString("paymentCode").equalsIgnoreCase(String.valueOf(code));
        return codeMatches && amount >= offer.optDouble("minTxnAmount") && amount <= offer.optDouble("maxTxnAmount");
    }

    public void getOffers(FetchOfferApiRequest request, FetchOfferDetailsListener listener, HashGenerationListener signer) {
        signed(request.getJson(), signer, () -> {
            PayuResponse r = Gateway.status(new PayuResponse(), true, 0, "Offers found");
            r.fetchofferDetails = new PayuResponse.FetchOfferDetails();
            JSONArray offers = Gateway.data().optJSONArray("offers");
            for (int i = 0; offers != null && i < offers.length(); i++) {
                JSONObject o = offers.optJSONObject(i);
                if (request.amount < o.optDouble("minTxnAmount") || request.amount > o.optDouble("maxTxnAmount")) continue;
                PayuResponse.OfferDetail d = new PayuResponse.OfferDetail();
                d.type = o.optString("type"); d.offerKey = o.optString("offerKey"); d.title = o.optString("title");
                d.description = o.optString("description"); d.tnc = o.optString("tnc"); d.tncLink = o.optString("tncLink");
                d.offerType = o.optString("offerType"); d.validFrom = o.optString("validFrom"); d.validTo = o.optString("validTo");
                d.minTxnAmount = o.optDouble("minTxnAmount"); d.maxTxnAmount = o.optDouble("maxTxnAmount");
                d.discountDetails = new PayuResponse.DiscountDetail();
                d.discountDetails.discountType = o.optString("discountType");
                d.discountDetails.discountPercentage = "PERCENTAGE".equals(d.discountDetails.discountType) ? o.optString("discount") : null;
                d.discountDetails.maxDiscount = o.optDouble("maxDiscount");
                d.discountDetails.discount = discount(o, request.amount);
                d.discountDetails.discountedAmount = request.amount - d.discountDetails.discount;
                JSONArray options = o.optJSONArray("paymentOptions");
                for (int j = 0; options != null && j < options.length(); j++) {
                    JSONObject p = options.optJSONObject(j);
                    PayuResponse.OfferPaymentOption po = new PayuResponse.OfferPaymentOption();
                    po.title = p.optString("title"); po.paymentCode = p.optString("paymentCode"); po.paymentOptionName = p.optString("paymentOptionName");
                    (po.paymentOptionName.endsWith("card") ? d.banksListForCards : d.paymentOptionOfferinfolist).add(po);
                }
                r.fetchofferDetails.payuOfferList.add(d);
            }
            return r;
        }, listener::onFetchOfferDetailsResponse);
    }

    public void validateOffers(ValidateOfferRequest request, ValidateOfferApiListener listener, HashGenerationListener signer) {
        signed(request.getJson(), signer, () -> {
            JSONObject o = offer(request.offerKey);
            if (o == null) return Gateway.error(5, "Offer not found");
            double amount = Double.parseDouble(request.amount);
            String code = request.paymentDetails == null ? null
                    : offerCode(request.paymentDetails.cardNumber, request.paymentDetails.paymentCode);
            boolean valid = offerCovers(o, code, amount);
            PayuResponse r = Gateway.status(new PayuResponse(), true, 0, valid ? "Offer valid" : "Offer not applicable");
            PayuResponse.ValidateOfferDetails v = new PayuResponse.ValidateOfferDetails();
            v.mid = key; v.amount = request.amount; v.paymentCode = code; v.isValid = valid;
            v.validateOfferdiscount = new PayuResponse.ValidateOfferDiscount();
            v.validateOfferdiscount.offerKey = o.optString("offerKey"); v.validateOfferdiscount.offerType = o.optString("offerType");
            v.validateOfferdiscount.discountType = o.optString("discountType");
            v.validateOfferdiscount.discount = valid ? discount(o, amount) : 0.0;
            v.validateOfferdiscount.discountedAmount = amount - v.validateOfferdiscount.discount;
            PayuResponse.ValidateOfferInformation info = new PayuResponse.ValidateOfferInformation();
            info.offerKey = o.optString("offerKey"); info.offerType = o.optString("offerType"); info.title = o.optString("title");
            info.description = o.optString("description"); info.validFrom = o.optString("validFrom"); info.validTo = o.optString("validTo");
            info.tnc = o.optString("tnc"); info.tncLink = o.optString("tncLink"); info.discountType = o.optString("discountType");
            info.offerPercentage = o.optString("discount"); info.maxDiscountPerTxn = o.optDouble("maxDiscount");
            info.minTxnAmount = o.optDouble("minTxnAmount"); info.maxTxnAmount = o.optDouble("maxTxnAmount");
            info.status = valid ? "ACTIVE" : "INVALID";
            v.validateOfferInfo = info;
            r.validateOfferDetails = v;
            return r;
        }, listener::onValiDateOfferResponse);
    }

    public void getQuickPayOptions(QuickPayRequest request, HashGenerationListener signer, GlobalVaultListener listener) {
        signed(request.getJson(), signer, () -> {
            String token = null;
            try { token = new JSONObject(request.getJson()).optString("userToken"); } catch (Exception ignored) { }
            JSONArray vault = Gateway.data().optJSONArray("vault");
            for (int i = 0; vault != null && i < vault.length(); i++) {
                JSONObject u = vault.optJSONObject(i);
                if (!u.optString("userToken").equals(token)) continue;
                PayuResponse r = Gateway.status(new PayuResponse(), true, 0, "Quick pay options found");
                r.savedOption = new ArrayList<>();
                JSONArray saved = u.optJSONArray("savedOptions");
                for (int j = 0; saved != null && j < saved.length(); j++) {
                    JSONObject s = saved.optJSONObject(j);
                    PayuResponse.SavedOption so = new PayuResponse.SavedOption();
                    so.paymentType = s.optString("paymentType"); so.pgTitle = s.optString("pgTitle"); so.ibiboCode = s.optString("ibiboCode");
                    so.pgDetails = s.optString("pgDetails"); so.cardToken = s.optString("cardToken", null); so.cardNumber = s.optString("cardNumber", null);
                    so.cardBin = s.optString("cardBin", null); so.cardScheme = s.optString("cardScheme", null); so.cardType = s.optString("cardType", null);
                    so.expiryMonth = s.optString("expiryMonth", null); so.expiryYear = s.optString("expiryYear", null); so.vpa = s.optString("vpa", null);
                    r.savedOption.add(so);
                }
                r.recommendedOptions = new ArrayList<>();
                JSONArray rec = u.optJSONArray("recommended");
                for (int j = 0; rec != null && j < rec.length(); j++) {
                    JSONObject s = rec.optJSONObject(j);
                    RecommendedOptions ro = new RecommendedOptions();
                    ro.paymode = s.optString("paymode"); ro.title = s.optString("title"); ro.msg = s.optString("msg");
                    ro.ibiboCode = s.optString("ibiboCode"); ro.eligibilityCheck = s.optBoolean("eligibilityCheck", true);
                    r.recommendedOptions.add(ro);
                }
                return r;
            }
            return Gateway.error(5, "Invalid user token");
        }, listener::onQuickPayResponse);
    }

    public void getAdsDetails(AdsApiRequest request, FetchAdsInformationApiListener listener) {
        Gateway.async(() -> {
            try {
                JSONObject req = new JSONObject(request.getJson());
                if (!Gateway.setting("merchant.key").equals(req.optString("merchantKey"))) return Gateway.error(5, "Invalid key");
                String source = req.getJSONArray("source").getString(0);
                JSONObject ad = Gateway.data().getJSONObject("ads").optJSONObject(source);
                if (ad == null) return Gateway.error(5, "No ad for " + source);
                AdsInformationResponse info = new AdsInformationResponse();
                // The ad image is served with the app backend stand-in's images.
                info.setImage(com.fennotro.BuildConfig.IMAGE_PATH + ad.optString("image"));
                info.setRequestId(UUID.randomUUID().toString());
                info.setAdsSource(source);
                PayuResponse r = Gateway.status(new PayuResponse(), true, 0, "Ad found");
                r.adsInformation = info;
                return r;
            } catch (Exception e) {
                return Gateway.error(5, "Invalid ads request");
            }
        }, listener::onGetAdsInformationResponse);
    }

    public void updateAdsPayUId(AdsPayUIdApiRequest request) { events.add(request.getJson()); }

    public void postAdsImpressionEvent(AdsImpressionApiRequest request) { events.add(request.getJson()); }
}
