/*
 * Collects the strings used when building analytics events: event names, property names such as
 * event index and order number, and values such as yes, no, completed and failed.
 * AnalyticsHandler.logKibanaData writes its running counter under CP_EVENTS_INDEX.
 */
package com.payu.ui.model.utils

object AnalyticsConstant {
    const val CP_LOGGING_SDK = "loggingSDK"
    /**
     * A literal four-letter string, not a null reference.
     */
    const val CP_NULL = "null"
    const val CP_LOGGED_IN = "Logged In"
    const val CP_UNLOCK_SAVED_OPTION = "Unlock Saved Options"
    const val CP_COMPLETED = "Completed"
    const val CP_FAILED = "Failed"
    const val CP_EVENTS_INDEX = "event_Index"
    const val CP_DEVICE_DETAILS = "device_details"
    const val CP_ORDER_NO = "Order No"
    const val CP_YES = "Yes"
    const val CP_NO = "No"
    const val CP_UNLOCKED_OPTION_SHOWN = "Unlock Saved Option Shown"
    const val CP_TILES_SHOWN_COUNT = "Tiles Shown Count"
    const val CP_TILES_PROCEED_CLICKED = "Tiles Proceed Clicked"
    const val CP_TILES_VIEW_CLICKED = "Tiles View Clicked"
    const val CP_GV_DATA_SHOWN = "GV Data Shown"
    const val CP_SAVED_OPTION_COUNT = "Saved Option Count"
    const val CP_GV_STATUS = "Status"
    const val CP_GV_PROCEED_TO_PAY_CLICKED = "Global Vault Proceed clicked"
    const val CP_LOGOUT_CLICKED = "GV Logout Clicked"
    const val CP_GV_OTP_AUTH_INITIATED = "OTP authentication Initiated"
    const val CP_OTP_RESEND = "OTP authentication Resend Clicked"
    const val CP_OTP_SUBMISSION_STATUS = "OTP Authentication Final Status"
    const val CP_SKIP_CLICKED = "OTP authentication Skip"

    const val GLOBAL_VAULT = "GlobalVault"
}
