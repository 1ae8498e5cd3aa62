// Stand-in for the gateway's payment form builder: the form the payment page receives, with pg and bankcode for the mode.
package com.payu.india.PostParams;

import com.payu.paymentparamhelper.PaymentParams;
import com.payu.paymentparamhelper.PostData;

public class PaymentPostParams {
    private final PaymentParams p;
    private final String mode;

    public PaymentPostParams(PaymentParams params, String mode) { this.p = params; this.mode = mode; }

    public PostData getPaymentPostParams() {
        String[][] required = {{"key", p.key}, {"txnid", p.txnId}, {"amount", p.amount}, {"hash", p.hash}, {"surl", p.surl}, {"furl", p.furl}};
        for (String[] r : required) if (r[1] == null || r[1].isEmpty()) return new PostData(5, "ERROR", "Mandatory param " + r[0] + " is missing");
        String pg;
        switch (mode) {
            case "CC": pg = "CC"; break;
            case "NB": pg = "NB"; break;
            case "INTENT": case "upi": case "TEZ": case "TEZOMNI": pg = "UPI"; break;
            case "NEFTRTGS": pg = "NEFTRTGS"; break;
            case "CASH": pg = "CASH"; break;
            case "lazypay": case "BNPL": pg = "BNPL"; break;
            case "EMI": pg = "EMI"; break;
            case "SODEXO": pg = "MC"; break;
            case "clw": pg = "CLW"; break;
            default: return new PostData(5, "ERROR", "Unsupported payment mode " + mode);
        }
        String bankcode = "INTENT".equals(mode) || "TEZ".equals(mode) || "TEZOMNI".equals(mode) ? mode
                : "upi".equals(mode) ? "UPI" : p.bankCode;
        if ("CC".equals(pg) && p.cardToken == null && (p.cardNumber == null || p.cardNumber.isEmpty()))
            return new PostData(5, "ERROR", "Card number is missing");
        StringBuilder sb = new StringBuilder();
        String[][] fields = {{"key", p.key}, {"txnid", p.txnId}, {"amount", p.amount}, {"productinfo", p.productInfo},
                {"firstname", p.firstName}, {"email", p.email}, {"phone", p.phone}, {"surl", p.surl}, {"furl", p.furl},
                {"hash", p.hash}, {"pg", pg}, {"bankcode", bankcode}, {"ccnum", p.cardNumber}, {"ccname", p.nameOnCard},
                {"ccvv", p.cvv}, {"ccexpmon", p.expiryMonth}, {"ccexpyr", p.expiryYear}, {"store_card_token", p.cardToken},
                {"user_credentials", p.userCredentials}, {"vpa", p.vpa}, {"lookupId", p.lookupId}, {"pan_number", p.panNumber},
                {"sodexoSourceId", p.sodexoSourceId}, {"walletUrn", p.walletUrn}, {"offer_key", p.offerKey},
                {"splitRequest", p.splitPaymentDetails}, {"store_card", p.storeCard == 1 ? "1" : null},
                {"si", p.siParams != null ? "1" : null},
                {"si_details", p.siParams != null && p.siParams.si_details != null ? p.siParams.si_details.toString() : null},
                {"beneficiarydetail", p.siParams != null && p.siParams.beneficiarydetail != null ? p.siParams.beneficiarydetail.toString() : null}};
        for (String[] f : fields) {
            if (f[1] == null || f[1].isEmpty()) continue;
            if (sb.length() > 0) sb.append('&');
            sb.append(f[0]).append('=').append(MerchantWebServicePostParams.encode(f[1]));
        }
        return new PostData(0, "SUCCESS", sb.toString());
    }
}
