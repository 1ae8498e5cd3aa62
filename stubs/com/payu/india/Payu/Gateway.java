// Stand-in for the gateway's servers: answers each web-service command locally from stubs/payu-merchant.json,
// checking the key and the hash (SHA-512 of the hash string plus the salt in stubs/merchant-settings.properties).
package com.payu.india.Payu;

import android.os.Handler;
import android.os.Looper;

import com.payu.india.Model.Bnpl;
import com.payu.india.Model.EligibleEmiBins;
import com.payu.india.Model.Emi;
import com.payu.india.Model.PayUEmiTenures;
import com.payu.india.Model.PaymentDetails;
import com.payu.india.Model.PayuResponse;
import com.payu.india.Model.Upi;
import com.payu.paymentparamhelper.PostData;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import java.util.function.Supplier;

public final class Gateway {
    private static JSONObject data;
    private static Properties settings;
    private static final ExecutorService POOL = Executors.newCachedThreadPool();

    private Gateway() {}

    /** The stubs/ folder: system property payu.stubs, else found from the working directory upwards. */
    public static File stubsDir() {
        String p = System.getProperty("payu.stubs");
        if (p != null) return new File(p);
        for (File d = new File(System.getProperty("user.dir")).getAbsoluteFile(); d != null; d = d.getParentFile()) {
            File s = new File(d, "stubs");
            if (new File(s, "payu-merchant.json").exists()) return s;
        }
        return new File("stubs");
    }

    public static synchronized JSONObject data() {
        if (data == null) {
            try {
                data = new JSONObject(new String(Files.readAllBytes(new File(stubsDir(), "payu-merchant.json").toPath()), StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new IllegalStateException("merchant data file not readable", e);
            }
        }
        return data;
    }

    public static synchronized String setting(String name) {
        if (settings == null) {
            settings = new Properties();
            try (InputStream in = new FileInputStream(new File(stubsDir(), "merchant-settings.properties"))) {
                settings.load(in);
            } catch (Exception e) {
                throw new IllegalStateException("merchant settings not readable", e);
            }
        }
        return settings.getProperty(name);
    }

    public static String sha512(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-512").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The hash the merchant must send for a hash string. */
    public static String hashOf(String hashString) { return sha512(hashString + setting("merchant.salt")); }

    public static Map<String, String> parseForm(String form) {
        Map<String, String> m = new LinkedHashMap<>();
        if (form == null) return m;
        for (String pair : form.split("&")) {
            int i = pair.indexOf('=');
            if (i <= 0) continue;
            try {
                m.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            } catch (Exception e) {
                m.put(pair.substring(0, i), pair.substring(i + 1));
            }
        }
        return m;
    }

    /** Runs the work off the main thread and hands its answer to the callback on the main thread. */
    public static <T> void async(Supplier<T> work, Consumer<T> callback) {
        POOL.execute(() -> {
            T result = work.get();
            new Handler(Looper.getMainLooper()).post(() -> callback.accept(result));
        });
    }

    public static PayuResponse status(PayuResponse r, boolean ok, int code, String result) {
        r.responseStatus = new PostData(code, ok ? "SUCCESS" : "failure", result);
        return r;
    }

    public static PayuResponse error(int code, String message) { return status(new PayuResponse(), false, code, message); }

    /** Answers one web-service call (the form posted by MerchantWebServicePostParams). */
    public static PayuResponse webService(String form) {
        Map<String, String> f = parseForm(form);
        String command = f.get("command"), var1 = f.get("var1");
        if (!setting("merchant.key").equals(f.get("key"))) return error(5, "Invalid key");
        if (!hashOf(f.get("key") + "|" + command + "|" + var1 + "|").equals(f.get("hash"))) return error(5, "Invalid Hash");
        try {
            switch (String.valueOf(command)) {
                case "get_sdk_configuration": return sdkConfiguration();
                case "payment_related_details_for_mobile_sdk": return paymentOptions(var1, 0, null, null);
                case "get_checkout_details": return checkoutDetails(new JSONObject(var1));
                case "eligibleBinsForEMI": return eligibleBins();
                case "getBinInfo": return binInfo(f.get("var2"), "1".equals(f.get("var5")));
                case "delete_payment_instrument": return deleteCard(var1, f.get("var2"));
                case "check_balance": return checkBalance(new JSONObject(var1));
                default: return error(1, "Unknown command " + command);
            }
        } catch (Exception e) {
            return error(1, "Invalid request: " + e.getMessage());
        }
    }

    private static PayuResponse sdkConfiguration() throws Exception {
        JSONObject config = data().getJSONObject("config");
        JSONArray result = new JSONArray();
        for (Iterator<String> it = config.keys(); it.hasNext(); ) {
            String k = it.next();
            result.put(new JSONObject().put("key", k).put("value", config.getString(k)));
        }
        PayuResponse r = status(new PayuResponse(), true, 0, "Configuration found");
        r.rawResponse = new JSONObject().put("status", 1).put("result", result);
        return r;
    }

    private static ArrayList<PaymentDetails> details(JSONArray a) {
        ArrayList<PaymentDetails> l = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            PaymentDetails d = new PaymentDetails();
            d.bankCode = o.optString("bankCode");
            d.bankName = o.optString("bankName");
            d.additionalCharge = o.optString("additionalCharge", "0");
            d.isBankDown = o.optBoolean("down");
            d.category = o.optString("category", "Default");
            JSONArray modes = o.optJSONArray("verificationModes");
            for (int j = 0; modes != null && j < modes.length(); j++) d.verificationModeList.add(modes.optString(j));
            l.add(d);
        }
        return l;
    }

    private static ArrayList<String> strings(JSONArray a) {
        ArrayList<String> l = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) l.add(a.optString(i));
        return l;
    }

    /** Whether the entry's list under the key holds the value; an entry without the list takes any value. */
    public static boolean listed(JSONObject o, String key, String value) {
        if (!o.has(key)) return true;
        for (String s : strings(o.optJSONArray(key))) if (s.equalsIgnoreCase(value)) return true;
        return false;
    }

    private static Upi upi(String category) throws org.json.JSONException {
        Upi u = new Upi();
        u.category = category;
        u.additionalCharge = data().getJSONObject("upi").optString("additionalCharge", "0");
        return u;
    }

    /** Monthly instalment for an amount at a yearly rate over some months; 0 % splits evenly. */
    public static double monthlyEmi(double amount, double yearlyRate, int months) {
        if (yearlyRate == 0) return amount / months;
        double r = yearlyRate / 1200, f = Math.pow(1 + r, months);
        return amount * r * f / (f - 1);
    }

    /**
     * The merchant's payment options. amount > 0 fills EMI tenures; a non-null mobile decides the
     * eligibility of the options that need it.
     */
    static PayuResponse paymentOptions(String userCredentials, double amount, String mobile, JSONObject filter) throws org.json.JSONException {
        JSONObject d = data();
        PayuResponse r = status(new PayuResponse(), true, 0, "Payment options found");
        r.creditCard = details(d.optJSONArray("creditCard"));
        r.debitCard = details(d.optJSONArray("debitCard"));
        r.netBanks = details(d.optJSONArray("netBanks"));
        r.neftRtgs = details(d.optJSONArray("neftRtgs"));
        r.cashCard = details(d.optJSONArray("wallets"));
        r.mealCard = details(d.optJSONArray("mealCard"));
        r.closedLoopWallet = details(d.optJSONArray("closedLoopWallet"));
        JSONObject upi = d.getJSONObject("upi");
        if (upi.optBoolean("collect")) r.upi = upi("Default");
        if (upi.optBoolean("intent")) r.genericIntent = upi("INTENT");
        if (upi.optBoolean("googleTez")) r.googleTez = upi("Default");
        if (upi.optBoolean("googleTezOmni")) r.googleTezOmni = upi("Default");
        JSONObject si = d.getJSONObject("standingInstruction");
        r.isUPIAvailableFoSI = si.optBoolean("upiCollect");
        r.isUPIIntentAvailableForSI = si.optBoolean("upiIntent");
        r.isCreditCardAvailableFoSI = si.optBoolean("creditCard");
        r.isDebitCardAvailableFoSI = si.optBoolean("debitCard");
        r.siBankList = details(si.optJSONArray("banks"));
        r.isNBAvailableFoSI = !r.siBankList.isEmpty();
        r.upiSISupportedHandles = strings(si.optJSONArray("upiHandles"));
        r.standingInstructions = new ArrayList<>(r.creditCard);
        r.downIssuingBanks = strings(d.optJSONArray("downIssuingBanks"));
        JSONArray emis = d.optJSONArray("emi");
        for (int i = 0; emis != null && i < emis.length(); i++) {
            JSONObject o = emis.getJSONObject(i);
            Emi e = new Emi();
            e.bankName = o.optString("bankName");
            e.bankCode = e.bankName;
            e.bankTitle = o.optString("bankTitle");
            e.shortTitle = o.optString("shortTitle");
            e.minAmount = o.optString("minAmount");
            e.maxAmount = o.optString("maxAmount");
            e.category = o.optString("category", "CardTenureEligibility");
            boolean eligible = listed(o, "eligibleMobiles", mobile);
            JSONArray ts = o.getJSONArray("tenures");
            for (int j = 0; j < ts.length(); j++) {
                JSONObject t = ts.getJSONObject(j);
                PayUEmiTenures te = new PayUEmiTenures();
                te.bankCode = t.getString("bankCode");
                te.category = e.category;
                te.tenure = String.valueOf(t.getInt("months"));
                te.interestRate = String.valueOf(t.getDouble("rate"));
                te.minAmount = e.minAmount;
                te.maxAmount = e.maxAmount;
                te.status = eligible;
                if (amount > 0) {
                    double emi = monthlyEmi(amount, t.getDouble("rate"), t.getInt("months"));
                    te.monthlyEmi = String.format(Locale.ROOT, "%.2f", emi);
                    te.interestCharged = String.format(Locale.ROOT, "%.2f", emi * t.getInt("months") - amount);
                }
                e.payUEmiTenuresList.add(te);
            }
            String type = o.getString("type");
            ("cc".equals(type) ? r.ccemi : "dc".equals(type) ? r.dcemi : r.cardlessemi).add(e);
        }
        JSONArray bnpls = d.optJSONArray("bnpl");
        for (int i = 0; bnpls != null && i < bnpls.length(); i++) {
            JSONObject o = bnpls.getJSONObject(i);
            Bnpl b = new Bnpl();
            b.bankCode = o.getString("bankCode");
            b.bankName = o.optString("bankName");
            b.minAmount = o.optString("minAmount");
            b.maxAmount = o.optString("maxAmount");
            b.category = o.optString("category", "Default");
            b.status = listed(o, "eligibleMobiles", mobile);
            r.bnpl.add(b);
        }
        if (filter != null) applyFilter(r, filter);
        JSONObject m = d.getJSONObject("merchant");
        r.merchantInfo = new PayuResponse.MerchantInfo();
        r.merchantInfo.walletIdentifier = m.optString("walletIdentifier", null);
        r.merchantInfo.logo = m.optString("logo", null);
        r.merchantInfo.retryCount = m.optInt("retryCount");
        r.merchantInfo.oneClickPayBankCodes = strings(m.optJSONArray("oneClickPayBankCodes"));
        r.merchantInfo.merchantParamInfo = new PayuResponse.MerchantParamInfo();
        r.merchantInfo.merchantParamInfo.isAdsEnabled = m.optBoolean("adsEnabled");
        r.merchantInfo.merchantParamInfo.isQuickPayEnabled = m.optBoolean("quickPayEnabled");
        JSONObject tax = d.getJSONObject("tax");
        PayuResponse.TaxSpecification t = new PayuResponse.TaxSpecification();
        t.ccTaxValue = tax.optString("cc"); t.dcTaxValue = tax.optString("dc"); t.nbTaxValue = tax.optString("nb");
        t.upiTaxValue = tax.optString("upi"); t.emiTaxValue = tax.optString("emi"); t.cashTaxValue = tax.optString("cash");
        t.bnplTaxValue = tax.optString("bnpl"); t.neftRtgsTaxValue = tax.optString("neftRtgs"); t.mealCardTaxValue = tax.optString("mealCard");
        t.enachTaxValue = tax.optString("enach"); t.clwTaxValue = tax.optString("clw");
        r.taxSpecification = t;
        r.storedCards = storedCards(userCredentials);
        return r;
    }

    /** Keeps only the payment option a checkout filter names (e.g. emi of type dc, value HDFCD). */
    private static void applyFilter(PayuResponse r, JSONObject filter) {
        String name = filter.optString("name"), type = filter.optString("type", null), value = filter.optString("value", null);
        if ("emi".equals(name)) {
            if (type != null && !"cc".equalsIgnoreCase(type)) r.ccemi.clear();
            if (type != null && !"dc".equalsIgnoreCase(type)) r.dcemi.clear();
            if ("cc".equalsIgnoreCase(type) || "dc".equalsIgnoreCase(type)) r.cardlessemi.clear();
            for (ArrayList<Emi> l : java.util.Arrays.asList(r.ccemi, r.dcemi, r.cardlessemi))
                if (value != null) l.removeIf(e -> !value.equalsIgnoreCase(e.bankName));
            r.bnpl.clear();
        } else if ("bnpl".equals(name)) {
            r.ccemi.clear(); r.dcemi.clear(); r.cardlessemi.clear();
            if (type != null) r.bnpl.removeIf(b -> !type.equalsIgnoreCase(b.bankCode));
        }
    }

    private static PayuResponse checkoutDetails(JSONObject var1) throws org.json.JSONException {
        JSONObject tx = var1.optJSONObject("transactionDetails"), customer = var1.optJSONObject("customerDetails");
        double amount = tx == null ? 0 : tx.optDouble("amount", 0);
        if (amount <= 0) return error(5, "Invalid amount");
        return paymentOptions(null, amount, customer == null ? null : customer.optString("mobile", null), var1.optJSONObject("requestedPaymentOptions"));
    }

    // Saved cards per "key:user" credentials, changed by deletions while the process runs.
    private static Map<String, ArrayList<PayuResponse.StoredCard>> stored;

    private static synchronized ArrayList<PayuResponse.StoredCard> storedCards(String user) {
        if (stored == null) {
            stored = new HashMap<>();
            JSONObject all = data().optJSONObject("storedCards");
            for (Iterator<String> it = all == null ? null : all.keys(); it != null && it.hasNext(); ) {
                String u = it.next();
                ArrayList<PayuResponse.StoredCard> cards = new ArrayList<>();
                JSONArray a = all.optJSONArray(u);
                for (int i = 0; i < a.length(); i++) {
                    JSONObject o = a.optJSONObject(i);
                    PayuResponse.StoredCard c = new PayuResponse.StoredCard();
                    c.cardToken = o.optString("cardToken"); c.maskedCardNumber = o.optString("maskedCardNumber");
                    c.cardBin = o.optString("cardBin"); c.issuingBank = o.optString("issuingBank"); c.cardMode = o.optString("cardMode");
                    c.cardBrand = o.optString("cardBrand"); c.expiryMonth = o.optString("expiryMonth"); c.expiryYear = o.optString("expiryYear");
                    c.isDomestic = o.optString("isDomestic", "Y");
                    cards.add(c);
                }
                stored.put(u, cards);
            }
        }
        ArrayList<PayuResponse.StoredCard> cards = user == null ? null : stored.get(user);
        return cards == null ? new ArrayList<>() : new ArrayList<>(cards);
    }

    /** The user's ("key:user" credentials) saved card with this token, or null. */
    public static PayuResponse.StoredCard storedCard(String user, String token) {
        for (PayuResponse.StoredCard c : storedCards(user)) if (c.cardToken.equals(token)) return c;
        return null;
    }

    private static synchronized PayuResponse deleteCard(String user, String token) {
        storedCards(user);
        ArrayList<PayuResponse.StoredCard> cards = stored.get(user);
        if (cards == null || !cards.removeIf(c -> c.cardToken.equals(token))) return error(5, "Card not found");
        return status(new PayuResponse(), true, 0, "Card deleted successfully");
    }

    private static PayuResponse eligibleBins() {
        PayuResponse r = status(new PayuResponse(), true, 0, "Eligible bins found");
        r.eligibleEmiBins = new ArrayList<>();
        JSONArray emis = data().optJSONArray("emi");
        for (int i = 0; emis != null && i < emis.length(); i++) {
            JSONObject o = emis.optJSONObject(i);
            if (!o.has("bins")) continue;
            EligibleEmiBins b = new EligibleEmiBins();
            b.bankShortName = o.optString("shortTitle").toUpperCase(Locale.ROOT);
            b.cardBins = strings(o.optJSONArray("bins"));
            r.eligibleEmiBins.add(b);
        }
        return r;
    }

    /** The BIN table entry whose bin starts the given number, longest first; null when unknown. */
    public static JSONObject binEntry(String number) {
        JSONArray bins = data().optJSONArray("bins");
        JSONObject best = null;
        for (int i = 0; number != null && bins != null && i < bins.length(); i++) {
            JSONObject o = bins.optJSONObject(i);
            String bin = o.optString("bin");
            if (number.startsWith(bin) && (best == null || bin.length() > best.optString("bin").length())) best = o;
        }
        return best;
    }

    private static PayuResponse binInfo(String bin, boolean si) {
        JSONObject o = binEntry(bin);
        if (o == null || bin.length() < 6) return error(5, "Invalid BIN");
        PayuResponse r = status(new PayuResponse(), true, 0, "Card found");
        PayuResponse.CardInformation c = new PayuResponse.CardInformation();
        c.cardType = o.optString("scheme");
        c.cardCategory = o.optString("category");
        c.issuingBank = o.optString("issuingBank");
        c.isDomestic = o.optBoolean("domestic");
        c.isSiSupported = o.optBoolean("si");
        if (si && !c.isSiSupported) return error(5, "Card not supported for standing instruction");
        r.cardInformation = c;
        return r;
    }

    private static PayuResponse checkBalance(JSONObject var1) throws org.json.JSONException {
        PayuResponse r = status(new PayuResponse(), true, 0, "Balance found");
        PayuResponse.SodexoCardInfo info = new PayuResponse.SodexoCardInfo();
        if (var1.has("sodexoSourceId")) {
            JSONObject card = data().getJSONObject("sodexoCards").optJSONObject(var1.optString("sodexoSourceId"));
            if (card == null) return error(5, "Card not found");
            info.cardNo = card.optString("cardNo");
            info.cardName = card.optString("cardName");
            info.cardBalance = card.optString("cardBalance");
        } else {
            String balance = data().getJSONObject("closedLoopWallets")
                    .optString(var1.optString("walletIdentifier") + "|" + var1.optString("mobile"), null);
            if (balance == null) return error(5, "Wallet not found");
            info.cardBalance = balance;
        }
        r.sodexoCardInfo = info;
        return r;
    }
}
