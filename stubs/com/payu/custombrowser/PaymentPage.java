// Stand-in for the gateway's payment page: a small HTTP server on this machine (port from the posted URL) whose answer
// is computed from the posted form and stubs/payu-merchant.json: merchant key, hash, amount, card number (Luhn, expiry, CVV,
// issuing bank up), bank/wallet status, VPA, cardless EMI plan range, mobile and PAN, meal card and closed-loop wallet
// balance, the offer posted and an eNACH mandate's beneficiary.
package com.payu.custombrowser;

import com.payu.india.Model.PayuResponse;
import com.payu.india.Payu.Gateway;
import com.payu.india.Tasks.V2ApiTask;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public final class PaymentPage {
    private static final Map<Integer, HttpServer> servers = new HashMap<>();

    private PaymentPage() {}

    /** Posts the form to the URL (starting the local page on that port if none listens) and returns the answer. */
    public static String post(String url, String form) {
        try {
            URL u = new URL(url);
            // Hosts other than this machine give null, which CBFragment reports as an unreachable
            // page, so a real gateway address is never contacted.
            if (!"127.0.0.1".equals(u.getHost()) && !"localhost".equals(u.getHost())) return null;
            ensureRunning(u.getPort());
            HttpURLConnection c = (HttpURLConnection) u.openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) { out.write(form.getBytes(StandardCharsets.UTF_8)); }
            return new String(readAll(c.getInputStream()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    public static synchronized void ensureRunning(int port) throws Exception {
        if (servers.containsKey(port)) return;
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.createContext("/", exchange -> {
                byte[] body = pay(Gateway.parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)))
                        .getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().add("Content-Type", "application/json");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) { out.write(body); }
            });
            server.start();
            servers.put(port, server);
        } catch (BindException alreadyServed) {
            // another process on this machine serves the page on that port
        }
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        return b.toByteArray();
    }

    static boolean luhn(String number) {
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int d = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            sum += d;
        }
        return sum % 10 == 0;
    }

    private static String v(Map<String, String> f, String k) { return f.get(k) == null ? "" : f.get(k); }

    private static JSONObject listEntry(String list, String code) { return listEntry(list, "bankCode", code); }

    private static JSONObject listEntry(String list, String key, String value) {
        JSONArray a = Gateway.data().optJSONArray(list);
        for (int i = 0; a != null && i < a.length(); i++) if (a.optJSONObject(i).optString(key).equals(value)) return a.optJSONObject(i);
        return null;
    }

    /** The EMI plan of the data file that offers this tenure's bank code. */
    private static JSONObject emiPlan(String code) {
        JSONArray plans = Gateway.data().optJSONArray("emi");
        for (int i = 0; plans != null && i < plans.length(); i++) {
            JSONArray tenures = plans.optJSONObject(i).optJSONArray("tenures");
            for (int j = 0; tenures != null && j < tenures.length(); j++)
                if (tenures.optJSONObject(j).optString("bankCode").equals(code)) return plans.optJSONObject(i);
        }
        return null;
    }

    /** Why the posted payment fails, or null when it goes through. */
    static String check(Map<String, String> f) throws org.json.JSONException {
        if (!v(f, "key").equals(Gateway.setting("merchant.key"))) return "Invalid key";
        String hashString = v(f, "key") + "|" + v(f, "txnid") + "|" + v(f, "amount") + "|" + v(f, "productinfo") + "|"
                + v(f, "firstname") + "|" + v(f, "email") + "|||||||||||";
        if (!Gateway.hashOf(hashString).equals(v(f, "hash"))) return "Invalid Hash";
        double amount;
        try { amount = Double.parseDouble(v(f, "amount")); } catch (NumberFormatException e) { return "Invalid amount"; }
        if (amount <= 0 && !"1".equals(f.get("si"))) return "Invalid amount";
        String pg = v(f, "pg"), code = v(f, "bankcode"), n = v(f, "ccnum").replace(" ", "");
        if (!v(f, "offer_key").isEmpty()) {
            JSONObject offer = V2ApiTask.offer(v(f, "offer_key"));
            PayuResponse.StoredCard saved = Gateway.storedCard(f.get("user_credentials"), v(f, "store_card_token"));
            String offerCode = V2ApiTask.offerCode(n, saved != null ? saved.issuingBank : code);
            if (offer == null || !V2ApiTask.offerCovers(offer, offerCode, amount)) return "Offer not applicable";
        }
        switch (pg) {
            case "CC": case "EMI":
                JSONObject plan = "EMI".equals(pg) ? emiPlan(code) : null;
                if (plan != null && "cardless".equals(plan.optString("type"))) {
                    // Cardless EMI eligibility comes only from the plan's amount range and its
                    // listed mobiles and PANs in the data file, not from a lender's check.
                    if (amount < plan.optDouble("minAmount", 0) || amount > plan.optDouble("maxAmount", Double.MAX_VALUE)) return "Amount out of the plan's range";
                    if (!Gateway.listed(plan, "eligibleMobiles", v(f, "phone"))) return "Mobile not eligible";
                    return Gateway.listed(plan, "eligiblePans", v(f, "pan_number")) ? null : "PAN not eligible";
                }
                if (f.containsKey("store_card_token") && !f.containsKey("ccnum")) {
                    if (Gateway.storedCard(f.get("user_credentials"), f.get("store_card_token")) == null) return "Saved card not found";
                    return v(f, "ccvv").matches("\\d{3,4}") ? null : "Invalid CVV";
                }
                if (!n.matches("\\d{12,19}") || !luhn(n)) return "Invalid card number";
                JSONObject bin = Gateway.binEntry(n);
                if (bin != null && Gateway.data().has("downIssuingBanks")
                        && Gateway.listed(Gateway.data(), "downIssuingBanks", bin.optString("issuingBank"))) return "Issuing bank is down";
                boolean amex = bin != null && "AMEX".equals(bin.optString("scheme"));
                if (!v(f, "ccvv").matches(amex ? "\\d{4}" : "\\d{3}")) return "Invalid CVV";
                try {
                    int m = Integer.parseInt(v(f, "ccexpmon")), y = Integer.parseInt(v(f, "ccexpyr"));
                    Calendar now = Calendar.getInstance();
                    if (m < 1 || m > 12 || y * 12 + m < now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1) return "Card expired";
                } catch (NumberFormatException e) {
                    return "Invalid expiry";
                }
                return null;
            case "NB": {
                if ("1".equals(f.get("si"))) {
                    JSONObject b = new JSONObject(v(f, "beneficiarydetail").isEmpty() ? "{}" : v(f, "beneficiarydetail"));
                    for (String k : new String[]{"beneficiaryName", "beneficiaryAccountNumber", "beneficiaryAccountType", "beneficiaryIfsc"})
                        if (b.optString(k).isEmpty()) return "Missing " + k;
                    if (listEntry("ifsc", "ifsc", b.optString("beneficiaryIfsc")) == null) return "Invalid IFSC Code";
                }
                JSONObject bank = listEntry("netBanks", code);
                if (bank == null) bank = listEntry("neftRtgs", code);
                if (bank == null && Gateway.data().optJSONObject("standingInstruction") != null) {
                    JSONArray si = Gateway.data().optJSONObject("standingInstruction").optJSONArray("banks");
                    for (int i = 0; si != null && i < si.length(); i++) if (si.optJSONObject(i).optString("bankCode").equals(code)) bank = si.optJSONObject(i);
                }
                return bank == null ? "Unknown bank" : bank.optBoolean("down") ? "Bank is down" : null;
            }
            case "NEFTRTGS": return listEntry("neftRtgs", code) == null ? "Unknown bank" : null;
            case "CASH": {
                JSONObject wallet = listEntry("wallets", code);
                return wallet == null ? "Unknown wallet" : wallet.optBoolean("down") ? "Wallet is down" : null;
            }
            case "UPI":
                if ("UPI".equals(code)) return Gateway.data().optJSONObject("vpas").has(v(f, "vpa")) ? null : "Invalid VPA";
                return null;
            case "BNPL": return listEntry("bnpl", code) == null ? "Unknown provider" : null;
            case "MC": {
                JSONObject cards = Gateway.data().optJSONObject("sodexoCards"), card = cards.optJSONObject(v(f, "sodexoSourceId"));
                for (java.util.Iterator<String> it = cards.keys(); card == null && f.containsKey("ccnum") && it.hasNext(); ) {
                    JSONObject c = cards.optJSONObject(it.next());
                    if (n.matches(c.optString("cardNo").replace("X", "\\d"))) card = c;
                }
                if (card == null) return "Unknown meal card";
                return card.optDouble("cardBalance") < amount ? "Insufficient balance" : null;
            }
            case "CLW": {
                String balance = Gateway.data().optJSONObject("closedLoopWallets")
                        .optString(Gateway.data().optJSONObject("merchant").optString("walletIdentifier") + "|" + v(f, "phone"), null);
                if (balance == null) return "Unknown wallet";
                return Double.parseDouble(balance) < amount ? "Insufficient balance" : null;
            }
            default: return "Unsupported payment mode";
        }
    }

    /** The page's answer: the gateway response JSON with status success or failure. */
    public static String pay(Map<String, String> f) {
        String error;
        try { error = check(f); } catch (org.json.JSONException e) { error = "Invalid request"; }
        JSONObject r = new JSONObject();
        try {
            r.put("status", error == null ? "success" : "failure").put("txnid", v(f, "txnid")).put("amount", v(f, "amount"))
                    .put("mode", v(f, "pg")).put("bankcode", v(f, "bankcode")).put("productinfo", v(f, "productinfo"))
                    .put("firstname", v(f, "firstname")).put("email", v(f, "email"))
                    .put("mihpayid", Gateway.sha512(f.toString()).substring(0, 12)).put("id", Gateway.sha512(f.toString()).substring(0, 12))
                    .put("field9", error == null ? "Transaction completed successfully" : error)
                    .put("error_Message", error == null ? "No Error" : error);
        } catch (Exception ignored) {
        }
        return r.toString();
    }
}
