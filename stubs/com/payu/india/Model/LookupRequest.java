// Stand-in for the multi-currency lookup request: prepareJSON gives the body the stand-in LookupTask reads.
package com.payu.india.Model;

import org.json.JSONException;
import org.json.JSONObject;

public class LookupRequest {
    public enum ProductType { MCP }

    private final LookupApiRequestBuilder b;

    private LookupRequest(LookupApiRequestBuilder b) { this.b = b; }

    public String prepareJSON() throws JSONException {
        return new JSONObject().put("amount", b.amount).put("currency", b.currency).put("merchantAccessKey", b.merchantAccessKey)
                .put("merchantOrderId", b.merchantOrderId).put("productType", b.productType).put("signature", b.signature).toString();
    }

    public static class LookupApiRequestBuilder {
        private String amount, currency, merchantAccessKey, merchantOrderId, signature;
        private ProductType productType;

        public LookupApiRequestBuilder setAmount(String v) { amount = v; return this; }
        public LookupApiRequestBuilder setCurrency(String v) { currency = v; return this; }
        public LookupApiRequestBuilder setMerchantAccessKey(String v) { merchantAccessKey = v; return this; }
        public LookupApiRequestBuilder setMerchantOrderId(String v) { merchantOrderId = v; return this; }
        public LookupApiRequestBuilder setProductType(ProductType v) { productType = v; return this; }
        public LookupApiRequestBuilder setSignature(String v) { signature = v; return this; }
        public LookupRequest build() { return new LookupRequest(this); }
    }
}
