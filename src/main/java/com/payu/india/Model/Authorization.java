/*
 * Plain holder for the four header parts, each set and read through its own accessor with no
 * checks, so any part stays null until set. The class itself never joins them into one header
 * value.
 */
package com.payu.india.Model;

/**
 * The parts of a signed request's authorization header: date, digest, merchant key and signature.
 */
public class Authorization {

    private String date;
    private String digest;
    private String merchantkey;
    private String signature;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDigest() {
        return digest;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }

    public String getMerchantkey() {
        return merchantkey;
    }

    public void setMerchantkey(String merchantkey) {
        this.merchantkey = merchantkey;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }
}
