/*
 * Checks whether a chosen payment option is eligible and reports the outcome as an ApiResponse to
 * a VerifyServiceListener. Construction picks command from the payment type. That string is both
 * the screen name and the key onHashGenerated uses to pull out the hash before calling showScreen.
 * EMI and BNPL then store their candidate options and post a get_checkout_details request;
 * handleCheckoutDetailsResponse filters the answer against those options. UPI sends a validateVPA
 * command through the UPI SDK, and wallets run the OlaMoney availability check. Each failure path
 * shown ends in eligibilityDetails with status false.
 */
package com.payu.checkoutpro.models

import android.app.Activity
import android.util.Log
import com.payu.base.listeners.VerifyServiceListener
import com.payu.base.models.ApiResponse
import com.payu.base.models.EMIOption
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.base.models.UPIOption
import com.payu.base.models.WalletOption
import com.payu.checkoutpro.R
import com.payu.checkoutpro.layers.PayUbizApiLayer
import com.payu.checkoutpro.utils.PaymentHelper
import com.payu.checkoutpro.utils.PaymentModeBuilder
import com.payu.india.Interfaces.CheckoutDetailsListener
import com.payu.india.Model.MerchantWebService
import com.payu.india.Model.PayuResponse
import com.payu.india.PostParams.MerchantWebServicePostParams
import com.payu.india.Tasks.GetCheckoutDetailsTask
import com.payu.olamoney.OlaMoney
import com.payu.olamoney.callbacks.OlaMoneyCallback
import com.payu.olamoney.utils.PayUOlaMoneyParams
import com.payu.upisdk.Upi
import com.payu.upisdk.callbacks.PayUUPICallback
import org.json.JSONObject

class EligibilityVerifier(
    private val paymentOption: PaymentOption,
    private val payUbizApiLayer: PayUbizApiLayer, private val merchantVar1: String?,
    listener: Any?
) : PaymentScreenHandler(payUbizApiLayer.payuBizparams, listener) {
    private val logTag = "WebServiceApiObject"
    /**
     * Serves as the hash-map key and the screen name; init assigns it only for EMI, UPI, WALLET
     * and BNPL.
     */
    lateinit var command: String
    private val upiCallback: PayUUPICallback = object : PayUUPICallback {
        override fun onCommandResponse(payuCommandResponse: String, requestCode: String) {
            // Only the validateVPA request code is handled; responses for any other code are
            // dropped without a callback.
            when (requestCode) {
                "validateVPA" -> PaymentModeBuilder.validateVpa(payuCommandResponse).let { apiResponse ->
                    verifyServiceListener?.eligibilityDetails(
                        apiResponse
                    )
                }
            }
        }
    }
    /**
     * Inside this SAM lambda, this is the enclosing verifier, so the companion function receives
     * the instance whose stored options it filters.
     */
    private val checkoutDetailsListener = CheckoutDetailsListener {
        handleCheckoutDetailsResponse(this, it)
    }
    private var verifyServiceListener: VerifyServiceListener? = null
    private var bnplOptions: ArrayList<PaymentOption>? = null
    private var emiOptions: ArrayList<PaymentOption>? = null
    var activity: Activity? = null

    companion object {
        fun handleCheckoutDetailsResponse(self: EligibilityVerifier, payuResponse: PayuResponse?) {
            // The match ignores case. A null response, a null status and any other status all fall
            // to the not-eligible branch.
            if ("SUCCESS".equals(payuResponse?.responseStatus?.status, ignoreCase = true)) {
                // BNPL filters bnplOptions and every other type filters emiOptions; showScreen
                // fills the matching list before the task starts, so the answer always finds it
                // set.
                val response = when (self.paymentOption.paymentType) {
                    PaymentType.BNPL ->
                        PaymentModeBuilder.filterOptionsByEligibility(payuResponse, self.bnplOptions)
                    else ->
                        PaymentModeBuilder.filterOptionsByEligibility(payuResponse, self.emiOptions)
                }
                // A null or empty filtered list gets the same not-eligible message as a failed
                // status.
                if (!response.isNullOrEmpty()) {
                    self.verifyServiceListener?.let { listener ->
                        val apiResponse = ApiResponse()
                        apiResponse.paymentOptionList = response
                        // The eligible options remain; the bank list's rows read the status.
                        apiResponse.status = true
                        listener.eligibilityDetails(apiResponse)
                    }
                } else self.notifyNotEligible(
                    self.payUbizApiLayer.context
                        .getString(R.string.payu_emi_not_eligible_error)
                )
            } else self.notifyNotEligible(
                self.payUbizApiLayer.context
                    .getString(R.string.payu_emi_not_eligible_error)
            )
        }
    }

    init {
        // This assignment runs after the null initializer above because Kotlin initialises members
        // in declaration order. A null or differently typed listener fails construction here.
        verifyServiceListener = listener as VerifyServiceListener
        Log.d(logTag, "PaymentType =${paymentOption.paymentType}")
        when (paymentOption.paymentType) {
            // EMI and BNPL share this command because both go through fetchCheckoutDetails.
            PaymentType.EMI -> command = "get_checkout_details"
            PaymentType.UPI -> {
                command = "validateVPA"
            }
            PaymentType.WALLET -> {
                command = "get_eligible_payment_options"
            }
            PaymentType.BNPL -> command = "get_checkout_details"
            else -> {
            }
        }
    }

    /**
     * Must match the key under which the hash map carries this request's hash, as read in
     * onHashGenerated.
     */
    override fun getScreenName(): String = command

    override fun showScreen(hash: String) {
        when (paymentOption.paymentType) {
            PaymentType.EMI -> {
                // Stored before the request starts so that the response handler can filter against
                // it.
                emiOptions = PaymentHelper.createEmiOptions(paymentOption as EMIOption)
                fetchCheckoutDetails(hash)
            }
            PaymentType.BNPL -> {
                // BNPL takes the list held by PaymentModeBuilder rather than deriving options from
                // paymentOption.
                bnplOptions = PaymentModeBuilder.bnplOptions
                fetchCheckoutDetails(hash)
            }
            PaymentType.UPI -> {
                // Passes whatever activity has been assigned by this point; the wallet branch
                // reads it the same way.
                Upi.getInstance().getCommandResponse(activity, buildUpiCommand(hash), upiCallback)
            }
            PaymentType.WALLET -> {
                // Repeats the value init already set for WALLET.
                command = "get_eligible_payment_options"
                OlaMoney().checkForPaymentAvailability(
                    activity,
                    object : OlaMoneyCallback {
                        // Every failure reports the same fixed message; errorCode and errorMessage
                        // are not forwarded.
                        override fun onPaymentInitialisationFailure(errorCode: Int, errorMessage: String) {
                            verifyServiceListener?.eligibilityDetails(
                                ApiResponse().apply {
                                    status = false
                                    this.errorMessage = "No Ola Money account found with this number"
                                }
                            )
                        }

                        override fun onPaymentInitialisationSuccess() {
                            verifyServiceListener?.eligibilityDetails(
                                ApiResponse().apply {
                                    status = true
                                    successMessage = ""
                                }
                            )
                        }
                    },
                    PayUOlaMoneyParams().apply {
                        // The cast assumes a WALLET option is a WalletOption; any other class
                        // throws here.
                        mobile = (paymentOption as WalletOption).phoneNumber
                        firstName = payuBizParams.firstName
                        txnId = payuBizParams.txnId
                        merchantKey = payuBizParams.key
                        this.hash = hash
                        amount = payuBizParams.amount
                    }
                )
            }
            else -> {
            }
        }
    }

    /**
     * With key K, vpa name@bank and hash H, this returns
     * key=K&var1=name@bank&var2={"validateautopayvpa":"1"}&command=validateVPA&hash=H.
     */
    private fun buildUpiCommand(hash: String): String {
        return "key=${payuBizParams.key}" +
                "&var1=${(paymentOption as UPIOption).vpa}" +
                "&var2=${
                    JSONObject(
                        mapOf(
                            "validateautopayvpa" to "1"
                        )
                    )
                }" +
                "&command=validateVPA&hash=$hash"
    }

    fun fetchCheckoutDetails(hash: String) {
        val webService = MerchantWebService()
        webService.key = payuBizParams.key
        webService.command = "get_checkout_details"
        webService.var1 = merchantVar1
        webService.hash = hash
        val result = MerchantWebServicePostParams(webService).merchantWebServicePostParams

        // Any code other than 0 reports not eligible without starting the checkout-details task.
        if (result.code == 0) {
            config.data = result.result
            GetCheckoutDetailsTask(checkoutDetailsListener).execute(config)
        } else notifyNotEligible(
            payUbizApiLayer.context
                .getString(R.string.payu_emi_not_eligible_error)
        )
    }

    /**
     * Does nothing when no listener is set.
     */
    fun notifyNotEligible(message: String) {
        verifyServiceListener?.let { listener ->
            listener.eligibilityDetails(
                ApiResponse().apply {
                    status = false
                    errorMessage = message
                }
            )
        }
    }

    /**
     * Looks up the hash under command, the same string getScreenName returns.
     */
    override fun onHashGenerated(hashMap: HashMap<String, String>) =
        showScreen(hashMap[command].toString())
}
