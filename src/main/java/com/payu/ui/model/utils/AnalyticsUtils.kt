/*
 * Builds and sends checkout analytics events for the SDK UI. Each public method fills a
 * string-keyed map with CTA name, page, type and timing fields and passes it to
 * AnalyticsHandler.logAnalytics, either directly or through logData. The Kibana methods instead
 * build a JSONObject seeded by getAnalyticsJsonWithBasicProperties and pass it to
 * AnalyticsHandler.logKibanaData. Timing fields measure elapsed time from the shared time field,
 * which many methods reset after logging, so each such event measures the gap since the previous
 * resetting event. The isSavedCardAvailable flag links card events: logCardsL2ClickEvents sets it
 * and logMakePaymentEvent reads it to pick the card page label.
 */
package com.payu.ui.model.utils

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.ui.SdkUiInitializer
import java.util.HashMap
import java.util.concurrent.TimeUnit
import org.json.JSONObject

object AnalyticsUtils {

    /**
     * Set to true only by logCardsL2ClickEvents when its CTA name is "Add Card", and never set
     * back to false in this object. Once set, it makes logMakePaymentEvent label card payments
     * with page "L3" rather than "L2", and the value carries over for as long as the object lives.
     */
    var isSavedCardAvailable = false

    /**
     * Epoch milliseconds of the last timing reset. It starts at 0, so a timed event logged before
     * any reset measures elapsed time from the epoch. The L1, L2, L3, make-payment, manage card,
     * save card, verify and screen-loaded events reset it. The back button, offers, view details
     * and EMI tenure events do not, so they measure from the last reset without moving it.
     */
    var time = 0L

    /**
     * Creates the common Kibana payload: fixed event key and SDK labels, a timestamp, the
     * transaction id and merchant key from the current payment params, and a device string. When
     * apiLayer or its params are null, the id and key are null, and JSONObject.put with a null
     * value leaves those keys out.
     */
    private fun getAnalyticsJsonWithBasicProperties(context: Context): JSONObject {
        val json = JSONObject()
        json.put("event_key", "checkout_pro_sdk_transaction")
        json.put("ts", ViewUtils.getSystemCurrentTime())
        json.put("SDK version", "1.9.11")
        json.put("loggingSDK", "com.payu.ui 1.9.11")
        json.put("txnid", SdkUiInitializer.apiLayer?.payUPaymentParams?.transactionId)
        json.put("merchant_key", SdkUiInitializer.apiLayer?.payUPaymentParams?.key)
        val device = Build.MANUFACTURER + " " + Build.MODEL
        val api = Build.VERSION.SDK_INT
        val totalMemory = getTotalMemoryInfo(context)
        // Both memory values are whole megabytes, so the percentage uses integer arithmetic. With
        // 1536 MB free of 4096 MB total, 1536 * 100 / 4096 = 37, truncated from 37.5.
        val percentMemory = (getAvailableMemoryInfo(context)) * 100 / totalMemory
        // Produces a string shaped like "<manufacturer> <model>_<API level>_37%", joining the
        // three parts with underscores.
        json.put("device_details", "${device}_${api}_${percentMemory}%")
        return json
    }

    /**
     * Reads free memory through ActivityManager.MemoryInfo and divides by 1048576 (1024 * 1024),
     * which drops any remainder below one megabyte.
     */
    private fun getAvailableMemoryInfo(c: Context): Long {
        val activityManager = c.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val memoryInfo = ActivityManager.MemoryInfo()
        activityManager.getMemoryInfo(memoryInfo)
        return memoryInfo.availMem / 1048576 // In MB
    }

    /**
     * Same lookup as getAvailableMemoryInfo but for total device memory; it serves as the divisor
     * of the percentage in the basic properties.
     */
    private fun getTotalMemoryInfo(c: Context): Long {
        val activityManager = c.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val memoryInfo = ActivityManager.MemoryInfo()
        activityManager.getMemoryInfo(memoryInfo)
        return memoryInfo.totalMem / 1048576 // In MB
    }

    /**
     * Maps a payment type to the label used as a CTA name. Four types get fixed labels with mixed
     * casing, and any other type falls back to its enum constant name.
     */
    internal fun getCTANameValueForPaymentType(paymentType: PaymentType): String {
        return when (paymentType) {
            PaymentType.NB -> "NETBANKING"
            PaymentType.UPI -> "UPI"
            PaymentType.CARD -> "Cards"
            PaymentType.WALLET -> "Wallet"
            else -> paymentType.name
        }
    }

    /**
     * Logs a back press with the time since the last reset but leaves time unchanged, so the next
     * timed event still measures from the same start. sdkClosed is recorded as the string "Yes" or
     * "No", not as a Boolean.
     */
    fun logBackButtonClickEvent(
        context: Context, ctaName: String, ctaPage: String, sdkClosed: Boolean = false
    ) {
        val eventData = hashMapOf<String, Any>()
        val timeDiff =
            Utils.getTimeDifferenceInSeconds(time, System.currentTimeMillis())
        eventData["Time"] = timeDiff;
        // The difference goes through toInt() before multiplying, so any fractional part is
        // dropped: a value of 12.7 would become 12 and then 12000.
        eventData["Time milliseconds"] = timeDiff.toInt() * 1000;
        eventData["CTA name"] = ctaName
        eventData["CTA page"] = ctaPage
        eventData["CTA type"] = "Action"
        eventData["Section name"] = "Left Sidebar"
        if (sdkClosed) eventData["SDK closed"] = "Yes" else eventData["SDK closed"] = "No"
        logData(context, "Back button", eventData)
    }

    /**
     * Logs a card L2 proceed click. When the CTA is "Add Card", it first sets
     * isSavedCardAvailable, so a later card payment in logMakePaymentEvent is reported on the L3
     * card page. The page is "L2 " plus the string form of PaymentType.CARD, and time is reset
     * after logging.
     */
    fun logCardsL2ClickEvents(
        context: Context, ctaName: String, isOfferApplied: Boolean
    ) {
        if (ctaName == "Add Card") {
            isSavedCardAvailable = true
        }
        val eventData = hashMapOf<String, Any>()
        val timeDiff = Utils.getTimeDifferenceInSeconds(time, System.currentTimeMillis())
        eventData["Time"] = timeDiff
        eventData["Time milliseconds"] = timeDiff.toInt() * 1000
        eventData["CTA name"] = ctaName
        eventData["CTA page"] = "L2 " + PaymentType.CARD
        eventData["CTA type"] = "Action"
        eventData["Offer applied"] = isOfferApplied
        logData(context, "L2 Proceed clicked", eventData)
        time = System.currentTimeMillis()
    }

    /**
     * Sends straight to AnalyticsHandler.logAnalytics, with the same effect as logData.
     * isOfferApplied is stored under "Offer tag shown", and sectionName defaults to an empty
     * string, which is still sent.
     */
    fun logCheckoutL1CTAClickEvent(
        context: Context, ctaName: String, sectionName: String = "", isOfferApplied: Boolean = false
    ) {
        val eventData = hashMapOf<String, Any>()
        val timeDiff =
            Utils.getTimeDifferenceInSeconds(time, System.currentTimeMillis())
        eventData["Time"] = timeDiff
        eventData["Time milliseconds"] = timeDiff.toInt() * 1000
        eventData["CTA type"] = "Action"
        eventData["CTA page"] = "Checkout L1"
        eventData["CTA name"] = ctaName
        eventData["Offer tag shown"] = isOfferApplied
        eventData["Section name"] = sectionName
        AnalyticsHandler.logAnalytics(context, "L1 CTA Clicked", eventData)
        time = System.currentTimeMillis()
    }

    /**
     * Offer detail clicks are timed from the last reset but do not reset time themselves.
     */
    fun logCheckoutOfferDetailsCTAClickEvent(
        context: Context, ctaName: String, ctaPage: String
    ) {
        val eventData = hashMapOf<String, Any>()
        val timeDiff = Utils.getTimeDifferenceInSeconds(time, System.currentTimeMillis())
        eventData["Time"] = timeDiff
        eventData["Time milliseconds"] = timeDiff.toInt() * 1000
        eventData["CTA type"] = "Action"
        eventData["CTA page"] = ctaPage
        eventData["CTA name"] = ctaName
        AnalyticsHandler.logAnalytics(context, "Offers", eventData)
    }

    /**
     * Measures load time from apiCalledTime instead of the shared time field. When apiCalledTime
     * is null, nothing is logged and time is not reset. After logging, it sets time, giving later
     * events a start point at screen load.
     */
    fun logCheckoutScreenLoadedEvent(context: Context, apiCalledTime: Long?) {
        if (apiCalledTime != null) {
            val eventData = hashMapOf<String, Any>()
            val timeDiff =
                Utils.getTimeDifferenceInSeconds(apiCalledTime, System.currentTimeMillis())
            eventData["Time"] = timeDiff
            // Uses the raw millisecond difference, since converting milliseconds to milliseconds
            // returns it unchanged, so unlike other events it keeps sub-second precision. It reads
            // the clock again, so the value can be slightly later than the one behind Time.
            eventData["Time milliseconds"] =
                TimeUnit.MILLISECONDS.toMillis(System.currentTimeMillis() - apiCalledTime)
            eventData["CTA type"] = "View"
            logData(context, "Checkout Pro Loaded", eventData)
            time = System.currentTimeMillis()
        }
    }

    /**
     * Like the offers event, this is timed without resetting time.
     */
    fun logCheckoutViewDetailsCTAClickEvent(
        context: Context, ctaName: String, ctaPage: String
    ) {
        val eventData = hashMapOf<String, Any>()
        val timeDiff =
            Utils.getTimeDifferenceInSeconds(time, System.currentTimeMillis())
        eventData["Time"] = timeDiff
        eventData["Time milliseconds"] = timeDiff.toInt() * 1000
        eventData["CTA type"] = "Action"
        eventData["CTA page"] = ctaPage
        eventData["CTA name"] = ctaName
        AnalyticsHandler.logAnalytics(context, "View Details", eventData)
    }

    /**
     * Pass-through to AnalyticsHandler.logAnalytics; methods that call the handler directly
     * produce the same result.
     */
    internal fun logData(
        context: Context, eventName: String, eventData: HashMap<String, Any>
    ) {
        AnalyticsHandler.logAnalytics(context, eventName, eventData)
    }

    /**
     * Recorded with CTA type "View" rather than "Action", on page "L4 " plus the payment type;
     * time is not reset.
     */
    fun logEmiTenureClicked(
        context: Context, ctaName: String, paymentType: PaymentType
    ) {
        val eventData = hashMapOf<String, Any>()
        val timeDiff =
            Utils.getTimeDifferenceInSeconds(time, System.currentTimeMillis())
        eventData["Time"] = timeDiff
        eventData["Time milliseconds"] = timeDiff.toInt() * 1000
        eventData["CTA type"] = "View"
        eventData["CTA page"] = "L4 $paymentType"
        eventData["CTA name"] = ctaName
        AnalyticsHandler.logAnalytics(context, "Tenure EMI", eventData)
    }

    /**
     * Sends only the basic properties plus evtName to the Kibana sink. Any exception while
     * building or sending is caught and printed, so the caller's flow continues and the event is
     * dropped.
     */
    internal fun logEventNameForKibana(context: Context, eventName: String) {
        try {
            val data = getAnalyticsJsonWithBasicProperties(context)
            data.put("evtName", eventName)
            AnalyticsHandler.logKibanaData(context, data)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Kibana version of the global vault shown event. Unlike logGvDataShown, it sends each count
     * and flag as given, with no evtName key.
     */
    fun logGVDataForKibana(
        context: Context, ctaName: String, tilesCount: Int,
        savedOptionCount: Int,
        unlockedOptionShown: Boolean,
        loggedIn: Boolean = false
    ) {
        try {
            val data = getAnalyticsJsonWithBasicProperties(context)
            data.run {
                put("CTA name", ctaName)
                put("Tiles Shown Count", tilesCount)
                put("Logged In", loggedIn)
                put("Saved Option Count", savedOptionCount)
                put("Unlock Saved Option Shown", unlockedOptionShown)
            }
            AnalyticsHandler.logKibanaData(context, data)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Carries no timing fields and does not touch time.
     */
    fun logGVProceedToPayClicked(context: Context, ctaName: String, orderNo: Int) {
        val eventData = hashMapOf<String, Any>()
        eventData["CTA type"] = "Action"
        eventData["CTA name"] = ctaName
        eventData["Order No"] = orderNo
        AnalyticsHandler.logAnalytics(context, "Global Vault Proceed clicked", eventData)
    }

    /**
     * The fields depend on login state: a logged-in user gets "Saved Option Count", otherwise
     * "Unlock Saved Option Shown" is set to "Yes".
     */
    internal fun logGvDataShown(
        context: Context,
        eventName: String, tilesCount: Int,
        loggedIn: Boolean,
        unlockedOptionShown: Boolean, savedOptionCount: Int
    ) {
        val eventData = hashMapOf<String, Any>()
        eventData["Tiles Shown Count"] = tilesCount
        if (loggedIn) {
            eventData.run {
                put("Saved Option Count", savedOptionCount)
                put("Logged In", "Yes")
            }
        } else {
            eventData.run {
                put("Unlock Saved Option Shown", "Yes")
                put("Logged In", "No")
            }
        }
        // Replaces the "Yes"/"No" string set in the branches above, so the event carries the
        // Boolean loggedIn under "Logged In".
        eventData["Logged In"] = loggedIn
        AnalyticsHandler.logAnalytics(context, eventName, eventData)
    }

    /**
     * General L2 proceed click for any payment type. It emits the same event name as
     * logCardsL2ClickEvents but does not touch isSavedCardAvailable, then resets time.
     */
    fun logL2ClickEvents(
        context: Context, paymentType: PaymentType, ctaName: String, isOfferApplied: Boolean = false
    ) {
        val eventData = hashMapOf<String, Any>()
        val timeDiff = Utils.getTimeDifferenceInSeconds(time, System.currentTimeMillis())
        eventData["Time"] = timeDiff
        eventData["Time milliseconds"] = timeDiff.toInt() * 1000
        eventData["CTA name"] = ctaName
        eventData["CTA page"] = "L2 $paymentType"
        eventData["CTA type"] = "Action"
        eventData["Offer applied"] = isOfferApplied
        logData(context, "L2 Proceed clicked", eventData)
        time = System.currentTimeMillis()
    }

    /**
     * L3 proceed click labelled with the payment type; resets time so the next step measures from
     * here.
     */
    fun logL3CTAClickEvent(
        context: Context, ctaName: String, paymentType: PaymentType
    ) {
        val eventData = hashMapOf<String, Any>()
        val timeDiff = Utils.getTimeDifferenceInSeconds(time, System.currentTimeMillis())
        eventData["Time"] = timeDiff
        eventData["Time milliseconds"] = timeDiff.toInt() * 1000
        eventData["CTA name"] = ctaName
        eventData["CTA page"] = "L3 $paymentType"
        eventData["CTA type"] = "Action"
        logData(context, "L3 Proceed clicked", eventData)
        time = System.currentTimeMillis()
    }

    /**
     * Chooses the event by payment type: CARD and SODEXO log "L3 Proceed clicked", EMI logs "L4
     * Proceed clicked", and every other type logs "L2 Proceed clicked". time is reset after
     * whichever branch ran.
     */
    fun logMakePaymentEvent(
        context: Context,
        paymentOption: PaymentOption,
        ctaPage: String? = null,
        ctaName: String? = ""
    ) {
        when (paymentOption.paymentType) {
            PaymentType.CARD -> {
                val eventData = HashMap<String, Any>()
                val timeDiff =
                    Utils.getTimeDifferenceInSeconds(time, System.currentTimeMillis())
                eventData["Time"] = timeDiff
                eventData["Time milliseconds"] = timeDiff.toInt() * 1000
                // A null or empty ctaName is reported as "New Card"; this includes the default
                // empty string.
                if (ctaName.isNullOrEmpty()) eventData["CTA name"] =
                    "New Card" else eventData["CTA name"] = ctaName
                // With isSavedCardAvailable true, the page is "L3 " plus the card type string;
                // otherwise it is "L2 ".
                if (isSavedCardAvailable) eventData["CTA page"] =
                    "L3 " + PaymentType.CARD else eventData["CTA page"] =
                    "L2 " + PaymentType.CARD
                eventData["CTA type"] = "Action"
                logData(context, "L3 Proceed clicked", eventData)
            }

            PaymentType.SODEXO -> {
                val eventData = hashMapOf<String, Any>()
                val timeDiff =
                    Utils.getTimeDifferenceInSeconds(time, System.currentTimeMillis())
                eventData["Time"] = timeDiff
                eventData["Time milliseconds"] = timeDiff.toInt() * 1000
                // The SODEXO and EMI branches always report "New Card" with a fixed page, whatever
                // ctaName and ctaPage hold.
                eventData["CTA name"] = "New Card"
                eventData["CTA page"] = "L3 ${PaymentType.SODEXO}"
                eventData["CTA type"] = "Action"
                logData(context, "L3 Proceed clicked", eventData)
            }

            PaymentType.EMI -> {
                val eventData = hashMapOf<String, Any>()
                val timeDiff =
                    Utils.getTimeDifferenceInSeconds(time, System.currentTimeMillis())
                eventData["Time"] = timeDiff
                eventData["Time milliseconds"] = timeDiff.toInt() * 1000
                eventData["CTA name"] = "New Card"
                eventData["CTA page"] = "L4 ${PaymentType.EMI}"
                eventData["CTA type"] = "Action"
                logData(context, "L4 Proceed clicked", eventData)
            }

            else -> {
                val eventData = HashMap<String, Any>()
                val timeDiff =
                    Utils.getTimeDifferenceInSeconds(time, System.currentTimeMillis())
                eventData["Time"] = timeDiff
                eventData["Time milliseconds"] = timeDiff.toInt() * 1000
                // Callers must pass a non-null ctaName for these types, because the non-null
                // assertion throws on null. The default empty string is sent as an empty name.
                eventData["CTA name"] = ctaName!!
                // The page key is left out entirely when ctaPage is null, which is its default.
                if (ctaPage != null) {
                    eventData["CTA page"] =
                        ctaPage
                }
                eventData["CTA type"] = "Action"
                logData(context, "L2 Proceed clicked", eventData)
            }
        }
        time = System.currentTimeMillis()
    }

    /**
     * Logged on page "L2 " plus the payment type, then resets time.
     */
    fun logManageCard(
        context: Context,
        ctaName: String,
        paymentType: PaymentType
    ) {
        val eventData = hashMapOf<String, Any>()
        val timeDiff =
            Utils.getTimeDifferenceInSeconds(time, System.currentTimeMillis())
        eventData["Time"] = timeDiff
        eventData["Time milliseconds"] = timeDiff.toInt() * 1000
        eventData["CTA type"] = "Action"
        eventData["CTA page"] = "L2 $paymentType"
        eventData["CTA name"] = ctaName
        AnalyticsHandler.logAnalytics(context, "Manage Card", eventData)
        time = System.currentTimeMillis()

    }

    /**
     * Sends only a status field, with no timing; time is left as is.
     */
    internal fun logOtpSubmission(context: Context, eventName: String, status: String) {
        val eventData = hashMapOf<String, Any>()
        eventData["Status"] = status
        AnalyticsHandler.logAnalytics(context, eventName, eventData)
    }

    /**
     * Kibana counterpart of logOtpSubmission, adding evtName and Status to the basic properties;
     * failures are caught and printed.
     */
    internal fun logOtpSubmissionForKibana(
        context: Context, eventName: String, status: String
    ) {
        try {
            val data = getAnalyticsJsonWithBasicProperties(context)
            data.run {
                put("evtName", eventName)
                put("Status", status)
            }
            AnalyticsHandler.logKibanaData(context, data)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The CTA name is always "Save Card" and only the page varies. Resets time.
     */
    fun logSaveCard(context: Context, ctaPage: String) {
        val eventData = hashMapOf<String, Any>()
        val timeDiff =
            Utils.getTimeDifferenceInSeconds(time, System.currentTimeMillis())
        eventData["Time"] = timeDiff
        eventData["Time milliseconds"] = timeDiff.toInt() * 1000
        eventData["CTA type"] = "Action"
        eventData["CTA page"] = ctaPage
        eventData["CTA name"] = "Save Card"
        AnalyticsHandler.logAnalytics(context, "Save Card", eventData)
        time = System.currentTimeMillis()
    }

    /**
     * Untimed tile click: sends the name, the login state as a Boolean and the order number under
     * the given event name.
     */
    internal fun logTilesData(
        context: Context,
        ctaName: String,
        eventName: String, loggedIn: Boolean, orderNo: Int
    ) {
        val eventData = hashMapOf<String, Any>()
        eventData["CTA name"] = ctaName
        eventData["Logged In"] = loggedIn
        eventData["Order No"] = orderNo
        AnalyticsHandler.logAnalytics(context, eventName, eventData)
    }

    /**
     * Adds a fixed event_value of "Checkout L1 CTA Click" to every tile event, regardless of
     * eventName; failures are caught and printed.
     */
    fun logTilesDataForKibana(
        context: Context,
        ctaName: String,
        eventName: String,
        orderNo: Int,
        loggedIn: Boolean = false
    ) {
        try {
            val data = getAnalyticsJsonWithBasicProperties(context)
            data.run {
                put("CTA name", ctaName)
                put("Logged In", loggedIn)
                put("event_value", "Checkout L1 CTA Click")
                put("Order No", orderNo)
                put("evtName", eventName)
            }
            AnalyticsHandler.logKibanaData(context, data)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The CTA name joins ctaName and the payment type's string form with a space: "Verify" with a
     * type that prints as UPI gives "Verify UPI". Eligibility is sent as "Yes" or "No" under
     * "ISEligible", and time is reset.
     */
    fun logVerify(
        context: Context,
        ctaName: String,
        paymentType: PaymentType,
        bankCode: String,
        isEligible: Boolean
    ) {
        val eventData = hashMapOf<String, Any>()
        val timeDiff =
            Utils.getTimeDifferenceInSeconds(time, System.currentTimeMillis())
        eventData["Time"] = timeDiff
        eventData["Time milliseconds"] = timeDiff.toInt() * 1000
        eventData["CTA type"] = "Action"
        eventData["CTA page"] = "L3 $paymentType"
        eventData["CTA name"] = "$ctaName $paymentType"
        eventData["bankCode"] = bankCode
        if (isEligible) eventData["ISEligible"] =
            "Yes" else eventData["ISEligible"] = "No"
        AnalyticsHandler.logAnalytics(context, "Verify", eventData)
        time = System.currentTimeMillis()
    }

    /**
     * Uses a fixed page of "L3 UPI". The verification result becomes "Yes" or "No" under "VPA
     * Verified", and time is then reset.
     */
    fun logVerifyVpa(context: Context, ctaName: String, isVpaVerified: Boolean) {
        val eventData = hashMapOf<String, Any>()
        val timeDiff =
            Utils.getTimeDifferenceInSeconds(time, System.currentTimeMillis())
        eventData["Time"] = timeDiff
        eventData["Time milliseconds"] = timeDiff.toInt() * 1000
        eventData["CTA type"] = "Action"
        eventData["CTA page"] = "L3 UPI"
        eventData["CTA name"] = ctaName
        if (isVpaVerified) eventData["VPA Verified"] =
            "Yes" else eventData["VPA Verified"] = "No"
        AnalyticsHandler.logAnalytics(context, "Verify VPA", eventData)
        time = System.currentTimeMillis()
    }

}
