/*
 * Holds the shared values that other code reads by name: key strings, tag strings, event and label
 * texts, two validation patterns and a few numeric codes. Every value except errors.TIMEOUT is a
 * const val. Kotlin copies each const value into the calling code at compile time, so a changed
 * value only reaches callers once they are recompiled. Several different names hold identical
 * text, so they compare equal at run time even though each is edited on its own. The nested errors
 * object is the only part that builds an instance, and it does so on first access.
 */
package com.payu.ui.model.utils

import com.payu.base.models.ErrorResponse

/**
 * A Kotlin object with no mutable state, so members are read as SdkUiConstants.NAME and no
 * instance ever needs creating or passing around.
 */
object SdkUiConstants {

    //URL
    const val PRIVACY_POLICY_URL: String = "https://checkout.example/privacy-policy"

    //Error
    const val SOMETHING_WENT_WRONG_ERROR = "Something went wong."
    const val SOMETHING_WENT_WRONG_ERROR_CODE = 1000

    //No of items to show in quick options
    const val QUICK_OPTION_COUNT : Int = 2

    const val AMOUNT_INFO = "Amount Info"
    const val CP_OFFER_INFO = "Offers Info"

    /**
     * Where these strings serve as keys, lookups compare exact, case-sensitive text, so
     * "merchantid" and "merchantId" would count as two different keys.
     */
    const val MERCHANT_ID = "merchantid"
    /**
     * Same text as CP_PAYMENT_TYPE further down; the two are separate constants, so editing one
     * leaves the other unchanged and they stop matching.
     */
    const val PAYMENT_TYPE = "paymentType"

    const val USER_TOKEN = "userToken"
    const val PHONE_NUMBER = "Phone Number"
    const val REQUEST_CODE_SDK_INIT = 102

    const val ENTER_CREDENTIALS = "ENTER CREDENTIAL"

    /**
     * The two layout values differ (0 and 1), and that difference is what lets code tell the two
     * cases apart; any new layout value must not repeat either one.
     */
    const val LAYOUT_CLOSED_LOOP_WALLET = 0
    const val LAYOUT_OTHER = 1

    /**
     * Each tag string here is distinct, so anything looked up by one of these tags resolves to a
     * single entry; reusing a value would make two tags collide.
     */
    const val TAG_NB_DETAILS_FRAGMENT = "NBDetailsFragment"
    const val TAG_WALLET_FRAGMENT = "WalletFragment"
    const val TAG_BANK_FRAGMENT = "BankFragment"
    const val TAG_REPLACED_FRAGMENT = "ReplacedFragment"
    const val TAG_RESULT_FRAGMENT = "ResultFragment"
    const val TAG_PAYMENT_OPTION_FRAGMENT = "PaymentOptionFragment"
    const val TAG_DYNAMIC_FRAGMENT = "DynamicFragment"

    const val CP_SAVED_CARD_BOTTOM_SHEET = "savedCardBottomSheet"
    const val CP_BOTTOM_SHEET_FRAGMENT = "bottomSheetFragment"
    const val WALLET_URN = "walletUrn"

    //Paid Using
    const val PAY = "PAY"
    const val ZESTMON = "ZESTMON"
    const val CP_TEZOMNI = "TEZOMNI"

    //Payment Option Constants
    const val PAYMENT_OPTION_PACKAGE_NAME = "packagename"
    const val PAYMENT_OPTION_PHONE_NUMBER = "phonenumber"
    const val PAYMENT_OPTION = "paymentOption"

    //Intent
    const val ORDER_DETAILS = "orderDetails"
    const val DRAWABLE = "drawable"
    const val RESPONSE_CODE = "responseCode"
    const val RESPONSE_MESSAGE = "responseMessage"

    //Card
    const val CP_MANAGE_CARD = "Manage Card"
    const val CP_DELETE_CARD = "Delete Card"
    /**
     * Holds the same "Delete Card" text as CP_DELETE_CARD on the line above, so comparisons
     * between the two are equal while both stay unchanged.
     */
    const val CP_SCREEN_DELETE_CARD = "Delete Card"
    const val CP_EVENT_CARDS_L2_CTA_CLICK = "Cards L2 CTA Click"
    const val CP_EVENT_MANAGE_CARDS_CTA_CLICK = "Manage Cards CTA Click"
    const val CP_MANAGE = "Manage"
    const val CP_VIEW_DETAILS = "View Details"
    const val CP_VERIFY_VPA = "Verify VPA"
    const val CP_NEW_VPA = "New VPA"
    const val CP_VIEW_LESS = "View less"
    const val CP_VIEW_MORE = "View More"
    const val CP_MORE_OPTIONS = "More Options"
    const val CP_SAVED_CARD = "Saved Card"
    const val CP_QUICK_OPTIONS = "Quick Options"
    const val CP_VERIFICATION_MODE = "verificationMode"
    const val CP_WALLET = "Wallet"
    const val CP_NB = "NB"
    const val CP_EVENT_NETBANKING_L2_CTA_CLICK = "Netbanking L2 CTA Click"

    const val CP_UPI = "UPI"

    const val CP_EVENT_UPI_L2_CTA_CLICK = "UPI L2 CTA Click"
    const val CP_EVENT_UPI_L3_CTA_CLICK = "UPI L3 CTA Click"

    const val CP_L3_UPI = "L3 UPI"

    const val CP_GOOGLE_PAY = "Google Pay"

    const val BANK_NAME = "bankName"
    const val CARD_NUMBER = "cardNumber"
    const val NAME_ON_CARD = "nameOnCard"
    const val MC = "MC"
    const val CARD_TYPE = "cardType"
    const val CARD_TOKEN = "cardToken"
    const val CARD_ALIAS = "cardAlias"
    /**
     * Unlike most neighbouring keys this one uses snake case; the exact spelling is the value, so
     * it must not be normalised to match the others.
     */
    const val CP_CARD_BIN = "card_bin"
    const val CP_CARDS = "Cards"

    const val CP_OLAM = "OLAM"
    const val CP_DEBIT__CARD = "DEBIT_CARD"
    const val CP_CREDITCARD = "CREDITCARD"
    const val CP_CREDIT_CARD = "Credit Card"

    const val CP_NET__BANKING = "NET_BANKING"
    const val CP_L3_PROCEED_CLICKED = "L3 Proceed clicked"
    const val CP_L4_PROCEED_CLICKED = "L4 Proceed clicked"
    const val CP_L2_PROCEED_CLICKED = "L2 Proceed clicked"

    // Events
    const val CP_EVENT_PAYMENT_SUCCESSFUL = "Payment Successful"
    const val CP_EVENT_PAYMENT_CANCELED = "Payment Canceled"
    const val CP_EVENT_MAKE_PAYMENT = "Make Payment"
    const val CP_EVENT_MAKE_CARD_PAYMENT = "Make Card Payment"
    const val CP_EVENT_MAKE_SODEXO_PAYMENT = "Sodexo Card Payment"
    const val CP_EVENT_PAYMENT_FAILED = "Payment Failed"
    const val CP_EVENT_WALLET_L2_CTA_CLICK = "Wallet L2 CTA Click"
    const val CP_EVENT_OLAMONEY_CTA_CLICK = "Olamoney CTA Click"
    const val CP_EVENT_EMI_L2_CTA_CLICK = "EMI L2 CTA Click"
    const val CP_EVENT_VERIFY_API_CALLED = "Verify Api Called"

    const val CP_EVENT_CHECKOUT_L1_CTA_CLICK = "Checkout L1 CTA Click"
    const val CP_L1_CHECKOUT_SCREEN = "L1 Checkout Screen"

    // Payment Error Reason
    const val CP_ERROR_REASON = "error_reason"
    const val SDK_CLOSED = "SDK closed"

    // Payment Error Message
    const val CP_ERROR_MESSAGE = "error_message"

    // Payment Error Code
    const val CP_ERROR_PAYMENT_MODE_NOT_ALLOWED = 19

    const val INITIATED_FROM = "initiated_from"

    const val CP_OFFERS = "Offers"
    //Offers
    const val CP_IS_OFFER_TAG_SHOWN = "Offer tag shown"
    const val CP_IS_OFFER_APPLIED = "Offer applied"

    const val CP_TENURE_EMI = "Tenure EMI"
    const val CP_CARDLESS_EMI = "Cardless EMI"
    const val CP_ANDROID = "Android"
    const val CP_EVENT_CHECKOUT_PRO_SDK_INITIALIZED = "Checkout Pro SDK initialized"
    const val CP_MODE = "mode"

    const val CP_LEFT_SIDEBAR = "Left Sidebar"

    const val CP_TIME = "Time"
    const val CP_MORE_OPTIONS_LIST = "moreOptionsList"
    const val CP_SCREEN_CHECKOUT_L1 = "Checkout L1"
    const val CP_MERCHANT_KEY = "merchant_key"
    const val CP_IS_CHECKOUT_ORDER_PASSED = "is_checkout_order_passed"

    const val CP_CC = "CC"

    //Debit card
    const val CP_DEBIT_CARD = "Debit Card"
    const val CP_SAVE_CARD = "Save Card"
    const val CP_NEW_CARD = "New Card"
    const val CP_PG = "pg"
    const val CP_SAVED_CARD_SODEXO = "Saved Sodexo Card"
    const val CP_MERCHANT_NAME = "Merchant Name"

    const val CP_DC = "DC"
    const val CP_DEBITCARD = "DEBITCARD"
    const val CP_EMI = "EMI"
    const val CP_OLAMONEY = "Olamoney"
    const val CP_SI_DETAILS = "siDetails"

    const val CP_AMOUNT = "amount"
    const val CP_BANK_CODE = "bankCode"
    const val CP_HASH_NAME = "hashName"
    const val CP_TXN_ID = "txnid"
    const val CP_VERIFY_CLICKED = "Verify Clicked"
    const val CP_FIELD9 = "field9"
    const val CP_MERCHANT_IDENTIFIER = "Merchant Identifier"
    const val CP_IDENTITY = "identity"
    const val CP_ADD_CARD = "Add Card"
    const val CP_CASHBACK = "CASHBACK"
    /**
     * The literal four-letter text "null", not Kotlin's null reference; it equals what
     * null.toString() produces in Kotlin, so a text comparison against it catches a null that was
     * turned into a string.
     */
    const val CP_NULL = "null"
    const val CP_MANAGE_CARDS = "Manage Cards"
    const val CP_CUSTOM_NOTE = "custom_note"
    const val CP_CUSTOM_NOTE_CATEGORY = "custom_note_category"
    const val CP_ADDITIONAL_CHARGE = "additionalCharge"
    const val CP_PAYMENT_MODE = "payment_mode"
    const val CP_PAYMENT_MODEL = "paymentModel"
    const val CP_ENFORCED = "Enforced"
    const val CP_EMAIL = "email"
    const val NAME = "name"
    const val CP_MOBILE = "mobile"
    const val CP_VPA_VERIFIED = "VPA Verified"
    const val CP_IBIBO_CODE = "ibibo_code"
    /**
     * Equals the leading segment of this file's own package name, so if the package is renamed
     * this text does not follow.
     */
    const val CP_IDENTIFIER_PACKAGE_UI = "com.payu.ui"

    const val CP_SDK_VERSION = "SDK version"
    const val CP_DEVICE_OS_VERSION = "device_os_version"
    const val CP_APPLICATION_VERSION = "application_version"
    const val CP_DEVICE_MANUFACTURER = "device_manufacturer"
    const val CP_DEVICE_MODEL = "device_model"
    const val CP_DEVICE_RESOLUTION = "device_resolution"
    const val CP_DEVICE_NETWORK = "device_network"
    const val CP_DEVICE_WEBVIEW_VERSION = "device_webview_version"
    const val CP_DEVICE_ID = "Device id"
    const val CP_DEVICE = "Device"

    const val CP_EVENT_KEY = "event_key"
    const val CP_EVENT_VALUE = "event_value"

    // List
    const val CP_SAVED_BANKS_LIST = "savedBanksList"
    const val CP_EMI_LIST = "emiList"
    const val CP_ALL_BANKS_LIST = "allBanksList"
    const val CP_UPI_LIST = "upiList"
    const val CP_OFFERS_LIST = "offersList"

    const val SODEXO = "Sodexo"
    const val SAVED_CARDS = "PayUSavedCards"

    const val GLOBAL_VAULT = "GlobalVault"
    const val GLOBAL_VAULT_USER_TOKEN_PREF = "userTokenPref"

    const val MOBILE_NUMBER = "mobileNumber"
    const val OTP = "otp"
    /**
     * Anchored by ^ and $, so the whole input must fit: five letters, four digits, one letter, ten
     * characters in all. For example, "ABCDE1234F" matches, while "ABCD1234F" fails because it has
     * only four leading letters. Both letter cases are accepted.
     */
    const val VALIDATE_PAN_NUMBER_REGEX = "^[A-Za-z]{5}[0-9]{4}[A-Za-z]$"

    /**
     * Both handles begin with '@' and contain only letters after it ("paytm" is 5 letters, "upi"
     * is 3), so a local part of 2 to 256 allowed characters plus either handle satisfies
     * VPA_REGEX.
     */
    const val CP_PAYTM_VPA_HANDLE = "@paytm"
    const val CP_BHIM_VPA_HANDLE = "@upi"

    const val CP_TWID = "TWID"
    const val MOBILE_NUMBER_REGISTERED = "Mobile Number Registered"

    const val CP_CTA_PAGE = "CTA page"
    const val CP_CTA_NAME = "CTA name"
    const val CP_CTA_TYPE = "CTA type"
    const val CP_PAYTM = "Paytm"
    const val UTILS = "Utils"
    const val CP_PHONE_PE = "PhonePe"
    const val CP_TYPE = "type"
    const val CP_TYPE_ACTION = "Action"
    const val CP_TYPE_VIEW = "View"
    const val CP_YES = "Yes"
    const val CP_NO = "No"

    const val CP_EVENT_NAME = "evtName"
    const val CP_EVENT_DATA = "evtData"

    const val CP_NET_BANKING = "NETBANKING"

    /**
     * Written as a dotted, fully qualified name, but it is only text, so the compiler does not
     * check it; renaming or moving a class of that name leaves this string unchanged.
     */
    const val CP_CARD_SCANNER = "com.payu.cardscanner.PayU"

    /**
     * Same "payment_type" text as CP_PAYMENT_UNDERSCORE_TYPE, which is declared later.
     */
    const val CP_PAYMENT_TYPE_CT = "payment_type"

    const val CP_BNPL = "BNPL"

    /**
     * Same "CTA name" text as CP_CTA_NAME above, so either constant produces an identical key or
     * label.
     */
    const val CP_CTA_NAME_C = "CTA name"
    const val CP_CHECKOUT_BACK_BUTTON = "Checkout Back Button"
    const val CP_IS_DOMESTIC = "is_domestic"

    const val CP_SHOULD_SAVE_CARD = "should_save_card"

    const val CP_CTA_L1_CLICKED = "L1 CTA Clicked"

    const val CP_SECTION_NAME_C = "Section name"
    const val CP_BANK_NAME = "bank_name"
    const val CP_KEY_BANK_CODE = "bank_code"

    const val CP_SECTION_NAME = "section_name"
    const val CP_IS_SI_PAYMENT = "is_si_payment"
    const val CP_IS_MCP_PAYMENT = "is_mcp_payment"

    const val CP_SEARCH = "Search"
    const val CP_SEARCH_CLEARED = "Search Cleared"
    const val CP_BACK_BUTTON = "Back button"
    const val CP_PLATFORM = "platform"
    const val CP_VERIFY = "Verify"

    const val CP_TIMESTAMP = "ts"
    const val UUID = "uuid"
    const val CP_IS_SAVE_CARD_PAYMENT = "is_saved_card_payment"

    const val CP_PAYMENT_STATE = "paymentState"
    const val CP_TXN_AMOUNT = "txn_amount"
    const val CP_TXNID = "Transaction identifier"

    const val CP_PAYMENT_TYPE = "paymentType"
    const val CP_EVENT_KEY_CHECKOUT_TRANSACTION = "checkout_pro_sdk_transaction"
    const val CP_EVENT_KEY_CHECKOUT_TXN_STATUS = "checkout_pro_txn_status"
    const val CP_TIMEIN_MILISECONDS = "Time milliseconds"
    const val CP_EVENT = "event"
    const val CP_CHECKOUT_PAGE_LOAD_TIME = "checkout_page_load_time"
    const val CP_APP_PACKAGE_NAME = "package_name"
    /**
     * Same "payuResponse" text as PAYU_RESPONSE in the wallet block below.
     */
    const val CP_PAYU_RESPONSE = "payuResponse"

    const val CP_DEVICE_NAME = "Device name"
    const val CP_DEVICE_VERSION = "Device version"
    const val CP_SCREEN_NAME = "screen_name"
    const val CP_EMI_TENURE_SELECTION = "EMI Tenure Selection"

    const val CP_EVENT_BACK_BUTTON_CLICK = "Back button click"
    const val CP_EVENT_ERROR_OCCURRED = "Error Occurred"
    const val CP_EVENT_CHECKOUT_SCREEN_LOADED = "Checkout Pro Loaded"

    const val CP_IS_BOTTOM_SHEET_VISIBLE = "isBottomSheetVisible"
    const val CP_SELECTED_APP = "selected_app"
    const val CP_SELECTED_UPI_APP = "Selected UPI App"
    const val CP_SELECTED_BANK_NAME = "selected_bank_name"
    const val CP_SELECTED_BANK = "Selected Bank"
    const val CP_EVENT_CONFIRMATION_DIALOG = "Confirmation Dialog"
    const val CP_PAYMENT_UNDERSCORE_TYPE = "payment_type"
    const val CP_IS_ELIGIBLE = "ISEligible"
    const val CP_IS_VALID_VPA = "is_valid_vpa"
    const val CP_IS_VALID_ACCOUNT = "is_valid_account"
    const val CP_IS_OFFERS_PASSED = "is_offers_passed"
    const val CP_CURRENCY_SELECTED = "currency_selected"

    const val CP_VIEW_ALL = "View All"

    const val VERIFICATION_MODE_BOTTOM_SHEET = "VerificationMode_Bottom_Sheet_Tag"
    const val OTP_MODE_BOTTOM_SHEET = "OTP_Bottom_Sheet_Tag"
    const val RESEND_OTP_MODE_BOTTOM_SHEET = "Resend_OTP_Bottom_Sheet_Tag"
    const val INFO_OTP_MODE_BOTTOM_SHEET = "Info_OTP_Bottom_Sheet_Tag"
    const val ACCOUNT_TYPE_BOTTOM_SHEET = "AccountType_Bottom_Sheet_Tag"
    /**
     * The Kotlin literal "\\-" becomes \- in the pattern, a literal hyphen inside the character
     * class. The pattern has no anchors, so Regex.matches needs the whole input to fit, while
     * containsMatchIn also accepts a valid address surrounded by extra text. For example,
     * "a.b_1@bank" fits: five allowed characters, '@', then four letters. "x@bank" fails because
     * the part before '@' is shorter than 2, and "ab@bank1" fails a whole-string match because the
     * part after '@' allows letters only.
     */
    const val VPA_REGEX = "[a-zA-Z0-9.\\-_]{2,256}@[a-zA-Z]{2,64}"

    //UI Wallet Constants
    const val PAYU_RESULT = "result"
    const val PAYU_RESPONSE = "payuResponse"
    const val PAYU_PAYMENT_ID = "id"
    const val PAYU_PAYMENT_STATUS = "payment_status"
    const val PAYU_UID = "mihpayid"

    /**
     * The leading space is part of the value; trimming it changes any text built by joining this
     * string onto another.
     */
    const val UI_WALLET = " Wallet"
    const val IS_PAYMENT_DOWN = "isPaymentDown"
    const val CARD_SCHEME = "cardScheme"
    const val LAYOUT_ID ="layoutId"

    //Manage Card
    const val SHOULD_SHOW_MANAGE_CARDS = "should_show_manage_cards"
    const val SHOULD_HIDE_ADD_CARD = "should_hide_add_card"

    const val VALUE_ZERO_INT = 0.0
    /**
     * Equals what Kotlin's toString produces for the Double 0.0, so it matches that exact
     * formatting but not "0" or "0.00".
     */
    const val VALUE_ZERO_STRING = "0.0"

    /**
     * Unlike the constants above, this nested object is initialised on first access, when its
     * TIMEOUT value is built.
     */
    object errors {
        /**
         * A plain val rather than const, because const only allows primitives and String. It is
         * created once by the no-argument ErrorResponse constructor, and every reader receives
         * that same object reference.
         */
        val TIMEOUT = ErrorResponse()
    }
}
