/*
 * Four commands: send, resend or verify an OTP, or list the global vault.
 */
package com.payu.base.models

enum class GlobalVaultAPIsCommand {
    SEND_OTP, RESEND_OTP, VERIFY_OTP, GLOBAL_VAULT_LIST

}
