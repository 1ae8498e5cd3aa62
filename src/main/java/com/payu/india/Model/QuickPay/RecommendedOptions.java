/*
 * Public mutable fields with no constructor logic; until filled, the strings are null and
 * eligibilityCheck is false.
 */
package com.payu.india.Model.QuickPay;

/**
 * One payment option the vault recommends: its mode ("cc", "nb", "upi"...), title, message and bank code.
 */
public class RecommendedOptions {

    public String paymode;
    public String title;
    public String msg;
    public String ibiboCode;
    public boolean eligibilityCheck;
}
