// Stand-in for the backend's add-money and offline-PAN endpoints (part of BackendServer), answering from backend.json and the request.
package com.fennotro.backend;

import com.fennotro.BuildConfig;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * get_min_amount, tez_gateway_order (and the order's page), payment_gateway_hash, domestic_pan/states, /cities, /check and /apply (multipart).
 */
class AddMoneyPanEndpoints {
    private static int orders;
    private static int applications;
    /** Orders placed: amount and QR image, by id. */
    private static final Map<String, String[]> placed = new java.util.concurrent.ConcurrentHashMap<>();

    static void register(Map<String, BackendServer.Endpoint> endpoints) {
        endpoints.put("get_min_amount", r -> new JSONObject()
                .put("fund_request_lock", addMoney().getString("min_amount")).toString());
        endpoints.put("tez_gateway_order", AddMoneyPanEndpoints::order);
        endpoints.put("payment_gateway_hash", AddMoneyPanEndpoints::paymentGatewayHash);
        endpoints.put("domestic_pan/states", r -> {
            JSONArray names = new JSONArray();
            JSONArray states = pan().getJSONArray("states");
            for (int i = 0; i < states.length(); i++) names.put(states.getJSONObject(i).getString("state"));
            return names.toString();
        });
        endpoints.put("domestic_pan/cities", r -> {
            JSONArray cities = new JSONArray();
            JSONArray states = pan().getJSONArray("states");
            for (int i = 0; i < states.length(); i++) {
                JSONArray list = states.getJSONObject(i).getJSONArray("cities");
                for (int j = 0; j < list.length(); j++) cities.put(new JSONObject().put("city_name", list.getString(j)));
            }
            return cities.toString();
        });
        endpoints.put("domestic_pan/check", AddMoneyPanEndpoints::check);
        endpoints.put("domestic_pan/apply", AddMoneyPanEndpoints::apply);
    }

    static JSONObject addMoney() throws Exception {
        return BackendServer.data.getJSONObject("add_money");
    }

    static JSONObject pan() throws Exception {
        return BackendServer.data.getJSONObject("domestic_pan");
    }

    /** An order for the amount sent: checkout url, a QR image of the UPI link, and one link per app. */
    static String order(BackendServer.Request r) throws Exception {
        JSONObject config = addMoney();
        BigDecimal amount;
        try {
            amount = new BigDecimal(r.enc("amount"));
        } catch (NumberFormatException e) {
            return BackendServer.status("0", "Invalid amount").toString();
        }
        BigDecimal min = new BigDecimal(config.getString("min_amount"));
        if (amount.compareTo(min) < 0) {
            return BackendServer.status("0", "Minimum amount is Rs. " + min.stripTrailingZeros().toPlainString()).toString();
        }
        String orderId = "TZ" + (10001 + orders++);
        String am = amount.setScale(2, java.math.RoundingMode.HALF_UP).toPlainString();
        String upi = "pay?pa=" + URLEncoder.encode(config.getString("vpa"), "UTF-8")
                + "&pn=" + URLEncoder.encode(config.getString("payee"), "UTF-8") + "&am=" + am + "&tr=" + orderId + "&cu=INR";
        String qr = "data:image/png;base64," + qrPng("upi://" + upi);
        placed.put(orderId, new String[]{am, qr});
        JSONObject data = new JSONObject().put("qr_image", qr);
        JSONObject schemes = config.getJSONObject("app_schemes");
        for (java.util.Iterator<String> keys = schemes.keys(); keys.hasNext(); ) {
            String key = keys.next();
            data.put(key, schemes.getString(key) + "://" + upi);
        }
        return BackendServer.status("1", "Order created").put("order_id", orderId).put("amount", am)
                .put("url", BuildConfig.BASE_URL + "upi_checkout/" + orderId + "?amount=" + am)
                .put("data", data).toString();
    }

    /**
     * The checkout's hash for the hash string the app sends: SHA-512 of the string followed by the
     * merchant salt, kept in stubs/merchant-settings.properties beside the payment stand-ins.
     */
    static String paymentGatewayHash(BackendServer.Request r) throws Exception {
        String hashString = r.get("hash_string");
        if (hashString.isEmpty()) {
            return BackendServer.status("0", "Nothing to hash for " + r.get("hash_name")).toString();
        }
        java.util.Properties settings = new java.util.Properties();
        try (java.io.InputStream in = new java.io.FileInputStream(new java.io.File(BackendServer.DIR, "../../../merchant-settings.properties"))) {
            settings.load(in);
        }
        StringBuilder hash = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-512").digest((hashString + settings.getProperty("merchant.salt")).getBytes(StandardCharsets.UTF_8))) {
            hash.append(String.format("%02x", b));
        }
        return BackendServer.status("1", "").put("hash", hash.toString()).toString();
    }

    /** A PNG of the link's QR code, 8 pixels a module. */
    static String qrPng(String link) throws Exception {
        BitMatrix code = new QRCodeWriter().encode(link, BarcodeFormat.QR_CODE, 0, 0);
        int scale = 8;
        BufferedImage image = new BufferedImage(code.getWidth() * scale, code.getHeight() * scale, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < image.getHeight(); y++)
            for (int x = 0; x < image.getWidth(); x++)
                image.setRGB(x, y, code.get(x / scale, y / scale) ? 0x000000 : 0xffffff);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    /** The page an order's url opens: its id, amount and QR image; null for an order not placed. */
    static String checkoutPage(String path) {
        String id = path.substring(path.lastIndexOf('/') + 1);
        String[] order = path.startsWith("upi_checkout/") ? placed.get(id) : null;
        if (order == null) return null;
        return "<!DOCTYPE html><html><body><h1>Order " + id + "</h1><p>Amount Rs. " + order[0]
                + "</p><img alt=\"UPI QR code\" src=\"" + order[1] + "\"></body></html>";
    }

    /** Looks the applicant up among the PANs on record by Aadhaar, or by PAN for a correction. */
    static String check(BackendServer.Request r) throws Exception {
        String aadhaar = r.enc("AdhaarNumber"), pan = r.enc("PanNumber"), name = r.enc("fname");
        String masked = "XXXX-XXXX-" + aadhaar.substring(Math.max(0, aadhaar.length() - 4));
        JSONArray records = pan().getJSONArray("records");
        for (int i = 0; i < records.length(); i++) {
            JSONObject record = records.getJSONObject(i);
            if (!pan.isEmpty() && record.getString("pan").equals(pan)) {
                boolean same = record.getString("aadhaar").equals(aadhaar) && record.getString("dob").equals(r.enc("dob"));
                return new JSONObject().put("message", same
                        ? "PAN " + pan + " belongs to " + record.getString("name") + ". A correction can be applied for."
                        : "PAN " + pan + " does not match Aadhaar " + masked + " and the date of birth given.").toString();
            }
            if (pan.isEmpty() && record.getString("aadhaar").equals(aadhaar)) {
                return new JSONObject().put("message", "Aadhaar " + masked + " already holds PAN " + record.getString("pan")
                        + ". Apply for a correction instead.").toString();
            }
        }
        return new JSONObject().put("message", pan.isEmpty()
                ? "No PAN is linked to Aadhaar " + masked + ". " + name + " (" + r.enc("title") + ", born " + r.enc("dob") + ") can apply for a new PAN."
                : "PAN " + pan + " is not on record.").toString();
    }

    /** Status 1 when every required field and file came, else status 0 naming what is missing. */
    static String apply(BackendServer.Request r) throws Exception {
        String code = r.get("operator_code");
        JSONObject kind = pan().getJSONObject("operators").optJSONObject(code);
        if (kind == null) return BackendServer.status("0", "Unknown operator code " + code).toString();
        List<String> missing = new ArrayList<>();
        JSONArray fields = kind.getJSONArray("required_fields");
        for (int i = 0; i < fields.length(); i++) {
            if (r.get(fields.getString(i)).trim().isEmpty()) missing.add(fields.getString(i));
        }
        JSONArray files = pan().getJSONArray("required_files");
        for (int i = 0; i < files.length(); i++) {
            byte[] file = r.files.get(files.getString(i));
            if (file == null || file.length == 0) missing.add(files.getString(i));
        }
        if (!missing.isEmpty()) return BackendServer.status("0", "Missing: " + String.join(", ", missing)).toString();
        String id = "DP" + (50001 + applications++);
        return BackendServer.status("1", kind.getString("name") + " application " + id + " submitted for "
                + r.get("name_on_card") + " with " + r.files.size() + " files").put("application_id", id).toString();
    }

    /** Text parts of a multipart/form-data body; file parts go to files by field name. */
    static Map<String, String> multipart(String contentType, byte[] body, Map<String, byte[]> files) {
        Map<String, String> form = new java.util.HashMap<>();
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        // ISO-8859-1 maps each byte to one char, so file bytes survive the split.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (!part.startsWith("\r\n") || headerEnd < 0 || !part.endsWith("\r\n")) continue;
            String headers = part.substring(2, headerEnd);
            String content = part.substring(headerEnd + 4, part.length() - 2);
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) continue;
            if (headers.contains("filename=")) {
                files.put(name.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
            } else {
                form.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }
}
