/*
 * Gathers stateless helpers used by the payment UI: offer and EMI eligibility checks, amount, date
 * and card-number formatting, per-scheme card and CVV rules, input validators, and storage of a
 * vault user token. Offer checks read InternalConfig.offerInfo on each call and cache it in the
 * private offerInfo field, so they reflect whatever offer is currently selected. The customNote
 * field is shared state: setCustomNote and isCustomeNoteCategoryNull write it and getCustomNote
 * reads it. Token storage goes through one encrypted preferences file, opened again on each call.
 */
package com.payu.ui.model.utils

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKeys
import com.payu.base.models.ApiResponse
import com.payu.base.models.BnplOption
import com.payu.base.models.CardScheme
import com.payu.base.models.CustomNote
import com.payu.base.models.EMIOption
import com.payu.base.models.EmiType
import com.payu.base.models.InternalConfig
import com.payu.base.models.OfferInfo
import com.payu.base.models.PayUBeneficiaryAccountType
import com.payu.base.models.PayUBillingCycle
import com.payu.base.models.PayUSIParams
import com.payu.base.models.PaymentFlowState
import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentModel
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentOptionOfferinfo
import com.payu.base.models.PaymentType
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern
import kotlin.text.Regex

object Utils {

    private const val TAG = "Utils"
    /**
     * Accepts only MM/yy with a month of 01 to 12, for example "07/29"; isValidExpiry checks this
     * before parsing, so the parse never sees a malformed string.
     */
    private var CARD_EXPIRE_REGEX: String = "^(0[1-9]|1[0-2])[/][0-9]{2}$"
    private const val VALIDATE_PAN_NUMBER_REGEX = "^[A-Za-z]{5}[0-9]{4}[A-Za-z]$"
    private const val VALIDATE_BAJAJ_CARD_REGEX = "^203040\\d{10}$"
    private const val AMEX_CARD_REGEX = "^3[47][\\d]+"
    private const val NAME_ON_CARD_REGEX = "^[a-zA-Z0-9. ]+$"
    private const val VALIDATE_IFSC_REGEX =  "^[A-Z0-9]{11}$"
    private const val VALIDATE_VPA_REGEX = "^[a-zA-Z0-9]+[a-zA-Z0-9-._]{1,118}[a-zA-Z0-9]+@[a-zA-Z0-9]+[a-zA-Z0-9-.]{1,118}[a-zA-Z0-9]+$"
    private const val NUMBER_REGEX = "[0-9]+"

    /**
     * Holds the most recent custom note, whether it came from setCustomNote or from the last
     * element scanned by isCustomeNoteCategoryNull.
     */
    private var customNote : String? = null
    /**
     * Cache of InternalConfig.offerInfo, refreshed at the start of each offer check rather than
     * read once.
     */
    private var offerInfo: OfferInfo? = null
    private const val VALIDATE_MOBILE_NUMBER_REGEX = "[6789][0-9]{9}?"

    /**
     * Exact, case-sensitive match of paymentParameter against each paymentCode; a null or empty
     * list gives false.
     */
    private fun isOfferAvaialbleinList(listMain:List<PaymentOptionOfferinfo>?, paymentParameter:String): Boolean {
        listMain?.forEach {
            if (paymentParameter == it.paymentCode) {
                return true
            }
        }
        return false
    }

    /**
     * MasterKeys.getOrCreate loads the AES256-GCM master key from the Android Keystore, creating
     * it on first use. Keys use deterministic AES256-SIV so the same key name can be looked up
     * again, and values use AES256-GCM. Every token method calls this, so all of them share the
     * "userTokenPref" file.
     */
    private fun getEncryptedSharedPreference(context: Context): SharedPreferences {
        val masterKeyAlias = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC)

        return EncryptedSharedPreferences.create(
            "userTokenPref",
            masterKeyAlias,
            context,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
    }

    /**
     * Returns true at the first entry that is an EMIOption with isEligible set; entries of other
     * PaymentOption types are skipped, and an empty list gives false.
     */
    internal fun isEligibleForEMI(emiTenureList: ArrayList<PaymentOption>): Boolean {
        if(emiTenureList.isNullOrEmpty()){
            return false
        }else{
            emiTenureList.forEach { paymentOption ->
                val emiOption = paymentOption as? EMIOption
                if(emiOption != null){
                    if(emiOption.isEligible) {
                        return true
                    }
                }
            }
            return false
        }
    }

    /**
     * Null input or an empty list gives null, but a non-empty list with no eligible EMIOption
     * gives an empty list. Callers therefore have to handle both cases.
     */
    internal fun getEligibleEmiTenuresList(emiTenureList: ArrayList<PaymentOption>?): ArrayList<PaymentOption>? {
       return if(emiTenureList.isNullOrEmpty()){
           null
       }else {
           val paymentOptionListEmi = ArrayList<PaymentOption>()
           emiTenureList.forEach { paymentOption ->
               val emiOption = paymentOption as? EMIOption
               if (emiOption != null){
                   if (emiOption.isEligible) {
                       paymentOptionListEmi.add(emiOption)
                   }
               }
           }
           paymentOptionListEmi
       }
    }

    /**
     * For NB, WALLET, UPI and BNPL the bank code is compared with each offer paymentCode ignoring
     * case. For EMI it is compared exactly against the codes nested inside each EMI offer entry.
     * Any other payment type, or no selected offer, returns false.
     */
    internal fun isOfferAvailable(bankCode: String, paymentType: PaymentType): Boolean {
        offerInfo  = InternalConfig.offerInfo
        when (paymentType) {
            PaymentType.NB, PaymentType.WALLET, PaymentType.UPI, PaymentType.BNPL -> {
                if (offerInfo?.paymentOptionOfferinfolist.isNullOrEmpty().not())
                    offerInfo!!.paymentOptionOfferinfolist?.forEach { paymentOptionOfferInfo ->
                        if (bankCode.lowercase() == paymentOptionOfferInfo.paymentCode.lowercase())
                            return true
                    }
            }
            PaymentType.EMI -> {
                if (offerInfo?.eMiOptionInOffersList.isNullOrEmpty().not())
                    offerInfo?.eMiOptionInOffersList?.forEach { emiinoffer ->
                        emiinoffer.paymentOptionOfferinfoArrayList?.forEach { paymentOptionOfferInfo ->
                            if (paymentOptionOfferInfo.paymentCode == bankCode)
                                return true
                        }
                    }
            }
            else -> {}
        }
        return false
    }

    /**
     * An offer counts as selected as soon as InternalConfig holds any OfferInfo, whatever its
     * contents.
     */
    internal fun isOfferSelected(): Boolean {
       return InternalConfig.offerInfo != null
    }

    /**
     * Gives 0.0 when no offer is selected or the offer has no discount; otherwise it returns the
     * offer's discount value unchanged.
     */
    internal fun getOfferDiscountAmount(): Double {
        offerInfo = InternalConfig.offerInfo
       return if(isOfferSelected() && offerInfo?.discountDetailsofOffers?.discount != null){
           offerInfo?.discountDetailsofOffers?.discount ?: 0.0
       }else{
           0.0
       }
    }

    /**
     * Checks the bank first, then the card network. The network list is consulted only if the bank
     * matched or no bank list exists, and its result then replaces the bank result. Trace: no bank
     * list, networks ["VISA"], scheme "VISA" gives true; banks ["HDFC"] with bank "SBI" gives
     * false without looking at networks. With both lists empty the result is false.
     */
    internal fun isOfferAvailableForCards(
        bankCode: String,
        scheme: String
    ): Boolean {
        offerInfo = InternalConfig.offerInfo
        var isOfferAvailable = false
        val banksListForCards =  offerInfo?.banksListForCards
        isOfferAvailable = isOfferAvaialbleinList(banksListForCards,bankCode)
        val networkListForCards = offerInfo?.networkListForCards
        if((isOfferAvailable || banksListForCards.isNullOrEmpty()) && networkListForCards.isNullOrEmpty().not()){
            isOfferAvailable = isOfferAvaialbleinList(networkListForCards,scheme)
        }
       return isOfferAvailable
    }

    /**
     * An NB payment counts as eNACH only when the current payment params carry SI params; a null
     * type or any other type gives false.
     */
    internal fun isEnachPayment(paymentType: PaymentType?): Boolean {
        paymentType ?: return false
        if(paymentType == PaymentType.NB){
            return SdkUiInitializer.apiLayer?.payUPaymentParams?.payUSIParams !=  null
        }else{
            return false
        }
    }

    internal fun setCustomNote(customNoteMsg:String?){
        customNote = customNoteMsg
    }

    internal fun getCustomNote() = customNote

    /**
     * A null type or an empty list gives null, while a null list gives an empty string. Each
     * element whose category list contains the type overwrites the text, so the last match wins;
     * with no match the result is "".
     */
    internal fun getCustomeNoteDetails(paymentType: PaymentType?, customeNoteDetails: ArrayList<CustomNote>?): String? {
        if (paymentType == null || customeNoteDetails?.isEmpty() == true) {
            return null
        }
        var customNoteText: String? = ""
        customeNoteDetails?.forEach { customNoteElement ->
            if (customNoteElement.custom_note_category != null) {
                if (customNoteElement.custom_note_category?.contains(paymentType) == true) {
                    customNoteText = customNoteElement.custom_note
                }
            }
        }
        return customNoteText
    }

    /**
     * Returns true if any element has a null or empty category. As a side effect, each element's
     * note is written to customNote, so the last element's note remains there afterwards.
     */
    internal fun isCustomeNoteCategoryNull(customeNoteDetails: ArrayList<CustomNote>?): Boolean {
        var isCategoryNull = false
        customeNoteDetails?.forEach { customNoteElement ->
            if (customNoteElement.custom_note_category != null) {
                if (customNoteElement.custom_note_category?.isEmpty() == true) {
                    isCategoryNull = true
                }
            } else {
                isCategoryNull = true
            }
            customNote = customNoteElement.custom_note!!
        }
        return isCategoryNull
    }

     /**
      * Parses yyyy-MM-dd, then builds the day number with its ordinal suffix from
      * getDayOfMonthSuffix, followed by the month abbreviation and year in "MMM, yyyy" form. If
      * parsing fails with ParseException, the input string is returned unchanged.
      */
     fun convertYYYYMMDDTODDMMMYYYY(date: String?): String {
        return try {
            val sourceFormat = SimpleDateFormat("yyyy-MM-dd")
            val result = sourceFormat.parse(date!!)
            val simpleDateformat = SimpleDateFormat("MMM, yyyy", Locale.getDefault())
            val dayInString = SimpleDateFormat("dd").format(result)
            val dayint = Integer.parseInt(dayInString)
            val dayOfMonth = StringBuilder().append("$dayint").append(getDayOfMonthSuffix(dayint))
            dayOfMonth.toString() + " " + simpleDateformat.format(result)
        } catch (error: ParseException) {
            date!!
        }
    }

     /**
      * Reformats yyyy-MM-dd as dd/MM/yyyy; only a ParseException is caught, and then the input is
      * returned as is.
      */
     fun convertYYYYMMDDTODDMMYYYY(date: String?): String {
        return try {
            val sourceFormat = SimpleDateFormat("yyyy-MM-dd")
            val result = sourceFormat.parse(date!!)
            val simpleDateformat = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
            return simpleDateformat.format(result)
        } catch (error: ParseException) {
            date!!
        }
    }

    /**
     * Groups the integer part with commas in the Indian style: the last three digits, then pairs.
     * It walks the digits from the right into a reversed buffer and reverses the result at the
     * end. Trace: "1234567" collects "765", then ",4", "3", ",2", "1", and reverses that to
     * "12,34,567". The decimal part after the first dot is appended untouched.
     */
    internal fun formatAmount(amount: String?): String {
        if (amount.isNullOrEmpty())
            return ""
        var input = ""
        var afterDecimal = ""
        val result = StringBuilder()
        if (amount.contains(".")) {
            input = amount.split(".").toTypedArray()[0]
            afterDecimal = amount.split(".").toTypedArray()[1]
        }else{
            input = amount
        }
        var decimalArrayChar = input.toCharArray()
        var truncationCounter = 0
        var commaPresent = 0
        if (decimalArrayChar.isNotEmpty()) {
            // truncationCounter lets the first three digits through without commas; after that,
            // commaPresent alternates between 0 and 1 so that a comma goes before every second
            // digit.
            for (element in decimalArrayChar.size - 1 downTo 0) {
                if (truncationCounter < 3) {
                    result.append(decimalArrayChar[element])
                    truncationCounter++
                } else if (commaPresent < 2) {
                    if (commaPresent == 0) {
                        result.append(",")
                        result.append(decimalArrayChar[element])
                        commaPresent++
                    } else {
                        result.append(decimalArrayChar[element])
                        commaPresent = 0
                    }
                }
            }
        }
        return if(afterDecimal.isEmpty()) result.reverse().toString() else result.reverse().toString() + "." + afterDecimal
    }

    /**
     * Trace: 1234567.5 becomes "1234567.50" and then "12,34,567.50", which is inserted into the
     * rupee string resource.
     */
    internal fun getFormattedAmount(amount: Double?, context: Context): String {
        // The format method rounds the double-precision floating-point number
        val amountInString = String.format(Locale.ENGLISH, "%.2f", amount)
        val formattedAmount = formatAmount(amountInString)
        return context.getString(R.string.amount_with_rupee_symbol, formattedAmount)
    }

    /**
     * EMI picks its icon by EmiType, falling back to the generic EMI icon. Any payment type not
     * listed, including null, gets the net banking icon.
     */
    fun getDefaultDrawable(paymentType: PaymentType?, emiType: EmiType? = null): Int {
        return when (paymentType) {
            PaymentType.CARD -> {
                R.drawable.payu_cards_placeholder
            }
            PaymentType.UPI_INTENT, PaymentType.UPI -> {
                R.drawable.payu_upi
            }
            PaymentType.WALLET -> {
                R.drawable.payu_wallet
            }
            PaymentType.EMI -> {
                when (emiType) {
                    EmiType.CC -> {
                        R.drawable.payu_cc_emi
                    }
                    EmiType.DC -> {
                        R.drawable.payu_dc_emi
                    }
                    EmiType.CARD_LESS -> {
                        R.drawable.payu_cardless_emi
                    }
                    else -> {
                        R.drawable.payu_emi
                    }
                }
            }
            else -> {
                R.drawable.payu_netbanking
            }
        }
    }

    /**
     * Focus is requested first so that the input method has a focused view to attach to;
     * SHOW_IMPLICIT asks for the keyboard without forcing it.
     */
    fun displayKeyboard(view: View) {
        view.requestFocus()
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    /**
     * Hiding uses the view's window token, so the view has to be attached to a window for the call
     * to take effect.
     */
    fun hideKeyboard(view: View) {
        view.clearFocus()
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun getPaymentModel(paymentOption: PaymentOption, paymentFlowState: PaymentFlowState?) = PaymentModel().apply {
        this.paymentOption = paymentOption
        this.paymentFlowState = paymentFlowState
    }

    /**
     * Exact digit counts per scheme; VISA, Maestro variants and any unlisted or null scheme accept
     * 13 to 19 digits.
     */
    fun isValidCardLength(cardScheme: CardScheme?, length: Int): Boolean = when (cardScheme) {
        CardScheme.MAST -> length == 16
        CardScheme.VISA -> length in 13..19
        CardScheme.AMEX -> length == 15
        CardScheme.MAES, CardScheme.SMAE -> length in 13..19
        CardScheme.SODEXO -> length == 16
        CardScheme.RUPAY -> length == 16
        CardScheme.JCB -> length == 16
        CardScheme.DINR -> length == 14
        CardScheme.DISCOVER -> length == 16
        CardScheme.RUPAYCC -> length == 16
        else -> length in 13..19
    }

    /**
     * An unknown or null scheme accepts 3 or 4 digits and also 0, so a CVV can be left empty until
     * the scheme is known. AMEX needs exactly 4 and every other scheme 3.
     */
    fun isValidCvvLength(cardScheme: CardScheme?, length: Int): Boolean = when (cardScheme) {
        CardScheme.AMEX -> length == 4
        CardScheme.UNKNOWN, null -> length in 3..4 || length == 0
        else -> length == 3
    }

    /**
     * Maximum field length counts digits plus the grouping spaces that getFormattedString inserts.
     * For example 16 digits in groups of four need 3 spaces, AMEX 4-6-5 needs 2, and 14 Diners
     * digits grouped 4-4-4-2 need 3. The default allows 19 digits plus 4 spaces.
     */
    fun getCardInputMaxLength(cardScheme: CardScheme?): Int = when (cardScheme) {
        CardScheme.MAST -> 16 + 3
        CardScheme.AMEX -> 15 + 2
        CardScheme.DISCOVER -> 16 + 3
        CardScheme.RUPAY -> 16 + 3
        CardScheme.JCB -> 16 + 3
        CardScheme.DINR -> 14 + 3
        CardScheme.RUPAYCC -> 16 + 3
        else -> 19 + 4
    }

    /**
     * Missing entries come back as empty strings rather than null.
     */
    fun getGlobalVaultStoredUserToken(context: Context): Pair<String?, String?> {
        val sharedPref = getEncryptedSharedPreference(context)
        val userToken =  sharedPref.getString("userToken", "")
        val mobileNmber =  sharedPref.getString("mobileNumber", "")
        return Pair(userToken, mobileNmber)
    }

    /**
     * apply() writes asynchronously, so a read made right after this call returns the in-memory
     * values.
     */
    fun storeGlobalVaultUserToken(context: Context, userTokenGlobalVault: String, vaultVerifiedPhoneNumber: String) {
        val sharedPref = getEncryptedSharedPreference(context)
        val editor = sharedPref.edit()
        editor.putString("userToken", userTokenGlobalVault)
        editor.putString("mobileNumber", vaultVerifiedPhoneNumber)
        editor.apply()
    }

    /**
     * Clears the whole encrypted file, removing the mobile number as well as the token.
     */
    fun removeUserToken(context: Context) {
        getEncryptedSharedPreference(context).edit().clear().apply()
    }

    /**
     * RuPay credit and debit share one icon, as do both Maestro schemes; anything else gets the
     * card placeholder.
     */
    fun getCardIconId(cardScheme: CardScheme?): Int {
        return when (cardScheme) {
            CardScheme.MAST -> R.drawable.payu_master_card
            CardScheme.VISA -> R.drawable.payu_visa
            CardScheme.AMEX -> R.drawable.payu_amex
            CardScheme.MAES, CardScheme.SMAE -> R.drawable.payu_maestro
            CardScheme.RUPAY, CardScheme.RUPAYCC -> R.drawable.payu_rupay
            CardScheme.JCB -> R.drawable.payu_jcb
            CardScheme.DINR -> R.drawable.payu_dinersclub
            CardScheme.SODEXO -> R.drawable.payu_sodexo
            else -> R.drawable.payu_cards_placeholder
        }
    }

    /**
     * Needs a leading 34 or 37 followed only by digits, so a partial number such as "37" alone
     * does not match.
     */
    fun isAmexCard(cardNumber: String): Boolean =
        cardNumber.matches(Regex(AMEX_CARD_REGEX))

    /**
     * Only the SMAE scheme is treated as needing no CVV.
     */
    fun isCvvLessCard(cardScheme: CardScheme?): Boolean = cardScheme == CardScheme.SMAE

    /**
     * Unlike isValidCvvLength, this ignores the unknown case and gives 3 for everything except
     * AMEX.
     */
    fun getCvvInputLength(cardScheme: CardScheme?): Int
        = if(cardScheme == CardScheme.AMEX) {
           4
        } else{
          3
        }


    // Card Formatter
    fun getFormattedString(cardNumber: String?, cardScheme: CardScheme?): String? {
        // With no scheme the number is returned unformatted.
        if (cardScheme == null) return cardNumber

        return when (cardScheme) {
            // AMEX is split 4-6-rest, for example "378282246310005" becomes "3782 822463 10005".
            CardScheme.AMEX -> {
                "${cardNumber?.substring(0, 4)} ${cardNumber?.substring(4,10)} ${cardNumber?.substring(10)}"
            }
            else -> {
                // The lookahead adds a space after every four characters except at the end, so
                // "4111111111111111" becomes "4111 1111 1111 1111" with no trailing space.
                cardNumber?.replace("....(?!$)".toRegex(), "$0 ")
            }
        }
    }

    /**
     * SimpleDateFormat expands a two-digit year into a window around the current time. If parsing
     * fails, the string "00" is returned, not a four-digit year.
     */
    fun getExpiryYear(twoDigitYear: String): String {
        return try {
            val twoDigitYearFormat = SimpleDateFormat("yy", Locale.getDefault())
            val fourDigitYearFormat = SimpleDateFormat("yyyy", Locale.getDefault())
            val parsedYear = twoDigitYearFormat.parse(twoDigitYear)
            fourDigitYearFormat.format(parsedYear)
        } catch (e: ParseException) {
            "00"
        }
    }

    /**
     * 11, 12 and 13 take "th" before the last-digit rule applies, so 12 gives "th" but 22 gives
     * "nd".
     */
    fun getDayOfMonthSuffix(n: Int): String {
        if (n in 11..13) {
            return "th"
        }
        return when (n % 10) {
            1 -> "st"
            2 -> "nd"
            3 -> "rd"
            else -> "th"
        }
    }

    /**
     * Conversion truncates toward zero: 2500 ms gives "2".
     */
    fun getTimeDifferenceInSeconds(apiCalledTime: Long, currentTime: Long): String {

        val apiToStartDiff = currentTime - apiCalledTime
        return TimeUnit.MILLISECONDS.toSeconds(
            apiToStartDiff
        ).toString()

    }

    /**
     * Maps a cycle to the unit word used in text; any other cycle, or null, gives null.
     */
    fun convertBillingCycle(billingCycle: PayUBillingCycle?): String? {
        return when(billingCycle) {
            PayUBillingCycle.DAILY -> "day"
            PayUBillingCycle.WEEKLY -> "week"
            PayUBillingCycle.MONTHLY -> "month"
            PayUBillingCycle.YEARLY -> "year"
            else -> null
        }
    }

    /**
     * Any label other than the current-account text, including unexpected input, maps to SAVINGS.
     */
    fun getAccountType(accountType: String): PayUBeneficiaryAccountType {
        return when(accountType){
            "Savings account" -> PayUBeneficiaryAccountType.SAVINGS
            "Current account" -> PayUBeneficiaryAccountType.CURRENT
            else -> PayUBeneficiaryAccountType.SAVINGS
        }
    }

    /**
     * Keeps CARD modes in their original order; the result may be empty but is never null.
     */
    fun getCardPaymentOptionList(paymentModesList: ArrayList<PaymentMode>): ArrayList<PaymentMode> {
        val paymentOptionsList  = ArrayList<PaymentMode>()
        paymentModesList.forEach { paymentMode ->
            if(paymentMode.type == PaymentType.CARD){
               paymentOptionsList.add(paymentMode)
            }
        }
        return paymentOptionsList

    }

    /**
     * Same filter for SODEXO modes; despite the nullable return type, an empty list is returned
     * rather than null.
     */
    fun getSodexoPaymentOptionList(paymentModesList: ArrayList<PaymentMode>): ArrayList<PaymentMode>? {
        val paymentOptionsList  = ArrayList<PaymentMode>()
        paymentModesList.forEach { paymentMode ->
            if(paymentMode.type == PaymentType.SODEXO){
               paymentOptionsList.add(paymentMode)
            }
        }
        return paymentOptionsList
    }

    fun getSIParams(): PayUSIParams? {
        return SdkUiInitializer.apiLayer?.payUPaymentParams?.payUSIParams
    }

    /**
     * The cast is unchecked because of type erasure, so a value of the wrong type only fails
     * later, where the caller uses it as T. A missing key or a null value gives null.
     */
    internal fun <T> getValueFromPaymentOption(key: String, map: HashMap<String, Any?>?): T? {
        return if (map != null && map.containsKey(key) && map[key] != null) {
            map[key] as T
        } else null
    }

    /**
     * Matches the "bankCode" entry of each option's otherParams against the name, ignoring case;
     * options without a bank code are skipped.
     */
    fun isPaymentOptionAvailable(list: ArrayList<PaymentOption>, paymentOptionName: String): Boolean {
        list.forEach { paymentOption ->
            val bankCode = getValueFromPaymentOption<String>("bankCode", paymentOption.otherParams as HashMap<String, Any?>?)
            if (bankCode != null && bankCode.equals(paymentOptionName, ignoreCase = true)) {
                return true
            }
        }
        return false
    }

    /**
     * Scans the entire list even after a match; the result is true if any option has the type.
     */
    fun isPaymentTypeAvailable(
        list: ArrayList<PaymentOption>,
        paymentType: PaymentType
    ): Boolean {
        var isAvailable = false
        list.forEach {
            if (it.paymentType == paymentType){
                isAvailable = true
            }
        }

        return isAvailable
    }

    /**
     * Scans to the end, so the last UPI option in the list is returned.
     */
    fun getUpiCollectPaymentOption(list: ArrayList<PaymentOption>): PaymentOption? {
        var upiCollectPaymentOption: PaymentOption? = null
        list.forEach {
            if (it.paymentType == PaymentType.UPI){
                upiCollectPaymentOption = it
            }
        }
        return upiCollectPaymentOption
    }

    /**
     * Requires a UPI_INTENT option whose optionList, taken from the last such entry, holds at
     * least one app.
     */
    fun isUpiIntentAvailable(
        list: ArrayList<PaymentOption>
    ): Boolean {
        val intentAppsList = getIntentAppsList(list)
        return isPaymentTypeAvailable(list, PaymentType.UPI_INTENT) && intentAppsList != null && intentAppsList.size > 0
    }

    /**
     * The app list comes from optionList of the last UPI_INTENT entry; without one the result is
     * null.
     */
    fun getIntentAppsList(list: ArrayList<PaymentOption>): ArrayList<PaymentOption>? {
        var intentAppsList: ArrayList<PaymentOption>? = null
        list.forEach {
            if (it.paymentType == PaymentType.UPI_INTENT) {
                intentAppsList = it.optionList
            }
        }

        return intentAppsList
    }

    /**
     * Returns a string resource for a message, -1 for a failed wallet check, or null when there is
     * nothing to report. For EMI a missing or non-EMI first option counts as not eligible, whereas
     * for BNPL only an option present and marked ineligible does. For UPI, a true status yields
     * the "supported" text.
     */
    fun getEligibilityDetails(
        apiResponse: ApiResponse,
        paymentType: PaymentType
    ): Int? {


        when (paymentType) {
            PaymentType.EMI -> {
                val paymentOption = apiResponse.paymentOptionList?.firstOrNull() as? EMIOption
                if (paymentOption == null || paymentOption.isEligible.not()) {
                    return R.string.mobile_not_eligibile_error
                }
            }
            PaymentType.BNPL -> {
                val paymentOption = apiResponse.paymentOptionList?.firstOrNull() as? BnplOption
                if (paymentOption != null && !paymentOption.isEligible) {
                    return R.string.mobile_not_eligibile_error
                }
            }
            PaymentType.WALLET -> {
                val status = apiResponse.status
                if (status == false) {
                    return -1
                }
            }
            PaymentType.UPI -> {
                val eligibility = apiResponse.status
                if (eligibility == true) {
                    return R.string.payu_vpa_supported_text
                }
            }
            else -> {}
        }
        return null
    }

    /**
     * Returns the first option of the first mode of this type whose detail list is non-empty;
     * later modes are ignored once one qualifies.
     */
    fun getPaymentOptionFromModeList(
        paymentModesList: ArrayList<PaymentMode>,
        paymentType: PaymentType
    ): PaymentOption? {
        paymentModesList.forEach { paymentMode ->
            if(paymentMode.type == paymentType) {
                if (paymentMode.optionDetail.isNullOrEmpty().not()) {
                    return paymentMode.optionDetail?.get(0)
                }
            }
        }

        return null
    }

    /**
     * Unlike getPaymentOptionFromModeList, the last matching mode wins and its whole detail list
     * is returned, possibly null.
     */
    fun getPaymentOptionList(paymentModesList: ArrayList<PaymentMode>, paymentType: PaymentType): ArrayList<PaymentOption>? {
        var paymentOptions : ArrayList<PaymentOption>? = null
        paymentModesList.forEach { payUPaymentMode ->
            if (payUPaymentMode.type == paymentType){
                paymentOptions = payUPaymentMode.optionDetail
            }
        }
        return paymentOptions
    }

    /**
     * Despite filtering by type, this only asks whether any CARD-type mode is present, since
     * SODEXO modes carry a separate type.
     */
    internal fun isNonSodexoCardPresent(quickOptionsList: ArrayList<PaymentMode>?): Boolean {
        if (quickOptionsList.isNullOrEmpty()){
            return false
        }else {
            val cardPaymentModes = getCardPaymentOptionList(quickOptionsList)
            if (cardPaymentModes.size > 0) {
                return true
            } else {
                return false
            }
        }

    }

    /**
     * Each matching mode replaces the list with a fresh one, so the result holds at most one mode,
     * the last match, or null if none.
     */
    fun getSavedOptionsList(paymentModesList: ArrayList<PaymentMode>?, paymentType: PaymentType): ArrayList<PaymentMode>? {
        var arrayList: ArrayList<PaymentMode>? = null
        if(paymentModesList.isNullOrEmpty().not()) {
            paymentModesList?.forEach { savedPaymentMode ->
                if (savedPaymentMode.type == paymentType) {
                    arrayList  = ArrayList()
                    arrayList?.add(savedPaymentMode)
                }
            }
        }
        return arrayList
    }

    /**
     * CC, DC and NB become long names. "UPI", "WALLET", "EMI" and "BNPL" pass through unchanged,
     * with exact case. Anything else, including null, gives null.
     */
    fun getCategoryForOffer(category: String?): String? {
           return if(category == "CC"){
                "CREDITCARD"
           }else if(category == "DC"){
               "DEBITCARD"
           }else if(category == "NB"){
               "NETBANKING"
           }else if(category == "UPI" || category == "Wallet".uppercase(Locale.ROOT) || category == "EMI" || category == "BNPL"){
               category
           }else{
               null
           }
    }

    /**
     * loadClass only loads the class without initializing it; any exception, such as a class that
     * is not found, is turned into false.
     */
    fun isSdkAvailable(className: String?): Boolean {
        return className != null && className.isNotEmpty() && try {
            Utils::class.java.classLoader?.loadClass(className)
            true
        } catch (e: Exception) {
            false
        }
    }


    fun phoneNumberLabel(paymentType: PaymentType?): String {
        Log.d(TAG, "PaymentType =$paymentType")
        return if (paymentType == PaymentType.BNPL) "Mobile Number Registered" else "Phone Number"
    }
    /**
     * The length check runs before the regex. The regex itself needs at least three characters on
     * each side of the '@', so "abc@xyz" passes and "ab@xyz" fails.
     */
    fun isValidVPA(vpa: String): Boolean = if(vpa.isNotEmpty() && vpa.length >= 3 && vpa.length <= 120) {
        Pattern.compile(VALIDATE_VPA_REGEX).matcher(vpa).matches()

    } else {
        false
    }

    //region validation
    fun isValidNameOnCard(nameOnCard: String): Boolean
            = if (nameOnCard.isEmpty()) false else nameOnCard.matches(Regex(NAME_ON_CARD_REGEX))

    /**
     * The parsed expiry falls on the first day of its month, so any later month is after now. The
     * current month fails that test and is instead accepted by comparing the string with the
     * current date formatted as MM/yy.
     */
    fun isValidExpiry(date: String): Boolean {
        if (date.matches(Regex(CARD_EXPIRE_REGEX))) {
            val sdf = SimpleDateFormat("MM/yy", Locale.getDefault())
            val expiryDate: Date = sdf.parse(date)
            val now: Date = Calendar.getInstance().time
            val currentDate = sdf.format(now)
            return (expiryDate.after(now) || currentDate == date)
        }else {
            return false
        }
    }

    /**
     * Needs exactly 11 uppercase letters or digits; lowercase input fails.
     */
    fun isValidIfsc(ifscCode: String): Boolean {
        val pattern: Pattern = Pattern.compile(VALIDATE_IFSC_REGEX)
        return pattern.matcher(ifscCode).matches()
    }

    /**
     * Five letters, four digits and one letter in either case, for example "ABCDE1234F".
     */
    fun isValidPanNumber(panNumber: String): Boolean {
        val pattern: Pattern = Pattern.compile(VALIDATE_PAN_NUMBER_REGEX)
        return pattern.matcher(panNumber).matches()
    }

    /**
     * Sixteen digits starting with the fixed prefix given in VALIDATE_BAJAJ_CARD_REGEX.
     */
    fun isValidBajajcardNumber(cardNumber: String): Boolean {
        val pattern: Pattern = Pattern.compile(VALIDATE_BAJAJ_CARD_REGEX)
        return pattern.matcher(cardNumber).matches()
    }

    /**
     * matches() tests the whole string: ten digits with the first one 6 to 9, and no country code
     * or separators.
     */
    fun isValidPhoneNumber(phone: String): Boolean {
        val pattern: Pattern = Pattern.compile(VALIDATE_MOBILE_NUMBER_REGEX)
        return pattern.matcher(phone).matches()
    }

    /**
     * Requires digits only and a length valid for the scheme, so an empty CVV fails here even
     * though isValidCvvLength allows 0 for unknown schemes.
     */
    fun isValidCvv(number: String, scheme: CardScheme?): Boolean {
        return isValidNumberFormat(number) && isValidCvvLength(scheme, number.length)
    }

    /**
     * Only digits are allowed; the empty check is redundant with the regex, which also rejects an
     * empty string.
     */
    fun isValidNumberFormat(number: String): Boolean = if(number.isNotEmpty()) number.matches(Regex(NUMBER_REGEX)) else false

    fun isValidNumber(number: String) : Boolean {
        val pattern: Pattern = Pattern.compile(NUMBER_REGEX)
        return pattern.matcher(number).matches()
    }

    /**
     * Implements the Luhn checksum: starting from the rightmost digit, every second digit is
     * doubled, and a doubled value above 9 becomes i % 10 + 1, so 16 becomes 7. Trace on
     * "79927398713": the undoubled digits add to 42 and the doubled ones to 28, the total is 70,
     * and 70 % 10 == 0 gives true. The input must be digits only, since toInt throws on anything
     * else.
     */
    fun luhn(cardNumber: String): Boolean {
        var s: Int = 0
        val nDigits = cardNumber.length
        var j = nDigits - 1
        var double = false
        var i = 0
        while (j >= 0) {
            if (double)  {
                i = 2 * cardNumber.substring(j, j + 1).toInt()
                if (i > 9) i = i % 10 + 1
                s += i
            } else {
                s += cardNumber.substring(j, j + 1).toInt()
            }
            j--
            double = !double
        }
        return s % 10 == 0
    }

    //endregion

}
