// Stand-in for the app's backend: an HTTP server on the BASE_URL port that speaks ServerRequest's envelope and answers from backend.json beside this file.
package com.fennotro.backend;

import com.fennotro.BuildConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * POST /&lt;endpoint&gt; takes form fields data (AES of the JSON request, as Global.encrypt makes it)
 * and hash (PBKDF2 of that JSON) and replies with the encrypted answer of the endpoint. GET
 * /images/, /slides/ and /service_images/ serve the files under files/, /upi_checkout/&lt;order&gt; an order's page. To add an endpoint, put
 * one entry in ENDPOINTS.
 */
public class BackendServer {
    public static final File DIR = new File("stubs/com/fennotro/backend");

    /** One backend call: answers with JSON text or a ResponseCodes literal. */
    public interface Endpoint {
        String answer(Request request) throws Exception;
    }

    /** The decrypted request JSON. */
    public static class Request {
        public final JSONObject params;
        /** File parts of a multipart request, by field name. */
        public final Map<String, byte[]> files;

        Request(JSONObject params, Map<String, byte[]> files) {
            this.params = params;
            this.files = files;
        }

        /** A field sent as it is. */
        public String get(String key) {
            return params.optString(key, "");
        }

        /** A field the app encrypted on its own (Global.encrypt); "" when it does not decrypt. */
        public String enc(String key) {
            String value = decrypt(params.optString(key, ""));
            return value == null ? "" : value;
        }
    }

    static final Map<String, Endpoint> ENDPOINTS = new LinkedHashMap<>();

    static JSONObject data;
    static final Set<String> activated = new LinkedHashSet<>();
    private static HttpServer server;

    static {
        ENDPOINTS.put("balance", r -> data.getJSONObject("balance").toString());
        ENDPOINTS.put("user_data", r -> userData().toString());
        ENDPOINTS.put("get_user_data", r -> {
            JSONObject customer = data.getJSONObject("customer_details");
            return new JSONObject().put("kyc_status", data.getString("kyc_status"))
                    .put("email", customer.optString("email")).toString();
        });
        ENDPOINTS.put("payment_gateway_status", r -> data.getJSONObject("payment_gateway_status").toString());
        ENDPOINTS.put("social_media_links", r -> {
            JSONArray links = new JSONArray();
            JSONArray list = data.getJSONArray("social_links");
            for (int i = 0; i < list.length(); i++) {
                JSONObject link = list.getJSONObject(i);
                links.put(new JSONObject().put("media", link.getString("media")).put("link", BuildConfig.BASE_URL + link.getString("path")));
            }
            if (links.length() == 0) return status("0", "No support links").toString();
            return status("1", "").put("data", links).toString();
        });
        ENDPOINTS.put("get_pan_application_url", r -> status("1", "").put("url", BuildConfig.BASE_URL + data.getString("pan_application_path")).toString());
        ENDPOINTS.put("activate_service", r -> {
            String id = r.enc("service_id");
            JSONObject service = service(id);
            if (service == null || !service.getString("status").equals("1")) {
                return status("0", "Service not available").toString();
            }
            if (activeServices().contains(id)) {
                return status("0", service.getString("service") + " is already active").toString();
            }
            activated.add(id);
            return status("1", service.getString("service") + " activated").toString();
        });        AddMoneyPanEndpoints.register(ENDPOINTS);
    }

    static JSONObject status(String status, String message) throws Exception {
        return new JSONObject().put("status", status).put("message", message);
    }

    static JSONObject service(String id) throws Exception {
        JSONArray services = data.getJSONArray("services");
        for (int i = 0; i < services.length(); i++) {
            if (services.getJSONObject(i).getString("service_id").equals(id)) return services.getJSONObject(i);
        }
        return null;
    }

    static Set<String> activeServices() throws Exception {
        Set<String> active = new LinkedHashSet<>();
        JSONArray list = data.getJSONArray("active_services");
        for (int i = 0; i < list.length(); i++) active.add(list.getString(i));
        active.addAll(activated);
        return active;
    }

    static JSONObject userData() throws Exception {
        JSONObject reply = new JSONObject();
        for (String key : new String[]{"customer_details", "notifications", "services", "refer_earn", "sliders"}) {
            reply.put(key, data.get(key));
        }
        reply.put("active_services", new JSONArray(activeServices()));
        return reply;
    }

    /** Starts a fresh server (data reloaded, no recorded activations) on the BASE_URL port. */
    public static void start() throws Exception {
        start(new File(DIR, "backend.json"));
    }

    /** Same, answering from another data file. */
    public static synchronized void start(File dataFile) throws Exception {
        stop();
        data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        activated.clear();
        URI base = URI.create(BuildConfig.BASE_URL);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", base.getPort()), 0);
        server.createContext("/", BackendServer::handle);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Backend stand-in on " + BuildConfig.BASE_URL);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring(URI.create(BuildConfig.BASE_URL).getPath().length());
            if (exchange.getRequestMethod().equals("GET")) {
                File file = new File(new File(DIR, "files"), path);
                String page = AddMoneyPanEndpoints.checkoutPage(path);
                if (page != null) {
                    send(exchange, 200, page.getBytes(StandardCharsets.UTF_8), "text/html");
                } else if (path.contains("..") || !file.isFile()) {
                    send(exchange, 404, "Not found".getBytes(StandardCharsets.UTF_8), "text/plain");
                } else {
                    send(exchange, 200, Files.readAllBytes(file.toPath()), path.endsWith(".png") ? "image/png" : "application/octet-stream");
                }
                return;
            }
            Map<String, byte[]> files = new HashMap<>();
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            Map<String, String> form = type != null && type.startsWith("multipart/form-data")
                    ? AddMoneyPanEndpoints.multipart(type, readAll(exchange.getRequestBody()), files) : formFields(exchange);
            send(exchange, 200, encrypt(answer(path, form, files)).getBytes(StandardCharsets.UTF_8), "text/plain");
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
        }
    }

    static String answer(String path, Map<String, String> form, Map<String, byte[]> files) throws Exception {
        String json = decrypt(form.getOrDefault("data", ""));
        if (json == null) return "SOMETHING_WENT_WRONG";
        if (!hash(json).equals(form.get("hash"))) return "INVALID_HASH";
        JSONObject params = new JSONObject(json);
        if (!params.optString("securityToken").equals(BuildConfig.API_KEY)) return "INVALID_API_KEY";
        Endpoint endpoint = ENDPOINTS.get(path);
        if (endpoint == null) return "SOMETHING_WENT_WRONG";
        return endpoint.answer(new Request(params, files));
    }

    /** Fields of an application/x-www-form-urlencoded body. */
    static Map<String, String> formFields(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.getResponseHeaders().set("Connection", "close");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static SecretKeySpec key() throws Exception {
        return new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(BuildConfig.API_KEY.getBytes(StandardCharsets.UTF_8)), "AES");
    }

    static String encrypt(String value) throws Exception {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key(), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
        byte[] out = new byte[16 + encrypted.length];
        System.arraycopy(iv, 0, out, 0, 16);
        System.arraycopy(encrypted, 0, out, 16, encrypted.length);
        return Base64.getEncoder().encodeToString(out);
    }

    static String decrypt(String value) {
        try {
            byte[] in = Base64.getDecoder().decode(value.trim());
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key(), new IvParameterSpec(in, 0, 16));
            return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    static String hash(String json) throws Exception {
        PBEKeySpec spec = new PBEKeySpec(json.toCharArray(), BuildConfig.API_KEY.getBytes(StandardCharsets.UTF_8), 1000, 256);
        byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
        StringBuilder sb = new StringBuilder();
        for (byte b : hash) sb.append(String.format("%02x", b));
        return sb.toString();
    }
}
