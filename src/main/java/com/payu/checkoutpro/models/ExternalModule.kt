/*
 * Pairs each optional payment module constant with one fully qualified class name string, which
 * that constant returns from its own getClassName override.
 */
package com.payu.checkoutpro.models

enum class ExternalModule {
    OLAMONEY {
        override fun getClassName(): String {
            return "com.payu.olamoney.OlaMoney"
        }
    },
    OTP_ASSIST {
        override fun getClassName(): String {
            return "com.payu.otpassist.PayUOtpAssist"
        }
    },
    UPI {
        override fun getClassName(): String {
            return "com.payu.upisdk.UpiWrapper"
        }
    };

    abstract fun getClassName(): String
}
