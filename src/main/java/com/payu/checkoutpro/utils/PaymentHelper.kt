package com.payu.checkoutpro.utils

import android.content.Context
import com.payu.base.models.CardBinInfo
import com.payu.base.models.CardOption
import com.payu.base.models.CardScheme
import com.payu.base.models.CardType
import com.payu.base.models.EMIOption
import com.payu.base.models.PayUBillingCycle
import com.payu.base.models.PayUPaymentParams
import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.base.models.PayuBillingLimit
import com.payu.base.models.PayuBillingRule
import com.payu.checkoutpro.factory.HashParamsFactory
import com.payu.india.Model.EligibleEmiBins
import com.payu.india.Model.PaymentDetails
import com.payu.india.Model.PayuResponse
import com.payu.paymentparamhelper.PaymentParams
import com.payu.paymentparamhelper.siparams.enums.BillingCycle
import com.payu.paymentparamhelper.siparams.enums.BillingLimit
import com.payu.paymentparamhelper.siparams.enums.BillingRule
import java.util.Locale

/**
 * Helpers shared by the layer, the handlers and PaymentModeBuilder: parameter mapping, lookups in
 * the payment options answer, enforce-list checks and small conversions.
 */
object PaymentHelper {

    var hashParamsFactory: HashParamsFactory? = null

    /**
     * Signed (V2) requests: hashData is either a map of hash fields, or the text to sign.
     */
    object v2HashHelper {
        /**
         * A map's keys and values are copied through toString, and null values stay null, so
         * mapOf("a" to 1) gives {"a": "1"}. Any other value becomes the single hashString entry.
         */
        fun getV2HashParams(data: Any): HashMap<String, String?> {
            val map = HashMap<String, String?>()
            if (data is Map<*, *>) {
                data.forEach { (k, v) -> map[k.toString()] = v?.toString() }
            } else {
                map["hashString"] = data.toString()
            }
            return map
        }
    }

    /**
     * Copies field by field with no defaults, so null fields stay null. The SodexoSourceId and
     * walletUrn values come from additionalParams as text.
     */
    fun buildPaymentParams(payUPaymentParams: PayUPaymentParams, context: Context): PaymentParams {
        val params = PaymentParams()
        params.key = payUPaymentParams.key
        params.amount = payUPaymentParams.amount
        params.txnId = payUPaymentParams.transactionId
        params.productInfo = payUPaymentParams.productInfo
        params.firstName = payUPaymentParams.firstName
        params.email = payUPaymentParams.email
        params.surl = payUPaymentParams.surl
        params.furl = payUPaymentParams.furl
        params.phone = payUPaymentParams.phone
        params.userCredentials = payUPaymentParams.userCredential
        params.userToken = payUPaymentParams.userToken
        params.splitPaymentDetails = payUPaymentParams.splitPaymentDetails
        params.category = payUPaymentParams.category
        params.sodexoSourceId = payUPaymentParams.additionalParams?.get("SodexoSourceId")?.toString()
        params.walletUrn = payUPaymentParams.additionalParams?.get("walletUrn")?.toString()
        return params
    }

    /**
     * Example: "ab@upi" passes. "ab@9x" fails because the handle must start with a letter and be 2
     * to 65 characters long. The part before @ allows 2 to 256 letters, digits, dots, hyphens or
     * underscores.
     */
    fun isValidVpa(vpa: String?): Boolean =
        vpa != null && Regex("^[A-Za-z0-9.\\-_]{2,256}@[A-Za-z][A-Za-z0-9]{1,64}$").matches(vpa)

    fun getOtherParam(key: String, otherParams: HashMap<*, *>?): Any? = otherParams?.get(key)

    fun getValue(key: String, otherParams: HashMap<String, Any?>?): Any? = otherParams?.get(key)

    fun getStringFromMap(key: String, map: HashMap<String, Any>?): String? = map?.get(key) as? String

    /**
     * Tri-state: null when the card's scheme is unknown or the list is null; otherwise whether any
     * listed name equals the scheme's enum name ignoring case, so "amex" matches AMEX.
     */
    fun matchesCardScheme(supportedSchemes: List<String>?, cardBinInfo: CardBinInfo?): Boolean? {
        val scheme = cardBinInfo?.cardScheme?.name ?: return null
        return supportedSchemes?.any { it.equals(scheme, ignoreCase = true) }
    }

    /**
     * Copies the card from source into target and marks it with the converted amount and currency.
     */
    fun applyMcpConversion(
        target: CardOption,
        source: CardOption,
        lookupId: String?,
        offerAmount: String?,
        offerCurrency: String?,
    ): CardOption {
        target.paymentType = source.paymentType
        target.bankName = source.bankName
        target.cardNumber = source.cardNumber
        target.nameOnCard = source.nameOnCard
        target.expiryMonth = source.expiryMonth
        target.expiryYear = source.expiryYear
        target.cvv = source.cvv
        target.cardAlias = source.cardAlias
        target.shouldSaveCard = source.shouldSaveCard
        target.cardBinInfo = source.cardBinInfo
        target.otherParams = source.otherParams
        target.additionalCharge = source.additionalCharge
        target.gst = source.gst
        // Returns target itself, changed in place. Missing offer values become empty strings,
        // never null.
        target.lookupId = lookupId ?: ""
        target.convertedAmount = offerAmount ?: ""
        target.convertedCurrency = offerCurrency ?: ""
        return target
    }

    fun getEmiOptionList(emiOption: EMIOption): ArrayList<PaymentOption>? = emiOption.optionList

    /**
     * The tenures to check for eligibility: those of the given bank, or of the bank the given
     * tenure belongs to.
     */
    fun createEmiOptions(emiOption: EMIOption): ArrayList<PaymentOption> {
        // A bank option carries its own tenures, so they come back as a new list the caller can
        // change without touching the option.
        emiOption.optionList?.let { return ArrayList(it) }
        // Otherwise it searches every EMI mode's banks for the one whose tenures contain this
        // option, compared with equals. When no bank holds it, the option alone is returned.
        val bank = PaymentModeBuilder.emiOptions?.flatMap { it.optionList.orEmpty() }
            ?.firstOrNull { it.optionList?.contains(emiOption) == true }
        return bank?.optionList?.let { ArrayList(it) } ?: arrayListOf(emiOption)
    }

    fun getMealCardCharge(bankCode: String, mealCardList: ArrayList<PaymentDetails>?): Double? =
        getAdditionalCharge(bankCode, mealCardList)

    /**
     * A null list, no matching entry, a null charge or a non-numeric charge all give null.
     */
    fun getAdditionalCharge(bankCode: String?, list: ArrayList<PaymentDetails>?): Double? =
        list?.firstOrNull { it.bankCode.equals(bankCode, ignoreCase = true) }?.additionalCharge?.toDoubleOrNull()

    /**
     * The charge of the card's scheme in the credit or debit card list, else of the list's first
     * entry.
     */
    fun getAdditionalCharge(cardBinInfo: CardBinInfo, payuResponse: PayuResponse?): Double? {
        // Debit cards read the debit list; every other type, a null type included, reads the
        // credit list, and getGst below splits the same way.
        val list = if (cardBinInfo.cardType == CardType.DC) payuResponse?.debitCard else payuResponse?.creditCard
        // Example: a DC card of scheme AMEX takes the debit entry whose bank code is "AMEX", or
        // else the first debit entry.
        val entry = list?.firstOrNull { it.bankCode.equals(cardBinInfo.cardScheme?.name, ignoreCase = true) } ?: list?.firstOrNull()
        return entry?.additionalCharge?.toDoubleOrNull()
    }

    fun getCardAdditionalCharge(cardBinInfo: CardBinInfo, payuResponse: PayuResponse?): Double? =
        getAdditionalCharge(cardBinInfo, payuResponse)

    fun getGst(cardBinInfo: CardBinInfo, payuResponse: PayuResponse?): Double? =
        if (cardBinInfo.cardType == CardType.DC) payuResponse?.taxSpecification?.dcTaxValue?.toDoubleOrNull()
        else payuResponse?.taxSpecification?.ccTaxValue?.toDoubleOrNull()

    /**
     * Unmatched non-empty text maps to UNKNOWN, and null or empty text maps to null, so "amex"
     * gives AMEX and "xyz" gives UNKNOWN.
     */
    fun getCardScheme(scheme: String?): CardScheme? =
        CardScheme.values().firstOrNull { it.name.equals(scheme, ignoreCase = true) }
            ?: if (scheme.isNullOrEmpty()) null else CardScheme.UNKNOWN

    /**
     * Upper-cases with the root locale so the match does not depend on the device language, so
     * "debit" gives DC and "prepaid" gives null.
     */
    fun getCardType(type: String?): CardType? = when (type?.uppercase(Locale.ROOT)) {
        "CC", "CREDITCARD", "CREDIT" -> CardType.CC
        "DC", "DEBITCARD", "DEBIT" -> CardType.DC
        else -> null
    }

    /** An issuing bank is down when the last payment options answer lists it among the down banks. */
    fun isBankDown(issuingBank: String?): Boolean =
        issuingBank != null && PaymentModeBuilder.payuResponse?.downIssuingBanks?.any { it.equals(issuingBank, ignoreCase = true) } == true

    fun isBankDownInList(bankCode: String?, list: ArrayList<PaymentDetails>?): Boolean =
        list?.firstOrNull { it.bankCode.equals(bankCode, ignoreCase = true) }?.isBankDown == true

    fun isBankCodeAvailable(bankCode: String?, list: ArrayList<PaymentDetails>?): Boolean =
        list?.any { it.bankCode.equals(bankCode, ignoreCase = true) } == true

    /**
     * Checks whether a class of this name loads through this object's class loader; any Exception
     * from the load gives false.
     */
    fun isClassAvailable(className: String): Boolean = try {
        PaymentHelper::class.java.classLoader?.loadClass(className)
        true
    } catch (e: Exception) {
        false
    }

    /**
     * Without an enforce list every mode is enabled. With one, a mode is enabled when an entry has
     * its payment_type and, where the entry names them, the same card_type and card_scheme.
     */
    fun isPaymentModeEnabled(features: HashMap<String, Any?>): Boolean {
        val enforceMaps = PaymentModeBuilder.enforceIbiboMaps
        if (enforceMaps.isNullOrEmpty()) return true
        // Example: an entry with payment_type "card" and card_type "CC|DC" enables features with
        // payment_type "card" and card_type "dc". The types match exactly, case included, and "dc"
        // equals one pipe-split part ignoring case. A feature the caller leaves out passes any
        // entry's filter.
        return enforceMaps.any { entry ->
            entry["payment_type"] == features["payment_type"]?.toString() &&
                listOf("card_type", "card_scheme").all { key ->
                    entry[key].isNullOrEmpty() || features[key] == null ||
                        entry[key]!!.split("|").any { it.trim().equals(features[key].toString(), ignoreCase = true) }
                }
        }
    }

    fun isPaymentModeAllowed(features: HashMap<String, Any>): Boolean =
        isPaymentModeEnabled(HashMap<String, Any?>(features))

    /**
     * The line under a payment mode: its first options by name, e.g. "HDFC Bank, ICICI Bank & more".
     * For UPI with intent apps found it names UPI apps.
     */
    fun getL1OptionSubText(context: Context?, paymentMode: PaymentMode, payuResponse: PayuResponse, hasUpiApps: Boolean): String? {
        if (paymentMode.type == PaymentType.UPI) return if (hasUpiApps) "UPI apps & UPI ID" else "UPI ID"
        // Empty names are dropped and repeats are kept once, in first-seen order, so options of
        // banks A, B, A give "A, B".
        val names = paymentMode.optionDetail?.map { it.bankName }?.filter { it.isNotEmpty() }?.distinct()
        if (names.isNullOrEmpty()) return null
        // Five names give the first three followed by " & more"; exactly three give no suffix.
        return names.take(3).joinToString(", ") + if (names.size > 3) " & more" else ""
    }

    fun getEligibleEmiBinsForBank(bankShortName: String?, eligibleEmiBins: ArrayList<EligibleEmiBins>?): EligibleEmiBins? =
        eligibleEmiBins?.firstOrNull { it.bankShortName.equals(bankShortName, ignoreCase = true) }

    /** Groups digits the Indian way: "150000" gives "1,50,000". */
    fun formatAmount(amount: String): String {
        // Non-numeric text, decimals included, is returned untouched; parsing first also drops
        // leading zeros, so "0150" gives "150".
        val digits = amount.toLongOrNull()?.toString() ?: return amount
        if (digits.length <= 3) return digits
        // Trace for "1500000": the head "1500" reversed is "0051", chunked and joined "00,51",
        // reversed back "15,00", then ",000" is added, giving "15,00,000".
        return digits.dropLast(3).reversed().chunked(2).joinToString(",").reversed() + "," + digits.takeLast(3)
    }

    /**
     * Each converter maps by enum name, so both enums must declare the same names; valueOf throws
     * IllegalArgumentException on a name the target enum lacks.
     */
    fun convertBillingCycle(cycle: PayUBillingCycle?): BillingCycle? = cycle?.let { BillingCycle.valueOf(it.name) }

    fun convertBillingLimit(limit: PayuBillingLimit?): BillingLimit? = limit?.let { BillingLimit.valueOf(it.name) }

    fun convertBillingRule(rule: PayuBillingRule?): BillingRule? = rule?.let { BillingRule.valueOf(it.name) }
}
