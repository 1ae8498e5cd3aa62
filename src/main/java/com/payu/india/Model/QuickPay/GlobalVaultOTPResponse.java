/*
 * Has no fields of its own, only a public no-argument constructor.
 */
package com.payu.india.Model.QuickPay;

/**
 * Base of the vault's OTP answers.
 */
public class GlobalVaultOTPResponse {

    public GlobalVaultOTPResponse() {
    }
}
