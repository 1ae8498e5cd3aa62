/*
 * Builds analytics events and sends them to two clients. logAnalytics adds merchant, device, SDK,
 * transaction and amount details to the caller's event map, reading them from
 * SdkUiInitializer.apiLayer and the device. It wraps that map with an event name and identity and
 * logs it through a CleverTap client from AnalyticsFactory. logKibanaData stamps a JSON payload
 * with a running event index and logs its string form through the PayU analytics client. The
 * eventIndex counter is the only state kept between calls; each call builds its own factory.
 */
package com.payu.ui.model.utils

import android.content.Context
import android.os.Build
import android.provider.Settings
import com.payu.payuanalytics.analytics.factory.AnalyticsFactory
import com.payu.payuanalytics.analytics.model.AnalyticsConfig
import com.payu.payuanalytics.analytics.model.AnalyticsType
import com.payu.payuanalytics.analytics.model.ClevertapAnalytics
import com.payu.payuanalytics.analytics.model.PayUAnalytics
import com.payu.ui.SdkUiInitializer
import org.json.JSONObject

internal object AnalyticsHandler {

    /**
     * Shared by all logKibanaData calls for the life of the process and never reset here. It is
     * incremented before use, so the first logged event carries 1.
     */
    var eventIndex = 0

    /**
     * Returns null if "enforcedPaymentList" is null or empty, otherwise an empty string.
     * @param enforcePaymentList
     * @return String?
     */
    private fun getEnforcedPaymentTypeString(enforcePaymentList: ArrayList<HashMap<String, String>>?): String? {
        if (enforcePaymentList.isNullOrEmpty()) {
            return null
        } else {
            for (enforcePaymentMap in enforcePaymentList) {
                enforcePaymentMap["payment_type"]
            }
            return ""
        }
    }

    /**
     * To fetch the device id for unique identification for user
     */
    fun getDeviceID(applicationContext: Context): String? {
        // Reads ANDROID_ID through the given context's content resolver. The result is nullable,
        // and logAnalytics adds it only when it is non-null.
        return Settings.Secure.getString(
            applicationContext.contentResolver, Settings.Secure.ANDROID_ID
        )
    }

    /**
     * Log analytics for the pass event name and event data
     * @param eventName
     * @param eventData
     */
    fun logAnalytics(
        context: Context,
        eventName: String,
        eventData: HashMap<String, Any>,
    ) {
        // Both are set inside also, which runs even when apiLayer or its params are null; in that
        // case both end up null.
        var txnID: String?
        var merchantKey: String?

        // Key and Transaction id may be null when payment params are not set
        SdkUiInitializer.apiLayer?.payUPaymentParams.also {
            txnID = it?.transactionId
            merchantKey = it?.key
        }

        val pushAnalyticsMap = HashMap<String, Any>()
        pushAnalyticsMap["evtName"] = eventName
        // Nullable values are joined as text, so a missing part shows as "null". For example, a
        // null txnID with key "abc" gives "nullabc".
        pushAnalyticsMap["identity"] =
            txnID + merchantKey
        pushAnalyticsMap["type"] =
            "event"

        // eventData is the caller's map and is changed in place. The fields added below overwrite
        // any value the caller put under the same keys.
        merchantKey?.let {
            eventData["Merchant Identifier"] = it
        }
        SdkUiInitializer.apiLayer?.config?.merchantName?.let {
            eventData["Merchant Name"] = it
        }
        eventData["Device"] = "Android"
        eventData["Device name"] = Build.MANUFACTURER + " " + Build.MODEL

        val operatingSystemVersion = Build.VERSION.RELEASE
        eventData["Device version"] = operatingSystemVersion
        eventData["SDK version"] = "1.9.11"
        getDeviceID(context)?.let { deviceID ->
            eventData["Device id"] = deviceID
        }
        txnID?.let {
            eventData["Transaction identifier"] = it
        }
        SdkUiInitializer.apiLayer?.payUPaymentParams?.amount?.let {
            eventData["amount"] = it
        }

        // Runs only when the list is non-null. The helper returns null for an empty list, so
        // "Enforced" is added, as an empty string, only when the list has entries.
        if (SdkUiInitializer.apiLayer?.config
                ?.enforcePaymentList != null
        ) {
            val enforcePaymentString = getEnforcedPaymentTypeString(
                SdkUiInitializer.apiLayer
                    ?.config?.enforcePaymentList
            )
            enforcePaymentString?.let {
                eventData["Enforced"] = it
            }
        }
        // The event properties sit nested under evtData, beside the top-level evtName, identity
        // and type.
        pushAnalyticsMap["evtData"] = eventData

        //Clevertap initializing
        val config = AnalyticsConfig()
        // A new config and factory are built on every call; nothing is cached between events.
        config.initiatorIdentifier =
            "com.payu.ui"
        config.ctAccountId = "YOUR_CLEVERTAP_ACCOUNT_ID"
        config.ctPassCode = "YOUR_CLEVERTAP_PASSCODE"

        // Clevertap class instantiation
        (AnalyticsFactory(
            context, config
        ).getAnalyticsClass(AnalyticsType.CLEVERTAP) as ClevertapAnalytics).log(pushAnalyticsMap)
    }

    /**
     * To log Kibana with the passed analytics map
     * @param analyticsJson
     */
    internal fun logKibanaData(
        context: Context, analyticsJson: JSONObject
    ) {
        // put changes the caller's JSONObject before it is serialized. The counter is incremented
        // first, so 0 becomes 1 for the first event.
        analyticsJson.put(AnalyticsConstant.CP_EVENTS_INDEX, ++eventIndex)

        (AnalyticsFactory(context).getAnalyticsClass(AnalyticsType.PAYU_ANALYTICS) as PayUAnalytics)
            .log(analyticsJson.toString())
    }
}
