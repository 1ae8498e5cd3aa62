/*
 * Caches and applies checkout settings delivered as JSON. getSavedConfig reads a JSON string from
 * private shared preferences and returns it only when its stored "app_version" matches the running
 * app's version name; on a mismatch it deletes the entry. applyConfig walks the "result" array of
 * a response and copies each recognised key/value item onto a PayUCheckoutProConfig. The two
 * methods share no state.
 */
package com.payu.checkoutpro.utils

import android.content.Context
import android.content.pm.PackageManager
import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentType
import com.payu.checkoutpro.models.PayUCheckoutProConfig
import org.json.JSONArray
import org.json.JSONObject

object CheckoutProConfigHelper {

    fun getSavedConfig(context: Context): JSONObject? {

        val prefs = context.getSharedPreferences("CheckoutProPreference", Context.MODE_PRIVATE)
        // Returns null when nothing has been stored yet.
        val oldConfig = prefs.getString("checkoutpro_config", null) ?: return null

        val json = JSONObject(oldConfig)
        // A malformed stored string makes the JSONObject constructor throw, and a missing
        // "app_version" makes getString throw; neither case is caught here.
        val oldAppVersion = json.getString("app_version")

        // If the package lookup fails, the stack trace is printed and the comparison below is made
        // against an empty version.
        val currentVersion = try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            ""
        }

        // The comparison ignores case. For example, stored "1.4.0" against current "1.4.0" returns
        // the JSON, while stored "1.4.0" against "1.5.0" removes the entry and returns null.
        return if (oldAppVersion.equals(currentVersion, ignoreCase = true)) {
            json
        } else {
            // Saved config belongs to another app version, drop it
            val editor = prefs.edit()
            editor.remove("checkoutpro_config")
            editor.apply()
            null
        }
    }

    /**
     * Does nothing when the response is null or has no "result" array. A null config skips every
     * item, although the loop still runs.
     */
    fun applyConfig(jsonResponse: JSONObject?, config: PayUCheckoutProConfig?) {
        if (jsonResponse == null) return
        val resultArray = jsonResponse.optJSONArray("result") ?: return

        // Items are applied in array order. If a later item throws, the settings from earlier
        // items stay applied.
        for (i in 0 until resultArray.length()) {
            val item = resultArray.getJSONObject(i)

            if (config == null) {
                continue
            }

            // Every check runs for each item. JSONObject.get throws when the item has no "key" or
            // no "value" entry.
            if (item["key"] == "merchantName") {
                config.merchantName = item["value"].toString()
            }

            if (item["key"] == "merchantLogo") {
                config.merchantLogoUrl = item["value"].toString()
            }

            if (item["key"] == "autoApprove") {
                // The value must be a JSON string, because a real JSON boolean fails the cast.
                // toBoolean yields true only for "true" in any case, and every other text yields
                // false.
                config.autoApprove = (item["value"] as String).toBoolean()
            }

            if (item["key"] == "autoSelectOtp") {
                config.autoSelectOtp = (item["value"] as String).toBoolean()
            }

            if (item["key"] == "showExitConfirmationOnPaymentScreen") {
                config.showExitConfirmationOnPaymentScreen =
                    (item["value"] as String).toBoolean()
            }

            if (item["key"] == "showExitConfirmationOnCheckoutScreen") {
                config.showExitConfirmationOnCheckoutScreen =
                    (item["value"] as String).toBoolean()
            }

            if (item["key"] == "showToolbar") {
                config.showCbToolbar = (item["value"] as String).toBoolean()
            }

            if (item["key"] == "merchantSmsPermission") {
                config.merchantSmsPermission = (item["value"] as String).toBoolean()
            }

            if (item["key"] == "merchantResponseTimeout") {
                // toInt throws for non-numeric text; "30" becomes 30.
                config.merchantResponseTimeout = (item["value"] as String).toInt()
            }

            if (item["key"] == "waitingTime") {
                config.waitingTime = (item["value"] as String).toInt()
            }

            if (item["key"] == "paymentModesOrder") {
                // The value is itself a string holding a JSON array, so it is parsed again. Each
                // element's "paymentType" must exactly match a PaymentType constant, or valueOf
                // throws. For example, "[{\"paymentType\":\"CARD\"}]" gives one PaymentMode(CARD).
                val array = JSONArray(item["value"] as String)
                val paymentModes = ArrayList<PaymentMode>()

                for (j in 0 until array.length()) {
                    val paymentMode = array.getJSONObject(j)
                    paymentModes.add(
                        PaymentMode(
                            PaymentType.valueOf(
                                paymentMode.getString("paymentType")
                            )
                        )
                    )
                }

                // Replaces the whole list and keeps the order given in the response.
                config.paymentModesOrder = paymentModes
            }

            if (item["key"] == "primaryColor") {
                // Colour values are stored as received, with no format check here.
                config.primaryColor = item["value"].toString()
            }

            if (item["key"] == "primaryColorDark") {
                config.primaryColorDark = item["value"].toString()
            }

            if (item["key"] == "primaryColorAccent") {
                config.primaryColorAccent = item["value"].toString()
            }

            if (item["key"] == "baseTextColor") {
                config.baseTextColor = item["value"].toString()
            }
        }
    }
}
