/*
 * Fetches the SDK configuration, caches it in SharedPreferences and applies it to the checkout
 * config held by PayUbizApiLayer. When the hash for get_sdk_configuration arrives, showScreen
 * builds a post body with var1 set to "GET" and runs GetConfigTask, which calls back
 * onConfigApiResponse. That callback branches on apiLayer.checkoutAPICompleted. While the flag is
 * false, it applies the fresh config, or the cached copy when the server sends none, and sets
 * configAPICompleted. Once the flag is true, a fresh config is only written to the cache.
 */
package com.payu.checkoutpro.models

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.text.TextUtils
import com.payu.base.models.ErrorResponse
import com.payu.checkoutpro.layers.PayUbizApiLayer
import com.payu.checkoutpro.utils.CheckoutProConfigHelper
import com.payu.india.Interfaces.ConfigApiListener
import com.payu.india.Model.MerchantWebService
import com.payu.india.Model.PayuResponse
import com.payu.india.PostParams.MerchantWebServicePostParams
import com.payu.india.Tasks.GetConfigTask
import com.payu.paymentparamhelper.PaymentParams

internal class SdkConfigHandler(
    payuBizParams: PaymentParams, private val apiLayer: PayUbizApiLayer,
) :
    PaymentScreenHandler(payuBizParams, null), ConfigApiListener {

    override fun getScreenName(): String {
        return "get_sdk_configuration"
    }

    override fun showScreen(hash: String) {
        val postData = MerchantWebService()
        postData.key = payuBizParams.key
        postData.command = "get_sdk_configuration"
        postData.var1 = "GET"
        postData.hash = hash

        val merchantWebServicePostParams = MerchantWebServicePostParams(postData)
        val postParamsResponse = merchantWebServicePostParams.merchantWebServicePostParams
        // A non-zero code means the post body could not be built, and no request is sent.
        if (postParamsResponse.code == 0) {
            config.data = postParamsResponse.result
            val getConfigTask = GetConfigTask(this)
            getConfigTask.execute(config)
        } else {
            val errorResponse = ErrorResponse()
            errorResponse.errorMessage = postParamsResponse.result
        }
    }

    override fun onConfigApiResponse(payuResponse: PayuResponse?) {
        // The config is applied only while checkoutAPICompleted is false; after that, a reply only
        // refreshes the cache.
        if (!apiLayer.checkoutAPICompleted) {
            // checkout pro api response not received yet, so the config is applied here
            val isConfigApiSuccessful =
                payuResponse?.responseStatus?.status.equals("SUCCESS", true)
            if (isConfigApiSuccessful) {
                // The flag is set on any successful status, even when the result is null and no
                // cached copy exists to fall back on.
                apiLayer.configAPICompleted = true
                // A missing or null "result" means the server sent no config; the cached config, if
                // present, replaces the raw response so applyConfig still has data to work with.
                if (payuResponse?.rawResponse!!.isNull("result")) {
                    // Config not received from server
                    val configFromSP = CheckoutProConfigHelper.getSavedConfig(
                        apiLayer.context.applicationContext
                    )
                    if (configFromSP != null && payuResponse != null) {
                        // got saved config from SP, applying that config
                        payuResponse.rawResponse = configFromSP
                    }
                } else {
                    // Saving received config to SharedPref
                    val applicationContext = apiLayer.context.applicationContext
                    val configJson = payuResponse?.rawResponse
                    val packageName: String = applicationContext.packageName
                    var appVersion = ""
                    try {
                        val packageInfo = applicationContext.packageManager
                            .getPackageInfo(packageName, 0)
                        // If the package lookup fails or versionName is null, the stored
                        // app_version is an empty string; otherwise it is the installed
                        // versionName.
                        appVersion = packageInfo.versionName ?: ""
                    } catch (e: PackageManager.NameNotFoundException) {
                        e.printStackTrace()
                    }

                    configJson!!.put("app_version", appVersion)

                    val strJson = configJson.toString()
                    val sharedPreference: SharedPreferences =
                        applicationContext.getSharedPreferences(
                            "CheckoutProPreference",
                            Context.MODE_PRIVATE
                        )
                    val editor: SharedPreferences.Editor = sharedPreference.edit()
                    editor.putString("checkoutpro_config", strJson)
                    // apply() writes asynchronously, so the value may not yet be on disk when this
                    // method returns.
                    editor.apply()
                }
                CheckoutProConfigHelper.applyConfig(
                    payuResponse?.rawResponse,
                    apiLayer.payUCheckoutProConfig
                )
            } else {
                val errorResponse = ErrorResponse()
                errorResponse.errorMessage = payuResponse?.responseStatus?.result
                errorResponse.errorCode = payuResponse?.responseStatus?.code
            }
        } else if (apiLayer.checkoutAPICompleted) {
            // checkout pro API response already received, so the config is only saved to SharedPref
            val isConfigApiSuccessful =
                payuResponse?.responseStatus?.status.equals("SUCCESS", true)
            // In this branch, a reply whose result is null is ignored, and the cached config stays
            // as it was.
            if (isConfigApiSuccessful && !payuResponse?.rawResponse!!.isNull("result")) {
                val applicationContext = apiLayer.context.applicationContext
                val configJson = payuResponse?.rawResponse
                val packageName: String = applicationContext.packageName
                var appVersion = ""
                try {
                    val packageInfo =
                        applicationContext.packageManager.getPackageInfo(packageName, 0)
                    appVersion = packageInfo.versionName ?: ""
                } catch (e: PackageManager.NameNotFoundException) {
                    e.printStackTrace()
                }

                // The app version is stamped the same way as in the first branch, so a cache
                // written by either path has the same shape.
                configJson!!.put("app_version", appVersion)

                val strJson = configJson.toString()
                val sharedPreference: SharedPreferences =
                    applicationContext.getSharedPreferences(
                        "CheckoutProPreference",
                        Context.MODE_PRIVATE
                    )
                val editor: SharedPreferences.Editor = sharedPreference.edit()
                editor.putString("checkoutpro_config", strJson)
                editor.apply()


            }

        }
    }

    override fun onHashGenerated(hashMap: HashMap<String, String?>) {
        // Only a non-empty hash starts the request; otherwise no config call is made and neither
        // api layer flag changes.
        if (!TextUtils.isEmpty(hashMap["get_sdk_configuration"])) {
            val hashValue = hashMap["get_sdk_configuration"]
            showScreen(hashValue!!)
        }
    }
}
