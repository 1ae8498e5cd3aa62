/*
 * Declares the abstract contract that a concrete API layer implements, built around the payment
 * params and BaseConfig it holds as mutable properties. Almost every operation returns Unit and
 * hands its outcome to the listener passed in, so results arrive through callbacks rather than
 * return values. Only getEnforcedState and getPaymentState return a value directly, and both are
 * nullable. Subclasses must implement every member except reset.
 */
package com.payu.base.models

import android.app.Activity

import androidx.fragment.app.Fragment

import com.payu.base.listeners.BaseTransactionListener
import com.payu.base.listeners.OnCardBinInfoListener
import com.payu.base.listeners.OnDeleteSavedOptionListener
import com.payu.base.listeners.OnEmiDetailsListener
import com.payu.base.listeners.OnFetchAdsInformationListener
import com.payu.base.listeners.OnFetchImageListener
import com.payu.base.listeners.OnFetchOffersDetailsListener
import com.payu.base.listeners.OnFetchPaymentOptionsListener
import com.payu.base.listeners.OnGVQuickPayListener
import com.payu.base.listeners.OnIFSCDetailsListener
import com.payu.base.listeners.OnLookupApiListener
import com.payu.base.listeners.OnValidateOfferListener
import com.payu.base.listeners.V2BaseTransactionListener
import com.payu.base.listeners.VerifyServiceListener

import java.util.HashMap

/**
 * Both properties are var, so the params and config can be replaced after construction.
 */
abstract class BaseApiLayer(
    var payUPaymentParams: PayUPaymentParams,
    var config: BaseConfig) {

    abstract fun fetchPaymentOptions(onFetchPaymentOptionsListener: OnFetchPaymentOptionsListener)

    abstract fun getBalanceFromSodexo(onFetchPaymentOptionsListener: OnFetchPaymentOptionsListener)

    /**
     * The wallet identifier, mobile and ibiboCode are passed as plain strings, and the balance
     * comes back through the same listener type that fetchPaymentOptions uses.
     */
    abstract fun getBalanceForClosedLoopWallet(
        walletIdentifier: String,
        mobile: String,
        ibiboCode: String,
        onFetchPaymentOptionsListener: OnFetchPaymentOptionsListener
    )

    abstract fun deleteSavedOption(
        paymentOption: PaymentOption,
        onDeleteSavedOptionListener: OnDeleteSavedOptionListener
    )

    /**
     * The return type is nullable, so callers must handle a null state.
     */
    abstract fun getEnforcedState(): PaymentState?

    abstract fun connectListener(
        context: Activity,
        baseTransactionListener: BaseTransactionListener?,
        v2BaseTransactionListener: V2BaseTransactionListener?
    )

    abstract fun callLookupApi(
        cardOption: CardOption,
        onLookupApiListener: OnLookupApiListener
    )

    abstract fun verifyEligibilityAPI(paymentOption: PaymentOption, verifyServiceListener: VerifyServiceListener)

    abstract fun fetchConfig()

    /**
     * quickPayEnum selects the command to run, and requestParams carries its inputs as string
     * key-value pairs.
     */
    abstract fun fetchQuickPay(
        quickPayEnum: GlobalVaultAPIsCommand,
        requestParams: HashMap<String, String>,
        onGVQuickPayListener: OnGVQuickPayListener
    )

    abstract fun fetchIFSCDetails(
        ifscCode: String,
        onIFSCDetailsListener: OnIFSCDetailsListener
    )

    abstract fun onBackPressed(fragment: Fragment)
    /**
     * Maps a payment model to a flow state and may return null.
     */
    abstract fun getPaymentState(paymentModel: PaymentModel): PaymentFlowState?

    abstract fun updatePaymentState(
        paymentModel: PaymentModel,
        toolbar: PayuToolbar? = null
    )

    abstract fun getBitmapImageFormURL(
        imageURL: String,
        onFetchImageListener: OnFetchImageListener
    )

    abstract fun getImageForPaymentOption(
        imageParam: ImageParam,
        onFetchImageListener: OnFetchImageListener
    )

    /**
     * Every argument except category is nullable, including the listener, so implementations must
     * accept a missing card number, payment code, token or listener.
     */
    abstract fun validateOfferDetails(
        category: String,
        cardNumber: String?,
        paymentCode: String?,
        cardToken: String?,
        validateOfferListener: OnValidateOfferListener?
    )

    abstract fun fetchOfferDetails(onFetchOffersDetailsListener: OnFetchOffersDetailsListener)

    /**
     * The listener is nullable, so a caller may request EMI details without receiving a callback.
     */
    abstract fun emiDetails(emiDetailsListener: OnEmiDetailsListener?)

    abstract fun getCardBinInfo(
        cardBin: String,
        onCardBinInfoListener: OnCardBinInfoListener
    )

    /**
     * The listener is nullable here as well.
     */
    abstract fun fetchAdsInformation(onFetchAdsInformationListener: OnFetchAdsInformationListener?)

    abstract fun updateAdsPayUId(adsPayuIdDetailsModel: AdsPayuIdDetailsModel)

    abstract fun saveAdsImpression(requestId: String)

    /**
     * This is the only non-abstract member, and by default it does nothing, so subclasses override
     * it only when they hold state to clear.
     */
    open fun reset() = Unit
}
