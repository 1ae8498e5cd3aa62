/*
 * Prepares the signed headers for V2 API calls from one shared instance. generateSigningString
 * stamps the current UTC date and a SHA-256 digest of the payload, stores both, and returns the
 * text to be signed. setAuthHeader then records the caller's signature and merchant key with that
 * date and digest, and getAuthHeader assembles the header map. These calls must run in that order
 * for each request, because a later generateSigningString replaces the stored date and digest.
 */
package com.payu.india.Payu;

import android.util.Base64;

import com.payu.india.Model.Authorization;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

public class V2ApiHelper {


    private static V2ApiHelper instance = null;
    private String date;
    private String digest;
    private Authorization authorization = new Authorization();
    private String authHeader;


    private V2ApiHelper() {
    }

    /**
     * Creates the instance on first use and returns the same one afterwards, so all callers share
     * its stored date, digest and signature.
     */
    public static V2ApiHelper getInstance() {
        if (instance == null) {
            instance = new V2ApiHelper();
        }

        return instance;
    }

    public String generateSigningString(String payload) {

        Date utcDate = new Date();
        Calendar c = Calendar.getInstance();
        c.setTimeZone(TimeZone.getTimeZone("UTC"));
        c.setTime(utcDate);

        utcDate = c.getTime();

        // Literal double quotes wrap the value, so the date header carries them too. The formatter
        // prints in UTC with English day and month names, whatever the device's zone and language.
        SimpleDateFormat formatter = new SimpleDateFormat("\"EEE, dd MMM yyyy HH:mm:ss 'GMT'\"", Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        this.date = formatter.format(utcDate);
        authorization.setDate(date);

        // generate digest
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // The digest is the payload's SHA-256 hash, Base64-encoded on a single line; NO_WRAP omits
        // line breaks so the value fits in a header.
        this.digest = Base64.encodeToString(md.digest(payload.getBytes()), Base64.NO_WRAP);
        authorization.setDigest(digest);

        // The result is two lines joined by one newline: "date: " with the quoted date, then
        // "digest: " with the Base64 digest.
        String signingString = "date: " + date;
        signingString = signingString + "\ndigest: " + digest;

        return signingString;

    }

    public HashMap<String, String> getAuthHeader(){

        HashMap<String, String> headers = new HashMap<>();

        headers.put("date", authorization.getDate() );
        headers.put("digest", authorization.getDigest());
        headers.put("source", "internal");
        headers.put("Content-Type",  "application/json");

        // The header lists the signed headers as "date digest", matching the line order of the
        // signing string.
        this.authHeader = "hmac username=\"" + authorization.getMerchantkey() + "\""+
                ", algorithm=\"hmac-sha256\", " + "headers=\"date digest\", " +
                "signature=\"" + authorization.getSignature()+"\"";

        headers.put("authorization", authHeader);

        return headers;
    }

    public void setAuthHeader(String signature, String merchantKey) {
        authorization.setMerchantkey(merchantKey);
        authorization.setDate(date);
        authorization.setDigest(digest);
        authorization.setSignature(signature);
    }

}
