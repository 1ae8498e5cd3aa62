/*
 * Connects the checkout UI to the payment backend. The merchant's PayUPaymentParams are turned
 * once into a PaymentParams object, and each UI request (option lists, eligibility, card BIN and
 * lookup queries, offers, balances, ads, images) is answered by building a handler and passing it
 * to a loadWithHash overload. Most handlers need a merchant hash: loadWithHash either takes a
 * String already stored in additionalParams under the handler's screen name or asks
 * baseTransactionListener to generate one, so hash-based calls do nothing until connectListener
 * has supplied that listener. Much state is shared through the static PaymentModeBuilder and
 * InternalConfig objects and through the mutable payuBizparams and additionalParams. reset and
 * resetMcpFlags return that state to its starting values.
 */
package com.payu.checkoutpro.layers

import android.app.Activity
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.drawable.toBitmap
import androidx.fragment.app.Fragment
import com.payu.assetprovider.AssetManager
import com.payu.assetprovider.BitmapCallback
import com.payu.assetprovider.enums.DrawableType as AssetDrawableType
import com.payu.assetprovider.model.ImageDetails as AssetImageDetails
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
import com.payu.base.models.AdsPayuIdDetailsModel
import com.payu.base.models.ApiResponse
import com.payu.base.models.BaseApiLayer
import com.payu.base.models.CardBinInfo
import com.payu.base.models.CardOption
import com.payu.base.models.CardScheme
import com.payu.base.models.DrawableType
import com.payu.base.models.EMIOption
import com.payu.base.models.GlobalVaultAPIsCommand
import com.payu.base.models.ImageDetails
import com.payu.base.models.ImageParam
import com.payu.base.models.InternalConfig
import com.payu.base.models.PayUPaymentParams
import com.payu.base.models.PaymentFlowState
import com.payu.base.models.PaymentModel
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentState
import com.payu.base.models.PaymentType
import com.payu.base.models.PayuToolbar
import com.payu.base.models.SavedCardOption
import com.payu.base.models.SodexoCardOption
import com.payu.base.models.UPIOption
import com.payu.base.models.WalletOption
import com.payu.checkoutpro.factory.HashParamsFactory
import com.payu.checkoutpro.models.PayUCheckoutProConfig
import com.payu.checkoutpro.models.ValidateOfferHandler
import com.payu.checkoutpro.models.EligibilityVerifier
import com.payu.checkoutpro.models.SdkConfigHandler
import com.payu.checkoutpro.models.DeleteCardHandler
import com.payu.checkoutpro.models.EmiBinsHandler
import com.payu.checkoutpro.models.EnforceListHolder
import com.payu.checkoutpro.models.AdsInformationHandler
import com.payu.checkoutpro.models.IfscLookupHandler
import com.payu.checkoutpro.models.OfferDetailsFetcher
import com.payu.checkoutpro.models.PaymentOptionsFetcher
import com.payu.checkoutpro.models.CardBinInfoFetcher
import com.payu.checkoutpro.models.CheckoutDetailsFetcher
import com.payu.checkoutpro.models.GlobalVaultResendOtp
import com.payu.checkoutpro.models.GlobalVaultSendOtp
import com.payu.checkoutpro.models.GlobalVaultVerifyOtp
import com.payu.checkoutpro.models.LookupApiHandler
import com.payu.checkoutpro.models.MakePaymentApiObject
import com.payu.checkoutpro.models.QuickPayHandler
import com.payu.checkoutpro.models.QuickPayBaseTask
import com.payu.checkoutpro.models.PaymentScreenHandler
import com.payu.checkoutpro.models.V2HashTask
import com.payu.checkoutpro.models.BalanceCheckHandler
import com.payu.checkoutpro.utils.PaymentHelper
import com.payu.checkoutpro.utils.PaymentModeBuilder
import com.payu.custombrowser.CBFragment
import com.payu.india.Model.CheckoutFilter
import com.payu.india.Model.CustomerDetails
import com.payu.india.Model.GetCheckoutDetailsRequest
import com.payu.india.Model.GetTransactionDetails
import com.payu.india.Model.McpConversionBean
import com.payu.india.Model.PayuConfig
import com.payu.india.Model.PayuResponse
import com.payu.india.Model.Usecase
import com.payu.india.Model.adsinformation.AdsImpressionApiRequest
import com.payu.india.Model.adsinformation.AdsPayUIdApiRequest
import com.payu.india.Payu.Payu
import com.payu.india.Tasks.FetchIFSCDetailsTask
import com.payu.india.Tasks.V2ApiTask
import com.payu.otpassist.OtpAssistFragment
import com.payu.paymentparamhelper.PaymentParams
import com.payu.ui.SdkUiInitializer
import com.payu.upisdk.upiintent.PaymentResponseUpiSdkFragment
import org.json.JSONObject
import java.util.Locale
import java.util.concurrent.Executors

class PayUbizApiLayer @JvmOverloads constructor(
    var context: Activity,
    payUPaymentParams: PayUPaymentParams,
    var payUCheckoutProConfig: PayUCheckoutProConfig = PayUCheckoutProConfig(),
) : BaseApiLayer(payUPaymentParams, payUCheckoutProConfig) {

    private val TAG = "PayUbizApiLayer"
    /**
     * Kotlin runs initializers in declaration order, so this block runs before payuBizparams below
     * is built: the static Payu instance and the PaymentModeBuilder flags are already set when
     * PaymentHelper.buildPaymentParams executes. These are process-wide settings, so constructing
     * another layer replaces them.
     */
    init {
        Payu.setInstance(context)
        // Ads requests later read isEnabled to choose the environment value. reset sets it back to
        // true whatever isProduction was.
        PaymentModeBuilder.isEnabled = payUPaymentParams.isProduction
        // Standing-instruction mode is switched on exactly when payUSIParams is non-null.
        PaymentModeBuilder.setStandingInstructionMode(payUPaymentParams.payUSIParams != null)
        PaymentModeBuilder.setEnforceIbiboMaps(payUCheckoutProConfig.enforcePaymentList)
    }

    /**
     * Built once at construction. Later methods write request-specific values into this same
     * object before handing it to handlers: phone, amount, offer fields, cardToken and the card
     * BIN. A value set for one request therefore stays for the next request until it is
     * overwritten.
     */
    internal val payuBizparams: PaymentParams = PaymentHelper.buildPaymentParams(payUPaymentParams, context)

    /**
     * When true, emiDetails answers from PaymentModeBuilder.emiOptions without a new request. In
     * this class only reset clears it.
     */
    internal var isEligibleBinsApiResponseReceived = false
    /**
     * While true, emiDetails does not start another request. It points the running emiDetailsTask
     * at the newest listener instead. This method does not set the flag.
     */
    internal var isEmiDetailsApiInProgress = false
    /**
     * While true, updatePaymentState parks its arguments in mcpPaymentModel and mcpToolbar behind
     * a progress dialog instead of paying.
     */
    internal var isLookupApiInProgress = false
    internal var isMakePaymentCalled = false
    internal var checkoutAPICompleted = false
    internal var configAPICompleted = false
    /**
     * Kept so that a second emiDetails call made while the first request is running can change the
     * listener that the task reports to.
     */
    private var emiDetailsTask: EmiBinsHandler? = null

    /**
     * Receives hash requests, progress-dialog calls and next-state calls. Every use goes through
     * ?., so while this is null those calls are skipped with no error.
     */
    internal var baseTransactionListener: BaseTransactionListener? = null
    /**
     * Only the V2HashTask overload of loadWithHash uses this, and it dereferences it with !!. That
     * path therefore needs connectListener to have supplied a non-null value.
     */
    internal var v2BaseTransactionListener: V2BaseTransactionListener? = null
    /**
     * Payment request parked while a lookup is running. mcpToolbar is its toolbar, and
     * resetMcpFlags clears both.
     */
    internal var mcpPaymentModel: PaymentModel? = null
    internal var mcpToolbar: PayuToolbar? = null

    // --------------------------------------------------
    // Image Fetching Methods
    // --------------------------------------------------
    override fun getImageForPaymentOption(
        imageParam: ImageParam,
        onFetchImageListener: OnFetchImageListener,
    ) {
        // Images are resolved in this order: an explicit imageKey first, then card-scheme params,
        // then a rule per payment type. Within each rule a non-empty remote imageURL is preferred
        // over a bundled asset. Some branches produce no callback at all, for example an EMI
        // option with neither imageURL nor bankShortName, or an option with no String bankCode, so
        // the listener cannot assume it will always be called.
        val assetUrl = imageParam.imageKey
        if (assetUrl != null) {
            if (imageParam.paymentOption.imageURL?.isNotEmpty() == true)
                loadImageAsync(imageParam, onFetchImageListener)
            else
                loadImageFromAssets(assetUrl, imageParam, onFetchImageListener)
            // Returns as soon as the key has been handled, so the type-specific rules below only
            // run for params without an imageKey.
            return
        }

        // The card's bankName is tried first, skipping empty values and the literal text "null".
        // If it is unusable, the scheme enum name from the BIN info is used, e.g.
        // CardScheme.SODEXO looks up the asset "sodexo" after lowercasing.
        if (imageParam.isCardScheme) {
            imageParam.paymentOption.bankName
                .takeIf { it.isNotEmpty() && it != "null" }
                ?.let {
                    // This return leaves the whole method, so the scheme lookup below runs only
                    // when bankName was rejected.
                    loadImageFromAssets(assetUrl = it, imageParam, onFetchImageListener)
                    return
                }

            (imageParam.paymentOption as CardOption)
                .cardBinInfo?.cardScheme?.name
                ?.let {
                    loadImageFromAssets(assetUrl = it, imageParam, onFetchImageListener)
                }
            // Returns even when neither bankName nor a scheme is available, in which case no image
            // is loaded.
            return
        }

        when (imageParam.paymentOption.paymentType) {
            PaymentType.EMI -> {
                // The cast assumes an EMI-typed option is an EMIOption. A remote URL wins;
                // otherwise bankShortName names the asset, and a null bankShortName means no
                // callback.
                val emiOption = imageParam.paymentOption as EMIOption
                if (emiOption.imageURL?.isNotEmpty() == true) {
                    loadImageAsync(imageParam, onFetchImageListener)
                } else {
                    emiOption.bankShortName?.let {
                        loadImageFromAssets(assetUrl = it, imageParam, onFetchImageListener)
                    }
                }
            }

            PaymentType.SODEXO -> {
                val sodexoOption = imageParam.paymentOption as SodexoCardOption
                // Sodexo options always use their bankName as the asset key and never a remote
                // URL.
                loadImageFromAssets(assetUrl = sodexoOption.bankName, imageParam, onFetchImageListener)
            }

            PaymentType.UPI_INTENT -> {
                if (context == null) return
                // Only top-level UPI app entries use a remote image. otherParams must hold
                // isL1Option and a String upiAppName, and imageURL must be non-empty. Every other
                // UPI intent option shows the installed app's icon, found by its packageName.
                val otherParams = imageParam.paymentOption.otherParams as? HashMap<*, *>
                if (otherParams?.containsKey("isL1Option") == true &&
                    otherParams.containsKey("upiAppName") &&
                    otherParams["upiAppName"] is String &&
                    imageParam.paymentOption.imageURL?.isNotEmpty() == true
                ) {
                    loadImageAsync(imageParam, onFetchImageListener)
                } else {
                    // Any exception falls back to the option's defaultDrawable resource. That
                    // covers an uninstalled package, where getApplicationIcon throws
                    // NameNotFoundException, and an option that is not a UPIOption.
                    val bitmap: Bitmap? = try {
                        val upiOption = imageParam.paymentOption as UPIOption
                        context.applicationContext
                            ?.packageManager?.getApplicationIcon(upiOption.packageName)?.toBitmap()
                    } catch (_: Exception) {
                        AppCompatResources.getDrawable(
                            context,
                            imageParam.defaultDrawable,
                        )?.toBitmap()
                    }
                    // The listener is called directly from this method, and not at all if neither
                    // the icon nor the default drawable produced a bitmap.
                    bitmap?.let {
                        onFetchImageListener.onImageGenerated(
                            ImageDetails(
                                DrawableType.Bitmap,
                                it,
                            ),
                        )
                    }
                }
            }

            else -> {
                // All other payment types are keyed by otherParams["bankCode"], with a remote
                // imageURL preferred. Without a String bankCode no image is produced and the
                // listener is not called.
                val otherParams = imageParam.paymentOption.otherParams as? HashMap<*, *>
                if (otherParams?.containsKey("bankCode") == true &&
                    otherParams["bankCode"] is String
                ) {
                    (otherParams["bankCode"] as String).let {
                        if (imageParam.paymentOption.imageURL?.isNotEmpty() == true) {
                            loadImageAsync(imageParam, onFetchImageListener)
                        } else {
                            loadImageFromAssets(assetUrl = it, imageParam, onFetchImageListener)
                        }
                    }
                }

            }
        }
    }

    /**
     * Fetches an image by URL with no asset fallback. Unlike loadImageFromAssets, a reply whose
     * image or drawableType is null is dropped, so for a failed URL the listener may never be
     * called.
     */
    override fun getBitmapImageFormURL(imageURL: String, onFetchImageListener: OnFetchImageListener) {
        val listener = object : BitmapCallback {
            override fun onBitmapReceived(types: String, data: AssetImageDetails) {
                if (data.image != null && data.drawableType != null) {
                    // Maps the asset library's DrawableType one to one onto the base module's
                    // DrawableType.
                    val drawableType = when (data.drawableType ?: AssetDrawableType.Bitmap) {
                        AssetDrawableType.PictureDrawable -> {
                            DrawableType.PictureDrawable
                        }

                        AssetDrawableType.Bitmap -> {
                            DrawableType.Bitmap
                        }
                    }
                    val imageData = data.image
                    onFetchImageListener.onImageGenerated(
                        ImageDetails(
                            drawableType,
                            imageData,
                        ),
                    )
                }
            }
        }
        AssetManager.getInstance(context).getBitmapFromURL(imageURL, listener)
    }

    /**
     * Loads a bundled or cached asset by key. The key is lowercased with Locale.ROOT so the result
     * does not depend on the device locale, e.g. "ABC" becomes "abc". The defaultDrawable is
     * passed along as the fallback image.
     */
    fun loadImageFromAssets(
        assetUrl: String,
        imageParam: ImageParam,
        onFetchImageListener: OnFetchImageListener,
    ) {
        val listener = object : BitmapCallback {
            override fun onBitmapReceived(types: String, data: AssetImageDetails) {
                // A null drawableType is treated as Bitmap. Unlike getBitmapImageFormURL, a null
                // image is still passed on to the listener.
                val drawableType = when (data.drawableType ?: AssetDrawableType.Bitmap) {
                    AssetDrawableType.PictureDrawable -> {
                        DrawableType.PictureDrawable
                    }

                    AssetDrawableType.Bitmap -> {
                        DrawableType.Bitmap
                    }
                }
                val imageData = data.image
                onFetchImageListener.onImageGenerated(
                    ImageDetails(
                        drawableType,
                        imageData,
                    ),
                )
            }
        }
        AssetManager.getInstance(context).get(
            assetUrl.lowercase(Locale.ROOT),
            imageParam.defaultDrawable,
            listener,
        )
    }

    fun loadImageAsync(imageParam: ImageParam, onFetchImageListener: OnFetchImageListener) {
        // Each call creates its own pool and submits a single task. The task runs loadBitmapImage,
        // which posts the finished image back to the main thread.
        val executor = Executors.newFixedThreadPool(5)
        executor.execute {
            loadBitmapImage(imageParam, this, onFetchImageListener)
        }
        // Let the pool's thread end once the submitted task has run
        executor.shutdown()
    }

    // --------------------------------------------------
    // PaymentState Methods(API Calling)
    // --------------------------------------------------
    override fun updatePaymentState(paymentModel: PaymentModel, toolbar: PayuToolbar?) {
        // Entry point when the user pays, and the flag is set on every call, including calls that
        // get parked. If a lookup is still running, the request is parked behind a progress
        // dialog. Otherwise getPaymentState decides the next step. A state other than Default,
        // INTENT or FullCard needs an intermediate screen, shown via loadNextState. A null state
        // or a direct state goes to payment through MakePaymentApiObject.
        isMakePaymentCalled = true
        if (isLookupApiInProgress) {
            baseTransactionListener?.showProgressDialog(true)
            mcpPaymentModel = paymentModel
            mcpToolbar = toolbar
        } else {
            val paymentFlowState: PaymentFlowState? = getPaymentState(paymentModel)
            // The comparison is by enum name, and a null name is not in the array. Example: MCP is
            // not direct, so loadNextState runs. FullCard is direct, so payment starts. A null
            // state also starts payment, because the check below fails on its first condition.
            val isDirectPaymentState = paymentFlowState?.paymentState
                ?.name in arrayOf(
                PaymentState.Default.name,
                PaymentState.INTENT.name,
                PaymentState.FullCard.name,
            )

            if (paymentFlowState?.paymentState?.name != null && !isDirectPaymentState) {
                paymentModel.paymentFlowState = paymentFlowState
                baseTransactionListener?.loadNextState(paymentModel)
            } else {
                // The payment object is given the shared payuBizparams, so the phone and amount
                // changes below go into the same params the request uses.
                val apiObject = MakePaymentApiObject(payuBizparams, baseTransactionListener, this)
                apiObject.activity = context
                apiObject.paymentType = paymentModel.paymentOption?.paymentType
                val paymentOption = paymentModel.paymentOption
                apiObject.paymentOption = paymentOption
                // For EMI and UPI options, a non-empty phone on the option replaces the customer's
                // phone in the request. Other options keep the phone from the merchant params.
                if (paymentOption != null && (paymentOption is EMIOption || paymentOption is UPIOption)) {
                    val phoneNumber =
                        paymentOption.phoneNumber
                    if (!phoneNumber.isNullOrEmpty()) {
                        apiObject.payuBizParams.phone = paymentOption.phoneNumber
                    }
                }
                // The custom-browser toolbar is attached only when the config enables
                // showCbToolbar.
                if (toolbar != null && payUCheckoutProConfig.showCbToolbar)
                    apiObject.toolbar = toolbar
                // With standing-instruction params, UPI payments are marked with isUPISI in
                // additionalParams. Nothing in this class removes that entry afterwards.
                if (payUPaymentParams.payUSIParams != null && paymentModel.paymentOption?.paymentType == PaymentType.UPI) {
                    payUPaymentParams.additionalParams?.put("isUPISI", true)
                }
                // For standing-instruction net banking, the amount is set to "0.0" and copied as
                // enach_amount. This changes the shared payuBizparams, so later requests built
                // from it carry the zero amount.
                if (payUPaymentParams.payUSIParams != null && paymentModel.paymentOption?.paymentType == PaymentType.NB) {
                    payuBizparams.amount = "0.0"
                    payUPaymentParams.additionalParams?.put(
                        "enach_amount",
                        payuBizparams.amount,
                    )
                }

                // Same shortcut as loadWithHash, keyed by the payment object's fragmentTag. A
                // String stored under that key builds the payment fragment directly. A missing
                // key, an empty map or a non-String value sends a hash request instead.
                val fragmentTag = apiObject.fragmentTag
                val additionalParams = payUPaymentParams.additionalParams
                val input =
                    if (additionalParams.isNullOrEmpty() ||
                        !additionalParams.containsKey(fragmentTag)
                    ) {
                        null
                    } else {
                        additionalParams[fragmentTag] as? String
                    }
                if (input == null) {
                    baseTransactionListener?.generateHash(
                        HashParamsFactory(payUPaymentParams).generateParams(apiObject.fragmentTag),
                        apiObject,
                    )
                } else {
                    baseTransactionListener?.loadNextState(
                        apiObject.createFragment(
                            input,
                        ),
                    )
                }
            }
        }
    }

    /**
     * Given a payment-options response, asks for the closed-loop wallet balance only when the
     * response says that payment method is available. The request uses the merchant's
     * walletIdentifier, the customer phone and the fixed ibibo code "PAY".
     */
    fun checkBalanceForClosedLoopWalletApiObject(
        payuResponse: PayuResponse,
        paymentOptionListener: OnFetchPaymentOptionsListener,
    ) {
        val merchantInfo = payuResponse.merchantInfo
        val walletIdentifier = merchantInfo.walletIdentifier

        val phone = payUPaymentParams.phone

        if (payuResponse.isClosedLoopWalletPayAvailable) {
            getBalanceForClosedLoopWallet(
                walletIdentifier,
                phone,
                "PAY",
                paymentOptionListener,
            )
        }
    }

    /**
     * The Sodexo balance is requested only when the response reports Sodexo as available and
     * additionalParams holds a non-blank SodexoSourceId. A non-String value is judged by its
     * toString text.
     */
    fun checkBalanceForSodexoApiObject(
        response: PayuResponse,
        paymentOptionListener: OnFetchPaymentOptionsListener,
    ) {
        val isSodexoAvailable = response.isSodexoAvailable
        val additionalParams = payUPaymentParams.additionalParams

        if (isSodexoAvailable && additionalParams != null &&
            additionalParams.containsKey("SodexoSourceId") &&
            additionalParams["SodexoSourceId"].toString().isNotBlank()
        ) {
            getBalanceFromSodexo(paymentOptionListener)
        }
    }

    //MCP Start
    override fun callLookupApi(
        cardOption: CardOption,
        onLookupApiListener: OnLookupApiListener,
    ) {
        // Uses the merchant's additionalParams when they are non-empty; otherwise it uses a new
        // map that nothing else holds. Writes made to that new map, such as the empty
        // merchantAccessKey, are therefore not kept.
        val additionalParams = payUPaymentParams.additionalParams?.takeIf { it.isNotEmpty() } ?: HashMap()
        // A missing or non-String merchantAccessKey is stored as "" and leads to the no-request
        // branch below.
        val merchantAccessKey: String = if (additionalParams["merchantAccessKey"] as? String != null) {
            additionalParams["merchantAccessKey"] as String
        } else {
            additionalParams["merchantAccessKey"] = ""
            ""
        }
        // Clears any earlier lookup result and parked payment before a new lookup, so a conversion
        // from a previous card is not matched against this one.
        resetMcpFlags()

        if ("INR".isNotEmpty() && merchantAccessKey.isNotEmpty()) {
            // The amount is read through the global SdkUiInitializer.apiLayer, not this instance.
            // It is the order amount plus the BIN's additionalCharge, e.g. "100.00" plus 2.5 gives
            // 102.5. A non-numeric amount, or no apiLayer, yields null.
            val amount = SdkUiInitializer.apiLayer?.payUPaymentParams?.amount?.toDoubleOrNull()
                ?.plus(cardOption.cardBinInfo?.additionalCharge ?: 0.0)
            // The millisecond timestamp serves as the request id. lookup_post_data joins currency,
            // id and amount with no separators, e.g. "INR<id>102.5"; a null amount appears as the
            // text "null".
            val requestId: String = System.currentTimeMillis().toString()
            payUPaymentParams.additionalParams?.put(
                "lookup_post_data",
                "INR$requestId$amount",
            )
            loadWithHash(
                LookupApiHandler(
                    payuBizparams, baseTransactionListener, this, requestId, cardOption,
                    merchantAccessKey, "INR", onLookupApiListener,
                ),
            )
        } else {
            // Without an access key no request is sent. The listener is still told the lookup was
            // called, so its progress dialog is closed.
            onLookupApiListener.showProgressDialog(false)
            onLookupApiListener.onLookupApiCalled()
        }
    }

    /**
     * Returns the lookup flow to idle. It drops the lookup details that getPaymentState checks for
     * MCP, clears the in-progress and payment-requested flags, and forgets any parked payment. It
     * is called before each lookup, before each network BIN request and from reset.
     */
    fun resetMcpFlags() {
        PaymentModeBuilder.lookupDetails = null
        isLookupApiInProgress = false
        isMakePaymentCalled = false
        mcpPaymentModel = null
        mcpToolbar = null
    }

    /**
     * Passes the back press to the payment fragment on screen. It checks the UPI, OTP-assist and
     * custom-browser fragment types in that order and stops at the first match. Each module's
     * class is loaded by name first; if loading throws, that module's is-check is skipped. A
     * fragment of none of these types gets no handling here.
     */
    override fun onBackPressed(fragment: Fragment) {
        var upiSdkAvailable = false
        try {
            if ("com.payu.upisdk.upiintent.PaymentResponseUpiSdkFragment".isNotEmpty()) {
                PaymentHelper::class.java.classLoader?.loadClass(
                    "com.payu.upisdk.upiintent.PaymentResponseUpiSdkFragment",
                )
                upiSdkAvailable = true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (upiSdkAvailable && fragment is PaymentResponseUpiSdkFragment) {
            fragment.onBackButtonClicked()
            return
        }
        var otpAssistAvailable = false
        try {
            if ("com.payu.otpassist.OtpAssistFragment".isNotEmpty()) {
                PaymentHelper::class.java.classLoader?.loadClass(
                    "com.payu.otpassist.OtpAssistFragment",
                )
                otpAssistAvailable = true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val otpFragment: Any? = fragment
        if (otpAssistAvailable && otpFragment is OtpAssistFragment) {
            otpFragment.onBackButtonClicked()
            return
        }
        var customBrowserAvailable = false
        try {
            if ("com.payu.custombrowser.CBFragment".isNotEmpty()) {
                PaymentHelper::class.java.classLoader?.loadClass(
                    "com.payu.custombrowser.CBFragment",
                )
                customBrowserAvailable = true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (customBrowserAvailable && fragment is CBFragment) {
            fragment.onBackButtonClicked()
        }
    }

    // --------------------------------------------------
    // Payment option list Methods(API Calling)
    // --------------------------------------------------
    override fun verifyEligibilityAPI(
        paymentOption: PaymentOption,
        verifyServiceListener: VerifyServiceListener,
    ) {
        // Stores a per-type eligibility input in additionalParams, then requests a hash for
        // EligibilityVerifier's command unless the method returned early. The verifier is also
        // given input, which is set only for EMI and BNPL; for the other types it stays null.
        Log.d(TAG, "PaymentType =" + paymentOption.paymentType)
        var input: String? = null
        when (paymentOption.paymentType) {
            PaymentType.UPI -> {
                paymentOption as UPIOption
                // In standing-instruction mode an invalid VPA is rejected here with status false
                // and no request. Outside that mode the VPA is sent for validation without this
                // check.
                if (!PaymentHelper.isValidVpa(paymentOption.vpa) && PaymentModeBuilder.isStandingInstruction) {
                    val apiResponse = ApiResponse()
                    apiResponse.status = false
                    verifyServiceListener.eligibilityDetails(apiResponse)
                    return
                }
                payUPaymentParams.additionalParams?.put(
                    "validateVPA",
                    paymentOption.vpa,
                )
            }
            PaymentType.EMI -> {
                paymentOption as EMIOption

                // subType and emiCode are read from otherParams. A missing map gives no value to
                // the helper, and a non-String result fails the as String? cast.
                val subType =
                    PaymentHelper.getOtherParam(
                        "subType",
                        paymentOption.otherParams as? HashMap<*, *>,
                    ) as String?
                val emiCode =
                    PaymentHelper.getOtherParam(
                        "emiCode",
                        paymentOption.otherParams as? HashMap<*, *>,
                    ) as String?

                val usecase = Usecase.Builder()
                    .shouldGetTaxSpecification(true)
                    .setCheckCustomerEligibility(true)
                    .build()

                // Eligibility is checked against the phone number entered on the EMI option, not
                // the merchant's customer phone.
                val customerDetails =
                    CustomerDetails.Builder()
                        .setMobile(paymentOption.phoneNumber)
                        .build()

                // The filter narrows the checkout-details reply to one EMI option: name "emi",
                // type subType and value emiCode.
                val checkoutFilter =
                    CheckoutFilter.Builder()
                        .setPaymentOptionName("emi").setPaymentOptionType(subType).setPaymentOptionValue(emiCode).build()

                val transactionDetails =
                    GetTransactionDetails.Builder()
                        .setAmount(payuBizparams.amount.toDouble())
                        .build()

                // The same JSON is stored under get_checkout_details_var1 and passed to the
                // verifier as input.
                input =
                    GetCheckoutDetailsRequest.Builder()
                        .setUsecase(usecase)
                        .setCustomerDetails(customerDetails)
                        .setCheckoutFilter(checkoutFilter)
                        .setTransactionDetails(transactionDetails)
                        .build().prepareJSON()
                payUPaymentParams.additionalParams?.put(
                    "get_checkout_details_var1",
                    input,
                )
            }
            PaymentType.BNPL -> {
                // Same request shape as EMI. Here the filter's type comes from bankCode and no
                // option value is set.
                val subType =
                    PaymentHelper.getOtherParam(
                        "bankCode",
                        paymentOption.otherParams as? HashMap<*, *>,
                    ) as String?

                val usecase = Usecase.Builder()
                    .shouldGetTaxSpecification(true)
                    .setCheckCustomerEligibility(true)
                    .build()

                val customerDetails =
                    CustomerDetails.Builder()
                        .setMobile(paymentOption.phoneNumber)
                        .build()

                val checkoutFilter =
                    CheckoutFilter.Builder()
                        .setPaymentOptionName("bnpl").setPaymentOptionType(subType).build()

                val transactionDetails =
                    GetTransactionDetails.Builder()
                        .setAmount(payuBizparams.amount.toDouble())
                        .build()

                input =
                    GetCheckoutDetailsRequest.Builder()
                        .setUsecase(usecase)
                        .setCustomerDetails(customerDetails)
                        .setCheckoutFilter(checkoutFilter)
                        .setTransactionDetails(transactionDetails)
                        .build().prepareJSON()
                payUPaymentParams.additionalParams?.put(
                    "get_checkout_details_var1",
                    input,
                )
            }
            PaymentType.WALLET -> { // For Ola Money
                // The cast fails for an option that is not a WalletOption. The option's phone
                // overwrites payuBizparams.phone for this request and later ones, and the JSON
                // below is built from the updated params.
                val phoneNumber = (paymentOption as WalletOption).phoneNumber
                payuBizparams.phone = phoneNumber
                payUPaymentParams.additionalParams?.put(
                    "get_eligible_payment_options",
                    with(payuBizparams) {
                        JSONObject().apply {
                            put("amount", amount)
                            put("txnid", txnId)
                            // The trim removes spaces and control characters at both ends, e.g. "
                            // 12345\n" becomes "12345". toString turns a null phone into the text
                            // "null".
                            put("mobile_number", phone.toString().trim { it <= ' ' })
                            put("first_name", firstName)
                            put("bankCode", "OLAM")
                            put("email", "")
                            put("last_name", "")
                        }
                    }.toString(),
                )
            }
            else -> {}
        }
        // activity is set before the hash is requested, so the verifier already has it when it
        // runs.
        val eligibilityVerifier = EligibilityVerifier(paymentOption, this, input, verifyServiceListener).apply {
            activity = context
        }
        baseTransactionListener?.generateHash(
            HashParamsFactory(payUPaymentParams).generateParams(eligibilityVerifier.command),
            eligibilityVerifier,
        )
    }

    /**
     * MCP Screen/Offer Validation API
     */
    override fun validateOfferDetails(
        category: String,
        cardNumber: String?,
        paymentCode: String?,
        cardToken: String?,
        validateOfferListener: OnValidateOfferListener?,
    ) {
        // Without a non-empty userToken this returns, with no request and no callback.
        payUPaymentParams.userToken?.takeIf { it.isNotEmpty() }
            ?: return

        // The offer fields are written into the shared payuBizparams before the handler is built.
        // Earlier values of these fields are replaced for every later request too.
        payuBizparams.run {
            offerKey = InternalConfig.offerInfo?.offerKey
            this.category = category
            this.cardNumber = cardNumber
            this.paymentCode = paymentCode
            this.cardToken = cardToken
        }

        loadWithHash(
            ValidateOfferHandler(payuBizparams, payUPaymentParams, validateOfferListener),
        )
    }

    override fun fetchQuickPay(quickPayEnum: GlobalVaultAPIsCommand, requestParams: HashMap<String,String>, onGVQuickPayListener: OnGVQuickPayListener) {
        // The send, resend and verify OTP calls run directly with no merchant hash. Only the vault
        // list goes through a loadWithHash overload. Any other command value is ignored.
        Log.d(TAG, "fetchQuickPay function call enum ${quickPayEnum.name}")
        when (quickPayEnum) {
            GlobalVaultAPIsCommand.SEND_OTP -> {
                GlobalVaultSendOtp(payuBizparams, payUPaymentParams, requestParams, onGVQuickPayListener).execute()
            }
            GlobalVaultAPIsCommand.RESEND_OTP -> {
                GlobalVaultResendOtp(payuBizparams, payUPaymentParams, requestParams, onGVQuickPayListener).execute()
            }
            GlobalVaultAPIsCommand.VERIFY_OTP -> {
                GlobalVaultVerifyOtp(payuBizparams, payUPaymentParams, requestParams, onGVQuickPayListener).execute()
            }
            GlobalVaultAPIsCommand.GLOBAL_VAULT_LIST -> {
                loadWithHash(QuickPayHandler(payuBizparams, payUPaymentParams, requestParams, onGVQuickPayListener))
            }
            else -> {}
        }
    }

    /**
     * Fetch Payment Options for SDK UI
     */
    override fun fetchPaymentOptions(onFetchPaymentOptionsListener: OnFetchPaymentOptionsListener) {
        // Static builder state is set up before the request: the Sodexo source id taken from
        // additionalParams, and the shared params object.
        PaymentModeBuilder.sodexoNumber = PaymentModeBuilder.getSodexoSourceId(payUPaymentParams.additionalParams)
        PaymentModeBuilder.paymentParams = payuBizparams
        loadWithHash(
            PaymentOptionsFetcher(payuBizparams, onFetchPaymentOptionsListener, this),
        )
    }

    override fun getEnforcedState(): PaymentState? {
        // Returns null when no enforce list is configured. Otherwise both resolvers are
        // dereferenced with !!, so EnforceListHolder must create them for any non-empty list.
        val enforcePaymentList = payUCheckoutProConfig.enforcePaymentList
        var state: PaymentState? = null
        val enforceListHolder = if (!enforcePaymentList.isNullOrEmpty()) {
            EnforceListHolder(payUCheckoutProConfig.enforcePaymentList)
        } else {
            null
        }
        if (enforceListHolder != null) {
            // Chain the two handlers and end the chain after the second one
            val stateHandler = enforceListHolder.nbStateResolver!!
            stateHandler.parentState = enforceListHolder.upiStateResolver
            enforceListHolder.upiStateResolver!!.parentState = null
            state = stateHandler.getPaymentState()
        }
        return state
    }

    override fun getPaymentState(paymentModel: PaymentModel): PaymentFlowState? {

        // Decides which screen follows the chosen option. If the model already has a state,
        // Default is returned, so a second pass goes straight to payment. Without a state, cards
        // become MCP when lookup details exist, the scheme is supported and conversions are
        // offered, and Default otherwise. EMI uses its category. OLAM wallets fall back to Default
        // when OlaMoney cannot be loaded. Every other case uses the option's category, or null
        // when it has none.
        val paymentOption: PaymentOption? = paymentModel.paymentOption
        val paymentFlowState: PaymentFlowState? = paymentModel.paymentFlowState

        val state: String? = paymentFlowState?.paymentState?.name
        if (state.isNullOrEmpty()) {
            when (paymentOption?.paymentType) {
                PaymentType.CARD -> {
                    if (PaymentModeBuilder.lookupDetails != null &&
                        (
                            PaymentHelper.matchesCardScheme(
                                PaymentModeBuilder.lookupDetails?.supportedCardSchemes,
                                paymentOption?.cardBinInfo,
                            ) == true
                        ) &&
                        !PaymentModeBuilder.lookupDetails?.mcpConversionBeans.isNullOrEmpty()
                    ) {
                        // One option is built per conversion bean, each a copy of the chosen card
                        // with that bean's lookupId, offerAmount and offerCurrency. For example,
                        // two beans give a paymentOptionList with two entries.
                        var list: ArrayList<PaymentOption>? = null
                        val mcpList: ArrayList<McpConversionBean>? = PaymentModeBuilder.lookupDetails?.mcpConversionBeans
                        if (mcpList.isNullOrEmpty().not()) {
                            list = ArrayList<PaymentOption>()
                            for (mcpConversionBean: McpConversionBean in mcpList!!) {
                                // Saved cards are rebuilt as a new SavedCardOption, and the
                                // cardToken is copied over after the conversion.
                                if (paymentOption is SavedCardOption) {
                                    val fullCardOption: CardOption = PaymentHelper.applyMcpConversion(
                                        SavedCardOption(),
                                        paymentOption as CardOption,
                                        mcpConversionBean.lookupId,
                                        mcpConversionBean.offerAmount,
                                        mcpConversionBean.offerCurrency,
                                    )
                                    (fullCardOption as SavedCardOption).cardToken = paymentOption.cardToken
                                    list.add(fullCardOption)
                                } else if (paymentOption is CardOption) {
                                    list.add(
                                        PaymentHelper.applyMcpConversion(
                                            CardOption(),
                                            paymentOption,
                                            mcpConversionBean.lookupId,
                                            mcpConversionBean.offerAmount,
                                            mcpConversionBean.offerCurrency,
                                        ),
                                    )
                                }
                            }
                        }
                        paymentModel.paymentOptionList = list
                        return PaymentFlowState().apply {
                            this.paymentState = PaymentState.MCP
                        }
                    } else {
                        return PaymentFlowState().apply {
                            this.paymentState = PaymentState.Default
                        }
                    }
                }
                PaymentType.EMI -> {
                    val emiOption = paymentOption as EMIOption
                    paymentModel.paymentOptionList =
                        PaymentHelper.getEmiOptionList(emiOption)
                    // PaymentState.valueOf throws IllegalArgumentException if the category is not
                    // the name of an enum constant. A null category returns null without reaching
                    // the shared fallback below.
                    emiOption.category?.let {
                        return PaymentFlowState().apply {
                            this.paymentState = PaymentState.valueOf(it)
                        }
                    }
                    return null
                }
                PaymentType.WALLET -> {
                    // This is an unchecked cast, so otherParams must be a non-null map here. A
                    // null bankCode becomes the text "null" and does not match "OLAM".
                    val otherParams = paymentOption?.otherParams as HashMap<String, Any>
                    if (otherParams["bankCode"].toString() == "OLAM") {
                        try {
                            PaymentHelper::class.java.classLoader?.loadClass(
                                "com.payu.olamoney.OlaMoney",
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                            return PaymentFlowState().apply {
                                this.paymentState = PaymentState.Default
                            }
                        }
                    }
                }
                else -> {}
            }
            // Wallets that did not return above land here, together with every type that has no
            // branch. Their category names the state, and the same valueOf rule applies.
            paymentOption?.category?.let {
                return PaymentFlowState().apply {
                    this.paymentState = PaymentState.valueOf(it)
                }
            }
            return null
        } else {
            // Any state already on the model maps to Default, which updatePaymentState treats as
            // "pay now".
            return PaymentFlowState().apply {
                this.paymentState = PaymentState.Default
            }
        }
    }

    fun fetchCheckoutDetails(
        response: PayuResponse,
        onFetchPaymentOptionsListener: OnFetchPaymentOptionsListener,
    ) {
        // Asks for the full checkout details for the order, with every usecase flag on. The JSON
        // is stored under get_checkout_details_var1, the same key verifyEligibilityAPI writes, so
        // whichever call ran last leaves its value there. It is also handed to the fetcher
        // together with the earlier payment-options response.
        val usecase = Usecase.Builder()
            .setCheckCustomerEligibility(true)
            .shouldCheckDownStatus(true)
            .shouldGetAdditionalCharges(true)
            .shouldGetExtendedPaymentDetails(true)
            .shouldGetTaxSpecification(true)
            .shouldGetMerchantDetails(true)
            .shouldGetPaymentDetailsWithExtraFields(true)
            .shouldGetSdkDetails(true)
            .build()

        val transactionDetails =
            GetTransactionDetails.Builder()
                .setAmount(payuBizparams.amount.toDouble())
                .build()

        val customerDetails =
            CustomerDetails.Builder()
                .setMobile(payUPaymentParams.phone)
                .build()
        val getCheckoutDetailsRequestJson =
            GetCheckoutDetailsRequest.Builder()
                .setUsecase(usecase)
                .setCustomerDetails(customerDetails)
                .setTransactionDetails(transactionDetails)
                .build()
                .prepareJSON()
        payUPaymentParams.additionalParams?.put(
            "get_checkout_details_var1",
            getCheckoutDetailsRequestJson,
        )
        loadWithHash(
            CheckoutDetailsFetcher(
                response,
                this,
                payuBizparams,
                getCheckoutDetailsRequestJson,
                onFetchPaymentOptionsListener,
            ),
        )
    }

    override fun fetchConfig() {
        // Config uses the same stored-or-generated hash path as the other screen handlers.
        loadWithHash(
            SdkConfigHandler(payuBizparams, this),
        )
    }

    override fun fetchIFSCDetails(ifscCode: String, onIFSCDetailsListener: OnIFSCDetailsListener) {
        val ifscLookupHandler = IfscLookupHandler(ifscCode, onIFSCDetailsListener)
        // Progress is shown before the task starts. If starting the task throws, the handler is
        // given the exception message, or "" when there is none. No merchant hash is involved.
        onIFSCDetailsListener.showProgressDialog(true)
        try {
            FetchIFSCDetailsTask(ifscLookupHandler).execute(ifscCode)
        } catch (e: Exception) {
            ifscLookupHandler.notifyError(e.message ?: "")
        }
    }

    override fun fetchAdsInformation(onFetchAdsInformationListener: OnFetchAdsInformationListener?) {
        // Does nothing when ads are disabled; otherwise the handler runs with no merchant hash.
        if (InternalConfig.isAdsEnabled) {
            AdsInformationHandler(payuBizparams, payUPaymentParams, onFetchAdsInformationListener).execute()
        }
    }

    override fun fetchOfferDetails(onFetchOffersDetailsListener: OnFetchOffersDetailsListener) {
        // With no user token, nothing is requested and the listener is never called.
        val isNoUserToken = payUPaymentParams.userToken.isNullOrEmpty()
        if (isNoUserToken) {
            return
        }
        loadWithHash(OfferDetailsFetcher(payuBizparams, payUPaymentParams, onFetchOffersDetailsListener))
    }

    @Synchronized
    fun showQuickOption(onFetchPaymentOptionsListener: OnFetchPaymentOptionsListener) {
        onFetchPaymentOptionsListener.onQuickOptionsFetched(PaymentModeBuilder.lastPaymentModes, false)
        onFetchPaymentOptionsListener.onMoreOptionsFetched(PaymentModeBuilder.paymentModes)
        onFetchPaymentOptionsListener.showProgressDialog(false)
    }

    override fun updateAdsPayUId(adsPayuIdDetailsModel: AdsPayuIdDetailsModel) {
        // Environment 0 when PaymentModeBuilder.isEnabled is true (set from isProduction at
        // construction), otherwise 2. The request carries only the merchant key and no hash, and
        // its result is not used here.
        val payuConfig: PayuConfig = PayuConfig()
        if (PaymentModeBuilder.isEnabled) {
            payuConfig.environment = 0
        } else {
            payuConfig.environment = 2
        }
        V2ApiTask(
            payuBizparams.key,
            payuConfig,
        ).updateAdsPayUId(
            AdsPayUIdApiRequest.Builder()
                .setPayUID(adsPayuIdDetailsModel.payuId)
                .setRequestId(adsPayuIdDetailsModel.requestID)
                .setSource(adsPayuIdDetailsModel.source).build(),
        )
    }

    override fun saveAdsImpression(requestId: String) {
        // Same environment choice as updateAdsPayUId. Records a "click" event for the given
        // requestId.
        val payuConfig: PayuConfig = PayuConfig()
        if (PaymentModeBuilder.isEnabled) {
            payuConfig.environment = 0
        } else {
            payuConfig.environment = 2
        }
        V2ApiTask(
            payuBizparams.key,
            payuConfig,
        ).postAdsImpressionEvent(
            AdsImpressionApiRequest.Builder()
                .setEvent("click")
                .setRequestId(requestId).build(),
        )
    }

    override fun connectListener(
        context: Activity,
        baseTransactionListener: BaseTransactionListener?,
        v2BaseTransactionListener: V2BaseTransactionListener?,
    ) {
        // Must run before any hash-based request. It also replaces context, which later image
        // loading and payment fragments use.
        this.baseTransactionListener = baseTransactionListener
        this.v2BaseTransactionListener = v2BaseTransactionListener
        this.context = context
    }

    /**
     * Saved Options Methods
     */
    override fun deleteSavedOption(
        paymentOption: PaymentOption,
        onDeleteSavedOptionListener: OnDeleteSavedOptionListener,
    ) {
        // Only saved cards can be deleted. The token is placed in the shared params for the
        // handler. Other types are ignored with no callback, and a CARD option that is not a
        // SavedCardOption fails the cast.
        when (paymentOption.paymentType) {
            PaymentType.CARD -> {
                val cardOption = paymentOption as SavedCardOption
                payuBizparams.cardToken = cardOption.cardToken
                loadWithHash(
                    DeleteCardHandler(payuBizparams, onDeleteSavedOptionListener),
                )
            }
            else -> {}
        }
    }

    override fun getCardBinInfo(cardBin: String, onCardBinInfoListener: OnCardBinInfoListener) {
        // BINs made of 6375 and at least one more digit are answered here as SODEXO, with no
        // request. For example "637512" matches, while "6375" alone does not because + needs a
        // digit, and "63751A" does not because matches needs the whole string. Charge, GST and
        // bank-down status come from the cached payment-options response; with no cache, charge
        // and GST are left unset.
        if (Regex("^6375[\\d]+").matches(cardBin)) {
            val cardBinInfo = CardBinInfo()
            cardBinInfo.cardScheme = CardScheme.SODEXO
            PaymentModeBuilder.payuResponse?.mealCard?.let {
                cardBinInfo.additionalCharge = PaymentHelper.getMealCardCharge("SODEXO", it)
            }
            PaymentModeBuilder.payuResponse?.taxSpecification?.mealCardTaxValue
                ?.toDoubleOrNull()?.let {
                    cardBinInfo.gst = it
                }
            cardBinInfo.isBankDown = PaymentModeBuilder.isMealCardBankDown(PaymentModeBuilder.payuResponse)
            onCardBinInfoListener.onCardBinInfo(cardBinInfo)
        } else {
            // All other BINs go to the network. var1 is set to "1", lookup state is cleared
            // because a new card makes it out of date, and the BIN is placed on the shared params.
            payUPaymentParams.additionalParams?.put("var1", "1")
            resetMcpFlags()
            payuBizparams.setCardBin(cardBin)
            loadWithHash(
                CardBinInfoFetcher(
                    context.applicationContext,
                    payuBizparams,
                    onCardBinInfoListener,
                    payUPaymentParams.payUSIParams != null,
                ),
            )
        }
    }

    /**
     * EMI Methods
     */
    override fun emiDetails(emiDetailsListener: OnEmiDetailsListener?) {
        // There are three cases. With a cached result, it answers at once, or not at all if
        // emiOptions is null. With a request in flight, it shows progress and replaces the
        // listener the running task will report to. Otherwise it starts a new request.
        if (isEligibleBinsApiResponseReceived) {
            PaymentModeBuilder.emiOptions?.let {
                emiDetailsListener?.emiDetailsReceived(it)
            }
        } else if (isEmiDetailsApiInProgress) {
            emiDetailsListener?.showProgressDialog(true)
            emiDetailsTask?.emiListener = emiDetailsListener
        } else if (!isEligibleBinsApiResponseReceived) {
            emiDetailsTask = EmiBinsHandler(payuBizparams, emiDetailsListener, this)
            emiDetailsTask?.let {
                loadWithHash(it)
            }
        }
    }

    override fun reset() {
        // Clears this layer's EMI flags, the static PaymentModeBuilder caches, the offer info and
        // the MCP state. isEnabled goes back to true whatever isProduction was, so ads requests
        // use environment 0 until a new layer is constructed.
        isEligibleBinsApiResponseReceived = false
        isEmiDetailsApiInProgress = false
        PaymentModeBuilder.lastPaymentModes = null
        PaymentModeBuilder.paymentModes = null
        PaymentModeBuilder.payuResponse = null
        PaymentModeBuilder.sodexoNumber = null
        PaymentModeBuilder.cachedFlag = false
        PaymentModeBuilder.cachedIndex = -1
        PaymentModeBuilder.emiOptions = null
        PaymentModeBuilder.cachedMap = HashMap()
        PaymentModeBuilder.cachedList = null
        PaymentModeBuilder.cachedOptions = null
        PaymentModeBuilder.cachedDetails = null
        PaymentModeBuilder.isEnabled = true
        PaymentModeBuilder.payuResponse = null
        PaymentModeBuilder.isStandingInstruction = false
        PaymentModeBuilder.cachedResponse = null
        PaymentModeBuilder.sodexoNumber = null
        PaymentModeBuilder.isStandingInstruction = false
        InternalConfig.offerInfo = null
        resetMcpFlags()
    }

    // --------------------------------------------------
    // ClosedLoopWallet and Sodexo Methods
    // --------------------------------------------------
    override fun getBalanceForClosedLoopWallet(
        walletIdentifier: String,
        mobile: String,
        ibiboCode: String,
        onFetchPaymentOptionsListener: OnFetchPaymentOptionsListener,
    ) {
        // The request body goes under check_balance_var1. The Sodexo check writes the same key, so
        // the later call's value replaces the earlier one. The body is also passed to the handler.
        val checkBalanceParams = JSONObject().apply {
            put("walletIdentifier", walletIdentifier)
            put("mobile", mobile)
            put("ibibo_code", ibiboCode)
        }.toString()
        payUPaymentParams.additionalParams?.put(
            "check_balance_var1",
            checkBalanceParams,
        )

        // Only the first CLOSED_LOOP_WALLET mode is updated. Its first option must be a
        // SodexoCardOption; with none the loop stops. The option list is replaced by
        // that single option. fetchedStatus is 1 only when a balance came back, otherwise 0.
        val callback: (PayuResponse?) -> Unit = { response ->
            PaymentModeBuilder.lastPaymentModes?.let {
                for ((respIndex, paymentMode) in it.withIndex()) {
                    if (paymentMode.type == PaymentType.CLOSED_LOOP_WALLET) {
                        val sodexoCardOption = paymentMode.optionDetail?.firstOrNull() as? SodexoCardOption ?: break
                        sodexoCardOption.fetchedStatus = 0
                        if (response?.sodexoCardInfo?.cardBalance != null) {
                            sodexoCardOption.balance = response.sodexoCardInfo.cardBalance
                            sodexoCardOption.fetchedStatus = 1
                        }
                        val optionList: ArrayList<PaymentOption> = ArrayList()
                        optionList.add(sodexoCardOption)
                        paymentMode.optionDetail = optionList
                        it[respIndex] = paymentMode
                        // The listener receives the whole updated quick-options list, not only the
                        // wallet entry.
                        onFetchPaymentOptionsListener.onQuickOptionsFetched(PaymentModeBuilder.lastPaymentModes, false)
                        break
                    }
                }
            }
        }

        loadWithHash(
            BalanceCheckHandler(payuBizparams, onFetchPaymentOptionsListener, callback, checkBalanceParams,
            this),
        )
    }

    override fun getBalanceFromSodexo(onFetchPaymentOptionsListener: OnFetchPaymentOptionsListener) {
        val sodexoParams = JSONObject().apply {
            // SodexoSourceId is read through toString, so a missing key gives the text "null"
            // instead of an error. checkBalanceForSodexoApiObject checks the key before calling
            // this.
            payUPaymentParams.additionalParams?.get("SodexoSourceId").toString().let {
                put("sodexoSourceId", it)
            }
        }.toString()
        payUPaymentParams.additionalParams?.put("check_balance_var1", sodexoParams)
        // The callback replaces the first SODEXO mode with one rebuilt from the response, which
        // may be null, and then republishes the quick list. Later SODEXO modes and all other modes
        // are left as they were. If lastPaymentModes is null, nothing happens.
        val callback: (PayuResponse?) -> Unit = { response ->
            PaymentModeBuilder.lastPaymentModes?.let {
                for ((i, paymentMode) in it.withIndex()) {
                    if (paymentMode.type == PaymentType.SODEXO) {
                        it[i] = PaymentModeBuilder.createSodexoMode(response)
                        onFetchPaymentOptionsListener.onQuickOptionsFetched(PaymentModeBuilder.lastPaymentModes, false)
                        break
                    }
                }
            }
        }

        loadWithHash(
            BalanceCheckHandler(payuBizparams, onFetchPaymentOptionsListener, callback, sodexoParams,
            this),
        )
    }

    /**
     * Utility functions for async task
     */
    fun loadWithHash(command: PaymentScreenHandler) {
        // If additionalParams holds a String under the handler's screen name, showScreen receives
        // it at once and no hash request is made. A missing key, an empty map or a non-String
        // value sends generateHash, with the handler passed along to receive the result.
        val screenName = command.getScreenName()
        val additionalParams = payUPaymentParams.additionalParams
        val input =
            if (additionalParams.isNullOrEmpty() ||
                !additionalParams.containsKey(screenName)
            ) {
                null
            } else {
                additionalParams[screenName] as? String
            }
        if (input == null) {
            baseTransactionListener?.generateHash(
                HashParamsFactory(payUPaymentParams).generateParams(command.getScreenName()),
                command,
            )
        } else {
            command.showScreen(input)
        }
    }

    /**
     * Signed requests: the task asks for its signature while it runs, handing its signing string to
     * PaymentHelper.hashParamsFactory; the merchant then hashes that string under the task's event
     * name, and the reply reaches the task's onHashGenerated.
     */
    fun loadWithHash(task: QuickPayBaseTask) {
        // Cleared first so a factory left over from an earlier task is not reused. If none has
        // been set by the time execute returns, no hash is requested.
        PaymentHelper.hashParamsFactory = null
        task.execute()
        PaymentHelper.hashParamsFactory?.generateParams(task.getEventName())?.let {
            baseTransactionListener?.generateHash(it, task)
        }
    }

    fun loadWithHash(task: V2HashTask) {
        // prepareRequest must run first so that hashData reflects this request. A V2 hash is
        // requested only when the helper produces a hashString; otherwise the task is left without
        // one. This path needs v2BaseTransactionListener to be non-null.
        task.prepareRequest()
        if (PaymentHelper.v2HashHelper.getV2HashParams(task.hashData())["hashString"] != null) {
            v2BaseTransactionListener!!.generateV2Hash(
                PaymentHelper.v2HashHelper.getV2HashParams(task.hashData()),
                task,
            )
        }
    }

    companion object {
        @JvmStatic
        fun loadBitmapImage(
            imageData: ImageParam,
            apiLayer: PayUbizApiLayer,
            onFetchImageListener: OnFetchImageListener,
        ) {
            val imageURL = imageData.paymentOption.imageURL
            if (imageURL != null) {
                AssetManager.getInstance(apiLayer.context)
                    .getBitmapFromURL(imageURL,
                        imageData.paymentOption.imageUpdatedOn ?: 0L,
                        imageData.defaultDrawable,
                        object : BitmapCallback {
                            override fun onBitmapReceived(types: String, data: AssetImageDetails) {
                                // The result is posted to the main looper so that the listener can
                                // update views, which Android allows only on the main thread.
                                Handler(Looper.getMainLooper()).post {
                                    setImageInImageView(onFetchImageListener, data)
                                }
                            }
                        })
            }
        }

        private fun setImageInImageView(
            listener: OnFetchImageListener,
            imageData: AssetImageDetails,
        ) {
            // Same mapping as loadImageFromAssets: a null drawableType counts as Bitmap, and a
            // null image is passed on unchanged.
            val drawableType = when (imageData.drawableType ?: AssetDrawableType.Bitmap) {
                AssetDrawableType.PictureDrawable -> {
                    DrawableType.PictureDrawable
                }

                AssetDrawableType.Bitmap -> {
                    DrawableType.Bitmap
                }
            }
            val imageData = imageData.image
            listener.onImageGenerated(
                ImageDetails(
                    drawableType,
                    imageData,
                ),
            )
        }
    }
}
