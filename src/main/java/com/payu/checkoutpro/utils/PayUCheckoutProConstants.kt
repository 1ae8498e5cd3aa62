/*
 * Collects shared literals in one object: request and response field names, API command names,
 * hash identifiers, bank and payment option codes, display names, Android package and class names,
 * preference keys, and a few numeric codes and limits. Every member is a const val, so its literal
 * is inlined into each caller at compile time and dependents must be rebuilt after a change.
 * Several names share one literal, so runtime equality cannot tell those names apart.
 */
package com.payu.checkoutpro.utils

object PayUCheckoutProConstants {

    // Keys
    const val CP_STATUS = "status"
    const val CP_SUCCESS = "success"
    const val CP_NAME_VALUE = "PayUCheckoutPro"
    const val CP_HASH_STRING = "hashString"
    const val CP_HASH_NAME = "hashName"
    const val CP_HASH_TYPE = "hashType"
    const val CP_POST_SALT = "postSalt"
    const val CP_V2_HASH = "V2"
    /**
     * CP_CHECK_BALANCE_HASH and CP_CHECK_BALANCE both hold check_balance. Editing one leaves the
     * other unchanged, and they then stop comparing equal.
     */
    const val CP_CHECK_BALANCE_HASH = "check_balance"
    const val CP_FETCH_OFFERS = "fetch_offers"
    const val CP_CHECK_BALANCE = "check_balance"
    const val CP_CHECK_BALANCE_VAR1 = "check_balance_var1"
    const val CP_GET_CHECKOUT_DETAILS_VAR1 = "get_checkout_details_var1"
    const val CP_CHECK_ELIGIBILITY_VAR1 = "check_eligibility_var1"
    const val SODEXO_SOURCE_ID = "SodexoSourceId"
    /**
     * This holds payment_source, the same literal as
     * PayUHybridKeys.PaymentParam.AdditionalParam.paymentSource.
     */
    const val CP_PAYMENT_HASH = "payment_source"
    const val CP_SI_PAYMENT_HASH = "si_payment_source"
    const val CP_DEFAULT = "default"
    const val CP_USERTOKEN = "userToken"
    const val CP_IS_L1_OPTION = "isL1Option"
    const val CP_GET_OFFER_DETAILS = "get_all_offer_details"
    const val CP_VALIDATE_OFFER_DETAILS = "validate_offer_details"
    const val CP_CHECK_OFFER_DETAILS = "check_offer_details"
    const val CP_VAS_FOR_MOBILE_SDK = "vas_for_mobile_sdk"
    const val CP_OFFER_KEYS = "offerKeys"
    const val CP_GET_EMI_AMOUNT_ACCORDING_TO_INTEREST = "getEmiAmountAccordingToInterest"
    const val CP_KEY_EMI_CODE = "emiCode"
    const val CP_BANK_CODE = "bankCode"
    const val CP_ELIGIBLE_BINS_FOR_EMI = "eligibleBinsForEMI"
    /**
     * This is the four-character text null, not a Kotlin null. A real null never equals it.
     */
    const val CP_NULL = "null"
    const val CP_PAYMENT_TYPE = "payment_type"
    const val CP_CARD_LESS = "cardless"
    const val CP_KEY_SUB_TYPE = "subType"
    const val PAY = "PAY"
    const val MC = "MC"
    const val CP_FIRST_NAME = "first_name"
    const val CP_EMAIL = "email"
    const val CP_MOBILE_NUMBER = "mobileNumber"
    const val CP_PAYMENT_RELATED_DETAILS_FOR_MOBILE_SDK = "payment_related_details_for_mobile_sdk"
    const val CP_PAYMENT_OPTIONS = "payment_options"
    const val CP_VALIDATE_VPA_ERROR_MESSAGE = "Invalid VPA"
    /**
     * CP_ICICID and CP_AXISD share their literals with ICICI_DC and AXIS_DC further down. CP_HDFCD
     * and CP_KOTAKD do the same with HDFC_DC and KOTAK_DC.
     */
    const val CP_ICICID = "ICICID"
    const val CP_AXISD = "AXISD"
    const val CP_OLA_MONEY_ELIGIBILITY = "get_eligible_payment_options"
    const val CP_OLA_MONEY_ELIGIBILITY_ERROR_MESSAGE = "No Ola Money account found with this number"
    const val CP_LAZYPAY = "LAZYPAY"
    const val CP_HDFCD = "HDFCD"
    const val CP_KOTAKD = "KOTAKD"
    const val CP_ONEC = "ONEC"
    const val CP_PPINAPP = "PPINAPP"
    const val CP_PPINTENT = "PPINTENT"
    const val CP_PPSDKLES = "PPSDKLES"
    const val CP_FEDD = "FEDED"
    const val CP_ZEST = "ZEST"
    const val CP_MOBILE_SOURCE = "mobile_footer"
    const val CP_CLICK_EVENT = "click"
    const val CP_GPAY = "GPay"
    const val MAKEPAYMENTAPIOBJECT = "MakePaymentApiObject"
    /**
     * Unlike the string keys around it, this is an Int code, 18.
     */
    const val CP_ERROR_INVALID_MERCHANT_ACCESS_KEY_CODE = 18
    const val CP_MERCHANT_ACCESS_KEY = "merchantAccessKey"
    const val CP_VALIDATE_AUTO_PAY_VPA = "validateautopayvpa"

    // Error messages
    const val CP_ERROR_SIGNATURE_MISMATCHED = "Signature Mismatched"
    /**
     * Although it sits under the error messages heading, this is the Int code 19.
     * CP_DEFAULT_ERROR_CODE below is 111, a separate value from
     * PayUHybridValues.Error.GENERIC_ERROR_CODE, which is 101.
     */
    const val CP_ERROR_PAYMENT_MODE_NOT_ALLOWED = 19

    const val CP_DEFAULT_ERROR_CODE = 111

    // Response key
    const val CONFIG_RESPONSE_KEY = "result"

    // API Keys
    const val CP_FURL = "furl"
    const val CP_SURL = "surl"
    const val CP_IS_UPISI = "isUPISI"
    const val SDK_CONFIGURATION = "get_sdk_configuration"
    const val CP_GET_CHECKOUT_DETAILS = "get_checkout_details"

    // One Tap
    const val CP_VPA_VALIDATION = "validateVPA"
    const val CP_IS_VPA_VALID = "isVPAValid"
    const val CP_IS_AUTO_PAY_VALID = "isAutoPayVPAValid"
    /**
     * UpiAppResolver.getUpiApps uses this as the data URI of its query intent. It parses to scheme
     * upi and host pay with an empty query.
     */
    const val CP_UPI_INTENT_PREFIX = "upi://pay?"

    // Shared Preference
    const val SP_CONFIG_KEY = "checkoutpro_config"
    const val SHARED_PREFERENCE_KEY = "CheckoutProPreference"

    // Payment options
    const val CP_EMI = "emi"
    const val CP_PG = "pg"
    const val CP_NB = "nb"
    const val CP_OTHER = "other"
    const val CP_OTP = "otp"
    const val CP_CC = "cc"
    const val CP_DC = "dc"
    const val PAYU_162B = "162B"
    const val CP_BHIM = "BHIM"
    const val HDFC_CC = "HDFC"
    const val KOTAK_CC = "KOTAK"
    const val ICICI_CC = "ICICI"
    const val KOTAK_DC = "KOTAKD"
    /**
     * SBI_CC and SBI_DC are both SBI, so once compared as strings the credit and debit names are
     * indistinguishable. The ENCC codes below are separate literals.
     */
    const val SBI_CC = "SBI"
    const val AXIB = "AXIB"
    const val SBIB = "SBIB"
    const val HDFB = "HDFB"
    const val CP_BNPL_CODE = "bnpl"
    const val ICIB = "ICIB"
    const val MOBILE = "mobile"
    const val CP_TOKEN = "token"
    /**
     * CP_WALLETS equals PayUHybridKeys.Others.Wallets. CP_WALLET further down is the singular
     * Wallet, a different literal.
     */
    const val CP_WALLETS = "Wallets"

    // BANK_CODE
    const val PNBB = "PNBB"
    const val SBI_DC = "SBI"
    const val SBINENCC = "SBINENCC"
    const val KKBKENCC = "KKBKENCC"
    const val ICICI_DC = "ICICID"
    const val ICICENCC = "ICICENCC"
    const val HDFC_DC = "HDFCD"
    const val HDFCENCC = "HDFCENCC"
    const val AXIS_CC = "AXIS"
    const val AXIS_DC = "AXISD"
    const val PUNBENCC = "PUNBENCC"
    const val UTIBENCC = "UTIBENCC"

    const val CLW = "CLW"

    // PAYMENT APP NAMES and Others
    const val CP_OLAM = "OLAM"
    const val CP_LAZYPAY_NAME = "LazyPay"
    const val CP_OLAMONEY = "OlaMoney"
    const val CP_PHONEPE = "PhonePe"
    const val PHONEPE = "PHONEPE"
    const val CP_PAYTM_NAME = "Paytm"
    /**
     * CP_GOOGLE_PAY and GOOGLE_PAY are both Google Pay with a space. CP_GPAY is GPay and
     * CP_KEY_ASSET_GOOGLE_PAY is google_pay, and these three literals never compare equal.
     */
    const val CP_GOOGLE_PAY = "Google Pay"
    const val GOOGLE_PAY = "Google Pay"
    const val CP_KEY_ASSET_GOOGLE_PAY = "google_pay"
    const val CP_ONECARD = "One Card"
    const val CP_TWID = "TWID"
    const val CP_BAJFIN = "BAJFIN"
    const val CP_BAJFINSERV = "Bajaj Finserv"
    const val CP_BAJAJ_2_BANKCODE = "BAJFIN02"
    /**
     * The Bajaj bank codes are BAJFIN followed by a two-digit suffix: 02, 03, 06, 09 or 12.
     * CP_BAJFIN is the bare prefix.
     */
    const val CP_BAJAJ_3_BANKCODE = "BAJFIN03"
    const val CP_BAJAJ_6_BANKCODE = "BAJFIN06"
    const val CP_BAJAJ_9_BANKCODE = "BAJFIN09"
    const val CP_BAJAJ_12_BANKCODE = "BAJFIN12"
    const val CP_BAJFINSERV_EMI_CARD = "Bajaj Finserv EMI Card"
    const val CP_PAYZAPP_BANKCODE = "PAYZ"
    const val CP_PAYZAPP = "PayZapp"
    /**
     * CP_PHONEPE_BANKCODE has the same literal as PHONEPE above and as
     * PayUHybridKeys.Others.PHONEPE.
     */
    const val CP_PHONEPE_BANKCODE = "PHONEPE"
    const val CP_SODEXO_NAME = "Sodexo"
    const val CP_AXIS = "Axis"
    const val CP_BOB = "Bob"
    const val CP_CARDLESS = "Cardless EMI"
    const val CP_FED = "Federal"
    const val CP_KOTAK = "Kotak"
    const val CP_HDFC = "Hdfc"
    const val CP_ICICI = "Icici"
    const val CP_INDUSIND = "Indusind"
    const val CP_WALLET = "Wallet"
    const val CP_CREDIT_CARD = "Credit Card"
    const val CP_DEBIT_CARD = "Debit Card"
    const val CP_NETBANKING = "NETBANKING"
    /**
     * These are Android application ids. UpiAppResolver.isUpiAppInstalled compares such an id,
     * ignoring case, against the packages of installed UPI handlers.
     */
    const val CP_GOOGLE_PAY_PACKAGE_NAME = "com.google.android.apps.nbu.paisa.user"
    const val CP_PHONEPE_PACKAGE_NAME = "com.phonepe.app"
    const val CP_PAYTM = "PAYTM"

    // vas_for_mobile_sdk
    const val CP_ENACH_AMOUNT = "enach_amount"

    // VISA, MASTER, RUPAY key values
    const val CP_CARD_SCHEME = "card_scheme"
    const val CP_CARD_TYPE = "card_type"

    const val CP_NA = "NA"

    // Other App Packages paths
    const val CP_GOOGLE_PAY_CLASS_NAME = "com.payu.gpay.GPayWrapper"
    const val CP_PHONEPE_CLASS_NAME = "com.payu.phonepe.PhonePeWrapper"
    const val CP_OLAMONEY_CLASS_NAME = "com.payu.olamoney.OlaMoney"

    const val IBIBO_CODE = "ibibo_code"
    const val ENFORCED_IBIBOCODE = "enforce_ibiboCode"
    const val REQUEST_TYPE = "quickpay"

    const val CP_OTP_ASSIST_PACKAGE_NAME = "com.payu.otpassist.OtpAssistFragment"
    const val CP_AMAZON_PAY = "Amazon Pay"
    const val CP_UPI_PACKAGE_NAME = "com.payu.upisdk.upiintent.PaymentResponseUpiSdkFragment"
    const val CP_CBPACKAGE_NAME = "com.payu.custombrowser.CBFragment"
    const val CP_BOBD = "BOBD"
    const val COMMONUTILS = "CommonUtils"
    const val CP_LOOKUP_API_HASH = "lookup_api_hash"
    const val CP_LOOKUP_API_POST_DATA = "lookup_post_data"
    const val CP_INDUS = "INDUS"

    // SODEXO
    const val SODEXO = "SODEXO"
    const val SODEXO_CARD = "Sodexo Card"
    /**
     * An Int with no unit stated in this object.
     */
    const val SODEXO_CHECK_BALANCE_API_TIMEOUT = 8000

    const val CP_MERCHANT_RESPONSE = "merchantResponse"
    const val CP_PAYU_RESPONSE = "payuResponse"
    const val CP_GET = "GET"
    const val PAYUBIZAPILAYER = "PayUbizApiLayer"
    const val WEBSERVICEAPIOBJECT = "WebServiceApiObject"
    const val PARSERUTILS = "ParserUtils"
    const val PAYMENT_PARAM_MISSING = "Payment param missing"
    const val CP_BASE_CURRENCY_VALUE = "INR"
    const val CP_AUTO_PAY_VALIDATE_ERROR_MESSAGE = "Auto Pay is not supported on this VPA"

    // SFO
    const val WALLET_URN = "walletUrn"
    const val WALLET_IDENTIFIER = "walletIdentifier"
    const val CP_AUBANK = "AU Bank"
    const val CP_AUSF = "AUSF"
    const val CP_BNPL = "Buy Now Pay Later"
    const val CP_PAYER_ACCOUNT_NAME = "payerAccountName"
    const val CP_UPI_APP_NAME = "upiAppName"
    const val CP_RESPONSE_MESSAGE = "responseMessage"
    const val CP_RESPONSE_CODE = "responseCode"

    const val CP_UUID = "uuid"
    const val CP_ANALYTICS_DATA = "analyticsData"

    // HASH KEYS
    const val CP_UDF1 = "udf1"
    const val CP_UDF2 = "udf2"
    const val CP_UDF3 = "udf3"
    const val CP_UDF4 = "udf4"
    const val CP_UDF5 = "udf5"

    // Quick Pay
    const val QUICKPAY_EVENT = "quickPayEvent"
    /**
     * The value begins with an ampersand, so it is shaped for appending to a query string that
     * already has at least one parameter.
     */
    const val CP_RETRY_SDK = "&sdk_retry=1"
    const val PAYU_SIGNING_STRING = "signing_string"

}
