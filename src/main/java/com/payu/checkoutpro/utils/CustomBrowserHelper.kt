/*
 * Builds the seamless custom-browser fragment for a payment and routes the browser's outcomes back
 * to a BaseTransactionListener. createBrowserFragment reads key, txnid and pg from the &-separated
 * PayuConfig.data string. It then fills a CustomBrowserConfig from the checkout config, the
 * payment params and an optional toolbar, and chooses what to post from acsRequest when that is
 * set. The companion handlers are also called by the OTP-assist and PhonePe callbacks.
 * handleFailure uses PaymentModeBuilder's shared retry position to either offer retry options or
 * report failure.
 */
package com.payu.checkoutpro.utils

import android.app.Activity
import android.app.AlertDialog
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.payu.base.listeners.BaseTransactionListener
import com.payu.base.models.ErrorResponse
import com.payu.base.models.InternalConfig
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.base.models.PayuToolbar
import com.payu.base.models.UPIOption
import com.payu.checkoutpro.R
import com.payu.checkoutpro.models.PayUCheckoutProConfig
import com.payu.custombrowser.Bank
import com.payu.custombrowser.CustomBrowser
import com.payu.custombrowser.PayUCustomBrowserCallback
import com.payu.custombrowser.bean.CustomBrowserConfig
import com.payu.india.Model.PayuConfig
import com.payu.otpassist.models.PayUAcsRequest
import com.payu.paymentparamhelper.PaymentParams
import java.util.HashMap

class CustomBrowserHelper {

     /**
      * Set by OtpAssistCallbackImpl before it rebuilds the fragment. While it is null, or holds no
      * issuer URL or template, the default payment URL is posted.
      */
     var acsRequest: PayUAcsRequest? = null
     /**
      * Filled only when the browser calls setCBProperties. handleBackClick relies on it to show
      * the exit dialog, and does nothing while it is null.
      */
     var bank: Bank? = null
     companion object {
          fun handleCancel(
               helper: CustomBrowserHelper,
               listener: BaseTransactionListener?
          ) {
               listener?.showProgressDialog(false)
               listener?.onPaymentCancel()
          }

          fun handleSuccess(
               helper: CustomBrowserHelper,
               payuResponse: String?,
               merchantResponse: String?,
               listener: BaseTransactionListener?
          ) {
               // Both responses go to the listener under fixed keys, and their values may be null.
               val response = HashMap<String, String?>()
               response["payuResponse"] = payuResponse
               response["merchantResponse"] = merchantResponse
               listener?.showProgressDialog(false)
               listener?.onPaymentSuccess(response)
          }

          fun handleFailure(
               helper: CustomBrowserHelper,
               payuResponse: String?,
               merchantResponse: String?,
               listener: BaseTransactionListener?
          ) {
               val response = HashMap<String, String?>()
               response["payuResponse"] = payuResponse
               response["merchantResponse"] = merchantResponse

               listener?.showProgressDialog(false)
               // selectedPosition acts as a remaining-retry counter. Starting at 2, the first
               // failure offers a retry and sets it to 1, the next sets it to 0, and a failure at
               // 0 or below reports onPaymentFailure.
               val selectedPosition = PaymentModeBuilder.selectedPosition

               if (selectedPosition > 0) {
                    // The mode lists are rebuilt only on the first retried failure, and isEnforced
                    // stops later failures from rebuilding them. apiLayer must be non-null at that
                    // point or the assertion throws.
                    if (!PaymentModeBuilder.isEnforced) {
                         PaymentModeBuilder.isEnforced = true
                         PaymentModeBuilder.paymentModes =
                              PaymentModeBuilder.createPaymentModes(
                                   PaymentModeBuilder.apiLayer!!,
                                   PaymentModeBuilder.payuResponse
                              )
                         PaymentModeBuilder.lastPaymentModes =
                              PaymentModeBuilder.createSavedCardModes(
                                   PaymentModeBuilder.payuResponse
                              )
                    }

                    // The listener receives the saved-card modes first and the full mode list
                    // second.
                    listener?.loadRetryPaymentOption(
                         PaymentModeBuilder.lastPaymentModes,
                         PaymentModeBuilder.paymentModes
                    )
                    PaymentModeBuilder.selectedPosition = selectedPosition - 1
               } else {
                    listener?.onPaymentFailure(response)
               }
          }

          fun handleBackClick(
               checkoutProConfig: PayUCheckoutProConfig,
               helper: CustomBrowserHelper,
               listener: BaseTransactionListener?,
               view: View
          ) {
               // With exit confirmation on, the dialog is delegated to the browser's Bank
               // instance. Otherwise the back press cancels the payment at once.
               if (checkoutProConfig.showExitConfirmationOnPaymentScreen) {
                    helper.bank?.showBackButtonDialog()
               } else {
                    listener?.showProgressDialog(false)
                    listener?.onPaymentCancel()
               }
          }
     }

     fun createBrowserFragment(
          activity: Activity,
          option: PaymentOption,
          listener: BaseTransactionListener?,
          config: PayuConfig,
          toolbar: PayuToolbar?,
          checkoutProConfig: PayUCheckoutProConfig,
          params: PaymentParams
     ): Fragment {

          // Environment 0 selects the production page, and every other value the test page (settings).
          val paymentUrl =
               activity.getString(if (config.environment == 0) R.string.payu_payment_url else R.string.payu_test_payment_url)

          // These stay empty or false when data lacks the matching pair.
          var key = ""
          var txnId = ""
          var isNB = false

          // Example: "key=abc&txnid=T1&pg=NB" gives key "abc", txnId "T1" and isNB true. Values
          // are used as they appear, without URL decoding.
          val dataArray = config.data?.split("&")?.toTypedArray()

          if (dataArray != null) {
               for (data in dataArray) {
                    val keyValue = data.split("=").toTypedArray()
                    // A piece with no '=' is ignored.
                    if (keyValue.size >= 2) {
                         when (keyValue[0]) {
                              "pg" -> {
                                   if (keyValue[1] == "NB") {
                                        isNB = true
                                   }
                              }

                              "key" -> key = keyValue[1]
                              "txnid" -> txnId = keyValue[1]
                         }
                    }
               }
          }

          val customBrowserConfig = CustomBrowserConfig(key, txnId)
          customBrowserConfig.merchantCheckoutActivityPath =
               "com.payu.ui.view.activities.CheckoutActivity"
          // A wide viewport is enabled only for net-banking payments.
          customBrowserConfig.isViewPortWideEnable = isNB
          customBrowserConfig.autoApprove = checkoutProConfig.autoApprove
          customBrowserConfig.isAutoSelectOTP = checkoutProConfig.autoSelectOtp
          customBrowserConfig.merchantName = checkoutProConfig.merchantName
          customBrowserConfig.userCredential = params.userCredentials
          customBrowserConfig.firstName = params.firstName
          customBrowserConfig.phoneNumber = params.phone
          customBrowserConfig.merchantKey = params.key
          customBrowserConfig.oneClickPayBankCodes = InternalConfig.oneClickPayBankCodes
          customBrowserConfig.email = params.email
          // Inverted because the browser's flag disables its own back dialog when no exit
          // confirmation is wanted.
          customBrowserConfig.isDisableBackButtonDialog =
               !checkoutProConfig.showExitConfirmationOnPaymentScreen
          customBrowserConfig.isMerchantSMSPermission =
               checkoutProConfig.merchantSmsPermission
          customBrowserConfig.setEnableSurePay(checkoutProConfig.surePayCount)
          customBrowserConfig.merchantResponseTimeout =
               checkoutProConfig.merchantResponseTimeout

          // Three cases are checked in order. If the issuer URL and issuer post data are both
          // present, they are posted. Otherwise an ACS template is rendered as HTML along with the
          // issuer post data. Failing both, config.data is posted to the environment's payment
          // URL.
          if (!acsRequest?.issuerUrl.isNullOrEmpty() && !acsRequest?.issuerPostData.isNullOrEmpty()
          ) {
               customBrowserConfig.postURL = acsRequest?.issuerUrl
               customBrowserConfig.payuPostData = acsRequest?.issuerPostData
          } else if (!acsRequest?.acsTemplate.isNullOrEmpty()) {
               customBrowserConfig.htmlData = acsRequest?.acsTemplate
               customBrowserConfig.payuPostData = acsRequest?.issuerPostData
          } else {
               customBrowserConfig.postURL = paymentUrl
               customBrowserConfig.payuPostData = config.data
          }

          // The custom toolbar is built only when one is supplied. The !! lookups throw if the
          // inflated layout lacks these ids.
          if (toolbar != null) {
               customBrowserConfig.toolbarTitle = toolbar.title
               val inflater = activity.layoutInflater
               val toolbarView = inflater.inflate(R.layout.payu_layout_toolbar, null)
               customBrowserConfig.toolBarView = toolbarView

               val btnPayment = toolbarView.findViewById<TextView>(R.id.tvPayText)!!
               btnPayment.text = toolbar.title
               btnPayment.setTextColor(toolbar.textColor)
               btnPayment.alpha = 0.8f

               toolbarView.setBackgroundColor(toolbar.bgColor)

               val btnBackPayment = toolbarView.findViewById<ImageView>(R.id.ivLeftArrow)!!
               btnBackPayment.setColorFilter(toolbar.textColor)
               // The back arrow follows the same confirmation rule as handleBackClick.
               btnBackPayment.setOnClickListener {
                    handleBackClick(checkoutProConfig, this, listener, it)
               }
          }

          val callback: PayUCustomBrowserCallback = object : PayUCustomBrowserCallback {

               override fun onPaymentSuccess(payuResponse: String?, merchantResponse: String?) {
                    handleSuccess(this@CustomBrowserHelper, payuResponse, merchantResponse, listener)
               }

               override fun onPaymentFailure(payuResponse: String?, merchantResponse: String?) {
                    handleFailure(this@CustomBrowserHelper, payuResponse, merchantResponse, listener)
               }

               override fun onPaymentTerminate() {
                    // No implementation
               }

               // The browser's numeric code and message are passed on as an ErrorResponse.
               override fun onCBErrorReceived(code: Int, errormsg: String?) {
                    val errorResponse = ErrorResponse()
                    errorResponse.errorCode = code
                    errorResponse.errorMessage = errormsg
                    listener?.onError(errorResponse)
               }

               override fun setCBProperties(
                    webview: WebView?,
                    payUCustomBrowser: Bank?
               ) {
                    // The Bank instance is stored so that later back clicks can show its exit
                    // dialog.
                    listener?.setWebViewProperties(webview, payUCustomBrowser)
                    bank = payUCustomBrowser
               }

               override fun onBackButton(alertDialogBuilder: AlertDialog.Builder?) {
                    // With no dialog builder, a back press counts as a cancel. When a builder is
                    // passed, nothing is done here.
                    if (alertDialogBuilder == null) {
                         handleCancel(this@CustomBrowserHelper, listener)
                    }
               }

               override fun onBackApprove() {
                    handleCancel(this@CustomBrowserHelper, listener)
               }

          }

          // check here for UPI INTENT
          if (option is UPIOption) {
               // For UPI intent, the browser is pointed at the chosen app's package.
               if (option.paymentType == PaymentType.UPI_INTENT) {
                    customBrowserConfig.packageNameForSpecificApp = option.packageName
                    customBrowserConfig.setDisableIntentSeamlessFailure(0)
               }
          }

          // -1 means no retry is in progress. Any other value appends "&sdk_retry=1" to whichever
          // post data was chosen above; for example, "a=1" becomes "a=1&sdk_retry=1".
          if (PaymentModeBuilder.selectedPosition != -1) {
               customBrowserConfig.payuPostData =
                    customBrowserConfig.payuPostData + "&sdk_retry=1"
          }

          return CustomBrowser().addSeamlessCustomBrowser(customBrowserConfig, callback, activity)

     }
}
