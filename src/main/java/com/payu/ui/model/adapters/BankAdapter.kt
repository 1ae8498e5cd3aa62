/*
 * Shows a searchable list of payment options in a RecyclerView, lets the user expand one row, and
 * starts the payment for that row. The filter narrows banksList by bank name into
 * banksFilteredList, and every position used here indexes that filtered list. A row tap goes
 * through setSelection and notifyItemChanged to onBindViewHolder, where handleItemSelection
 * expands the row and tells the listener, or pays at once in the SI flow. The proceed button runs
 * proceedToPayClicked, which hands EMI rows to the listener, checks the phone number, asks for
 * offer validation (answered in onValidateOfferResponse) or calls makePayment. selectedPosition,
 * bankCode, isOfferValid, payOnSelection and paymentState are shared by all rows and are changed
 * by both binding and clicks.
 */
package com.payu.ui.model.adapters

import android.app.Activity
import android.text.Editable
import android.text.TextUtils
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.addTextChangedListener
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.payu.base.listeners.OnFetchImageListener
import com.payu.base.listeners.OnValidateOfferListener
import com.payu.base.listeners.VerifyServiceListener
import com.payu.base.models.ApiResponse
import com.payu.base.models.CardOption
import com.payu.base.models.EMIOption
import com.payu.base.models.ImageDetails
import com.payu.base.models.ImageParam
import com.payu.base.models.PaymentFlowState
import com.payu.base.models.PaymentModel
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentState
import com.payu.base.models.PaymentType
import com.payu.base.models.ValidateOfferInfo
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.callbacks.RecyclerViewDiffUtils
import com.payu.ui.model.managers.NetworkManager
import com.payu.ui.model.utils.AnalyticsUtils
import com.payu.ui.model.utils.Utils
import com.payu.ui.model.utils.ViewUtils

import java.util.ArrayList
import java.util.HashMap
import java.util.Locale

/**
 * banksList is the unfiltered source for every search. paymentState is not fixed by the
 * constructor: handleItemSelection overwrites it with the state the API layer reports for the
 * selected option, and later binds read the new value.
 */
class BankAdapter(val context: Activity, val onBankAdapterListener: OnBankAdapterListener?,
    val paymentType: PaymentType, var banksList: ArrayList<PaymentOption>, var paymentState: PaymentState? = null): RecyclerView.Adapter<BankAdapter.ViewHolder>(), Filterable, OnValidateOfferListener {

    private var bankCode: String? = null
    /**
     * Starts as a reference to the same list object as banksList. publishResults replaces it with
     * the filtered list.
     */
    private var banksFilteredList = banksList
    /**
     * -1 means no row is selected. Any other value is an index into banksFilteredList, and
     * makePayment and onValidateOfferResponse need it to be one.
     */
    private var selectedPosition: Int = -1
    /**
     * Captured in onAttachedToRecyclerView so that resetView can find the on-screen holder of the
     * previously selected row.
     */
    private var recyclerView: RecyclerView? = null
    /**
     * Set from the offer check when a row is selected. proceedToPayClicked resets it to false, so
     * an invalid offer response passes false to the bottom sheet unless a selection bind ran in
     * between.
     */
    private var isOfferValid: Boolean = false
    /**
     * Diff between the list shown before the search and the new matches. It stays null for an
     * empty query, which forces a full refresh instead of animated updates.
     */
    private var recyclerViewDiffUtils: RecyclerViewDiffUtils? = null
    /** Set by a tap that selects a row; the SI flow pays once for it when the row is bound. */
    private var payOnSelection: Boolean = false

    /**
     * Each call builds a new Filter. Under Android's Filter contract, performFiltering runs off
     * the main thread and publishResults runs on it. Matching is a case-insensitive substring test
     * in the ROOT locale on the trimmed query: " north " becomes "north" and matches "North Bank".
     */
    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(charSequence: CharSequence): FilterResults {
                val charString = charSequence.toString().trim()
                val filteredList: ArrayList<PaymentOption?> = ArrayList()
                val filterResults = FilterResults()
                // A blank or whitespace-only query restores the whole banksList.
                if (charString.isEmpty()) {
                    recyclerViewDiffUtils = null
                    filterResults.values = banksList
                } else {
                    val filteredCards: ArrayList<PaymentOption> = ArrayList()
                    for (p in banksList) {
                        if (p.bankName.lowercase(Locale.ROOT).contains(charString.lowercase(Locale.ROOT))) {
                            filteredCards.add(p)
                        }
                    }
                    // This is built before publishResults swaps the list, so the old side is the
                    // list currently on screen.
                    recyclerViewDiffUtils = RecyclerViewDiffUtils(banksFilteredList, filteredCards)
                    filterResults.values = filteredCards
                }
                return filterResults
            }

            override fun publishResults(charSequence: CharSequence?, filterResults: FilterResults) {
                // The results are always ArrayList<PaymentOption>, either banksList or
                // filteredCards, so this cast holds.
                banksFilteredList = filterResults.values as ArrayList<PaymentOption>
                // No matches tells the host to show its error view together with the query text.
                // Any match hides the error.
                if (banksFilteredList.size == 0) {
                    onBankAdapterListener?.showError(true, charSequence.toString())
                } else {
                    onBankAdapterListener?.showError(false, null)
                }
                // The selection is cleared because the old selectedPosition refers to rows of the
                // previous list.
                resetSelection()
                // Animated diffs are used only for a non-blank query that leaves more than one
                // row. One match or a cleared query does a full refresh, and during that refresh
                // onBindViewHolder auto-selects a lone row.
                if (recyclerViewDiffUtils != null && banksFilteredList.size > 1) {
                    DiffUtil.calculateDiff(recyclerViewDiffUtils!!).dispatchUpdatesTo(this@BankAdapter)
                } else{
                    notifyDataSetChanged()
                }
            }
        }
    }

    override fun getItemCount(): Int {
      return banksFilteredList.size
    }

    /**
     * Requires a current selection: selectedPosition must index banksFilteredList. Only the
     * payment state is taken from paymentModel, else the list's own state (MCP), and the option
     * always comes from the selected row.
     */
    internal fun makePayment(paymentModel: PaymentModel? = null) {
        val paymentFlowState = PaymentFlowState()
        paymentFlowState.paymentState = paymentModel?.paymentFlowState?.paymentState ?: paymentState
        // Nothing is returned. The built model and the toolbar, which is made from the row's
        // additionalCharge, go to the API layer, and the call is skipped if apiLayer is null.
        SdkUiInitializer.apiLayer?.updatePaymentState(Utils.getPaymentModel(banksFilteredList[selectedPosition],
            paymentFlowState),
            ViewUtils.getToolbar(context, banksFilteredList[selectedPosition].additionalCharge))

    }

    /**
     * Callbacks to the host screen. itemSelected follows a row expansion, itemUnSelected is sent
     * while nothing is selected, emiSelected is sent for EMI rows, showError reports an empty
     * search result, and openBottomSheetOnValidation reports an offer that does not apply.
     */
    interface OnBankAdapterListener {
        fun itemSelected(paymentOption: PaymentOption, isOfferValid: Boolean)
        fun itemUnSelected()
        fun emiSelected(paymentOption: PaymentOption)
        fun showError(shouldShowErrorView: Boolean, searchText: String?)
        fun openBottomSheetOnValidation(isOfferValid: Boolean)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

   /**
    * One expandable row. Listeners are attached once, when the holder is created, so they must
    * look up the current row by adapter position rather than keep data from a bind.
    */
   inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener, View.OnFocusChangeListener{
        val ivPaymentOptionIcon: ImageView = itemView.findViewById(R.id.ivPaymentOptionIcon)
        val ivRightArrow: ImageView = itemView.findViewById(R.id.ivRightArrow)
        val tvPaymentOptionName: TextView = itemView.findViewById(R.id.tvPaymentOptionName)
        val tvOfferText: TextView = itemView.findViewById(R.id.tvOfferText)
        val tvPaymentOptionDetails: TextView = itemView.findViewById(R.id.tvPaymentOptionDetails)
        val tvBankDown: TextView = itemView.findViewById(R.id.tvBankDown)
        val tvErrorPhone: TextView = itemView.findViewById(R.id.tvErrorPhone)
        val btnProceedToPay: Button = itemView.findViewById(R.id.btnProceedToPay)
        val pbPhone: ProgressBar = itemView.findViewById(R.id.pbPhone)
        val rlOptionDetail: RelativeLayout = itemView.findViewById(R.id.rlOptionDetail)
        val clOtherOption: ConstraintLayout = itemView.findViewById(R.id.clOtherOption)
        val clExpandedPlusBtnView: ConstraintLayout = itemView.findViewById(R.id.clExpandedPlusBtnView)
        val clExpandedView: ConstraintLayout = itemView.findViewById(R.id.clExpandedView)
        val clPhone: ConstraintLayout = itemView.findViewById(R.id.clPhone)
        val etPhone: EditText = itemView.findViewById(R.id.etPhone)

        init {
           rlOptionDetail.setOnClickListener(this)
           btnProceedToPay.setOnClickListener(this)
           etPhone.onFocusChangeListener = this
           // The watcher also fires when resetView clears the text, and that disables the proceed
           // button through numberChanged.
           etPhone.addTextChangedListener { numberChanged(it) }
           updateBgColors()
        }

        private fun updateBgColors() {
            // Tints the proceed button and progress bar with the configured primary colour and
            // colours the button text with the configured base text colour. A local colour
            // resource is passed with each call.
            ViewUtils.updateBackgroundColor(context, btnProceedToPay, SdkUiInitializer.apiLayer?.config?.primaryColor, R.color.one_payu_colorPrimary)
            ViewUtils.updateBackgroundColor(context, pbPhone, SdkUiInitializer.apiLayer?.config?.primaryColor, R.color.one_payu_colorPrimary)
            ViewUtils.updateTextColor(context, btnProceedToPay, SdkUiInitializer.apiLayer?.config?.baseTextColor, R.color.one_payu_baseTextColor)
        }

        override fun onClick(v: View?) {
            // The keyboard is hidden before either action, so a focused phone or search field does
            // not stay open over the expanded row.
            context.currentFocus?.let { Utils.hideKeyboard(it) }

            when(v?.id) {
                R.id.rlOptionDetail ->  {
                    // An EMI row tap skips expansion: it goes straight to the EMI hand-off, and
                    // handleItemSelection does nothing for EMI.
                    if(paymentType == PaymentType.EMI) {
                        proceedToPayClicked()
                    }
                    setSelection(adapterPosition, this)
                }
                R.id.btnProceedToPay -> {
                    // bankCode is shared by all rows and holds the code from the latest bind, so
                    // it is set to this row's first. The codes TWID and OLAM never go through
                    // offer checks.
                    bankCode = Utils.getValueFromPaymentOption<Any>("bankCode", banksFilteredList[adapterPosition].otherParams as? HashMap<String, Any?>).toString()
                    if(Utils.isOfferSelected() && !bankCode.equals("TWID")
                        && !bankCode.equals("OLAM")){
                        // An offer is chosen but not available for this bank, so the host shows
                        // its bottom sheet and no payment starts.
                        if(bankCode != null && Utils.isOfferAvailable(bankCode!!, paymentType)){
                            proceedToPayClicked()
                        } else {
                            onBankAdapterListener?.openBottomSheetOnValidation(false)
                        }
                    } else {
                        proceedToPayClicked()
                    }
                }
            }
        }

        private fun proceedToPayClicked() {
            isOfferValid = false
            // Nothing is started once the activity is going away.
            if(context.isFinishing || context.isDestroyed){
                return
            }
            // With no connection, a network receiver is registered, the offline snackbar is shown,
            // and the tap is dropped. The user must tap again once online.
            if (!ViewUtils.isInternetAvailable(context)) {
                NetworkManager.registerReceiver(context.applicationContext)
                ViewUtils.showSnackBar(context.resources.getString(R.string.payu_no_internet_connection), R.drawable.payu_no_internet, context)
                return
            }
            ViewUtils.dismissSnackBar()
            // Reads the row by binding position, while the click handler above used
            // adapterPosition. Both refer to banksFilteredList.
            val paymentOption = banksFilteredList[bindingAdapterPosition]
            if (paymentOption.paymentType == PaymentType.EMI) {
                onBankAdapterListener?.emiSelected(paymentOption)
                // These three names get the L2 click event. Any other EMI option gets the L3 CTA
                // event.
                if(paymentOption.bankName == "Credit Card" || paymentOption.bankName == "Debit Card" || paymentOption.bankName ==
                    "Cardless EMI") {
                    AnalyticsUtils.logL2ClickEvents(context, paymentType, paymentOption.bankName)
                }else{
                    AnalyticsUtils.logL3CTAClickEvent(context, paymentOption.bankName, paymentType)
                }
            } else if (paymentState != null && paymentState == PaymentState.MobileEligibility) {
                if(validatePhoneNumber()){
                    val paymentFlowState = PaymentFlowState()
                    paymentFlowState.paymentState = paymentState
                    val paymentModel = Utils.getPaymentModel(paymentOption, paymentFlowState)
                    paymentModel.paymentOption?.phoneNumber = etPhone.text.toString()
                    makePayment(paymentModel)
                }
            } else {
                if(Utils.isOfferSelected() && !bankCode.equals("TWID")
                    && !bankCode.equals("OLAM")){
                    // The request is sent only when both the offer category and bankCode are
                    // non-null, and the result arrives in onValidateOfferResponse.
                    val offerCategory = Utils.getCategoryForOffer(paymentType.name)
                    if(offerCategory != null && bankCode != null) {
                        SdkUiInitializer.apiLayer?.validateOfferDetails(offerCategory, null,
                            bankCode!!, null, this@BankAdapter)
                    }
                } else {
                    AnalyticsUtils.logMakePaymentEvent(context.applicationContext, paymentOption)
                    makePayment()
                }
            }
        }

        /**
         * Runs on every edit. Only in the MobileEligibility state, and only when the text is a
         * valid number, is the eligibility API called, with the spinner shown. Every other case
         * disables the proceed button. After a successful call the button stays disabled until
         * verifyServiceListener enables it.
         */
        fun numberChanged(editable: Editable?) {
            pbPhone.visibility = View.GONE
            if(paymentState == PaymentState.MobileEligibility) {
               if (Utils.isValidPhoneNumber(editable.toString())) {
                    etPhone.clearFocus()
                    ViewUtils.hideSoftKeyboard(context)
                    // Uses the holder's current position to pick the option whose eligibility is
                    // checked.
                    val paymentModel = Utils.getPaymentModel(banksFilteredList[position], null)
                    paymentModel.paymentOption?.phoneNumber = etPhone.text.toString()
                    paymentModel.paymentOption?.let {
                        pbPhone.visibility = View.VISIBLE
                        SdkUiInitializer.apiLayer
                            ?.verifyEligibilityAPI(it, verifyServiceListener(this))
                    }
                    return
                }
            }
            ViewUtils.disableView(btnProceedToPay)
        }

        /**
         * Marks the field with a red stroke and the invalid-number message when the check fails.
         * It restores the default stroke when the check passes.
         */
        private fun validatePhoneNumber(): Boolean {
            etPhone.clearFocus()
            if(!Utils.isValidPhoneNumber(etPhone.text.toString())){
                ViewUtils.updateStrokeColor(etPhone.context, clPhone, R.color.payu_color_de350b)
                tvErrorPhone.visibility = View.VISIBLE
                tvErrorPhone.text = tvErrorPhone.context.getString(R.string.payu_invalid_mobile_number)
                return false
            } else{
                ViewUtils.updateStrokeColor(etPhone.context, clPhone)
                tvErrorPhone.visibility = View.GONE
                return true
            }
        }

        /**
         * Focus shows the primary-colour stroke and hides any old error. Losing focus goes back to
         * the neutral stroke.
         */
        override fun onFocusChange(v: View?, hasFocus: Boolean) {
            when (v?.id) {
                R.id.etPhone -> {
                    if(hasFocus){
                        ViewUtils.updateStrokeColor(v.context, clPhone, SdkUiInitializer.apiLayer?.config?.primaryColor,
                            R.color.one_payu_colorPrimary)
                        tvErrorPhone.visibility = View.GONE
                    } else {
                        ViewUtils.updateStrokeColor(v.context, clPhone, R.color.payu_color_338f9dbd)
                    }
                }
            }
        }
    }

    /**
     * Every row, of any payment type or state, uses the same layout. Parts of it are shown or
     * hidden at bind time.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.other_option_list_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // MCP rows show the converted amount instead of the bank name and skip the bank-down and
        // offer checks.
        if(paymentState != null && paymentState == PaymentState.MCP) {
            displayMCPData(position, holder)
        } else {
            holder.tvPaymentOptionName.text = banksFilteredList[position].bankName
            // Overwrites the shared bankCode on every bind, so afterwards it holds the code of the
            // last row bound, not of the selected row. This is why clicks and selection read it
            // again.
            bankCode = Utils.getValueFromPaymentOption<Any>("bankCode", banksFilteredList[position].otherParams as? HashMap<String, Any?>).toString()
            if (banksFilteredList[position].isBankDown) {
                showBankDownView(banksFilteredList[position], holder)
            } else if (banksFilteredList[position].optionList == null || banksFilteredList[position].optionList!!.isNotEmpty()) {
                // The offer layout is used only when an offer is selected, this bank's code has
                // one, and the list is not EMI.
                if(Utils.isOfferAvailable(bankCode!!, paymentType) && Utils.isOfferSelected() && paymentType != PaymentType.EMI) {
                    showOfferView(holder, position)
                } else {
                    showNormalView(holder)
                }
            } else {
                // An empty option list means the bank currently offers nothing selectable
                showBankDownView(banksFilteredList[position], holder)
            }
            // For EMI lists every item must be an EMIOption, or this cast throws. The EMI type
            // chooses the default icon.
            val imageParam = when(paymentType) {
                PaymentType.EMI -> {
                    val emiOption = banksFilteredList[position] as EMIOption
                    // Bank EMI rows show their lowest interest rate in the details line.
                    if(emiOption.isBankOption){
                        holder.tvPaymentOptionDetails.visibility = View.VISIBLE
                        holder.tvPaymentOptionDetails.text = context.getString(R.string.payu_interest_percentage, emiOption.lowestInterestRate.toString())
                    }
                    ImageParam(emiOption, false, Utils.getDefaultDrawable(banksFilteredList[position].paymentType, emiOption.emiType))
                }
                else -> ImageParam(banksFilteredList[position], false, Utils.getDefaultDrawable(banksFilteredList[position].paymentType))
            }

            // The icon arrives through a callback. A result that is not a Drawable sets a null
            // image.
            SdkUiInitializer.apiLayer?.getImageForPaymentOption(imageParam, object : OnFetchImageListener {
                override fun onImageGenerated(result: ImageDetails) {
                    holder.ivPaymentOptionIcon.setImageDrawable(result.image as? Drawable)
                }
            })
        }

        // Selection is applied after the content. A list of exactly one row selects it without a
        // tap. In the SI flow payOnSelection is false then, so handleItemSelection sets the
        // selection back to -1 and nothing is paid.
        if (selectedPosition == position) {
            handleItemSelection(holder, selectedPosition)
        } else {
            if(banksFilteredList.size == 1){
                selectedPosition = position
                handleItemSelection(holder, position)
            } else {
                handleNoSelection(holder)
            }
        }
    }

    private fun displayMCPData(position: Int, holder: ViewHolder) {
        // Shown as currency and amount separated by a space, for example "USD 10.5". The item must
        // be a CardOption.
        val desc: String = (banksFilteredList[position] as CardOption).convertedCurrency + " " + (banksFilteredList[position] as CardOption).convertedAmount
        holder.tvPaymentOptionName.text = desc
        SdkUiInitializer.apiLayer?.getImageForPaymentOption(ImageParam(banksFilteredList[position], false,
             Utils.getDefaultDrawable(banksFilteredList[position].paymentType), (banksFilteredList[position] as CardOption).convertedCurrency), object : OnFetchImageListener {
                override fun onImageGenerated(result: ImageDetails) {
                    holder.ivPaymentOptionIcon.setImageDrawable(result.image as? Drawable)
                }
            })
        showNormalView(holder)
    }

    /**
     * Collapses a row that is not selected. Nothing happens for EMI lists.
     */
    private fun handleNoSelection(holder: ViewHolder) {
        if(paymentType != PaymentType.EMI) {
            // While nothing is selected and the state is not MCP, every bind of an unselected row
            // calls itemUnSelected, so the host can get this several times in one refresh.
            if (selectedPosition == -1) {
                if(paymentState != PaymentState.MCP) {
                    onBankAdapterListener?.itemUnSelected()
                }
            }

            // In the MobileEligibility state only the phone-and-button area is hidden. Otherwise
            // the button and the expanded view are hidden.
            if(paymentState == PaymentState.MobileEligibility) {
                holder.clExpandedPlusBtnView.visibility = View.GONE
            } else {
                holder.btnProceedToPay.visibility = View.GONE
                holder.clExpandedView.visibility = View.GONE
            }
            holder.tvPaymentOptionName.isSingleLine = true
            holder.tvPaymentOptionName.ellipsize = TextUtils.TruncateAt.END
            holder.ivRightArrow.visibility = View.VISIBLE
            holder.ivRightArrow.setImageDrawable(context.getDrawable(R.drawable.payu_arrow_right))
            holder.clOtherOption.setBackgroundColor(ContextCompat.getColor(context, R.color.payu_color_ffffff))
        }
    }

    private fun handleItemSelection(holder: ViewHolder, selectedPosition: Int) {
        if(paymentType != PaymentType.EMI) {
            // In the SI flow, tapping a row pays at once unless the state is MCP or
            // MobileEligibility or the type is UPI; a row selected without a tap (a lone row, or
            // the selected row bound again) is left unselected and pays only when tapped.
            val siParams = SdkUiInitializer.apiLayer?.payUPaymentParams?.payUSIParams
            val paymentModel =  Utils.getPaymentModel(banksFilteredList[selectedPosition],null)
            // Replaces the adapter-wide paymentState with the selected option's state. If apiLayer
            // is null it becomes null, which changes how later binds and phone edits behave.
            paymentState = SdkUiInitializer.apiLayer?.getPaymentState(paymentModel)?.paymentState

            if (siParams != null && paymentState != PaymentState.MCP && paymentState != PaymentState.MobileEligibility && paymentType != PaymentType.UPI) {
                // The flag is consumed here, so binding the same row again does not pay a second
                // time.
                if (payOnSelection) {
                    payOnSelection = false
                    makePayment()
                } else this.selectedPosition = -1
            } else {
                // The code and offer flag are read again for the selected row, because the shared
                // bankCode may hold another row's code after binding.
                bankCode = Utils.getValueFromPaymentOption<Any>("bankCode", banksFilteredList[selectedPosition].otherParams as? HashMap<String, Any?>).toString()
                isOfferValid = Utils.isOfferAvailable(bankCode!!, paymentType)
                onBankAdapterListener?.itemSelected(banksFilteredList[selectedPosition], isOfferValid)

                if (paymentState != PaymentState.MCP) {
                    AnalyticsUtils.logL2ClickEvents(context.applicationContext, paymentType,
                        banksFilteredList[selectedPosition].bankName, isOfferValid)
                }

                // In the MobileEligibility state the proceed button starts disabled and the phone
                // area is expanded. A passing eligibility response enables the button. In every
                // other state the button is enabled right away.
                holder.btnProceedToPay.visibility = View.VISIBLE
                if(paymentState == PaymentState.MobileEligibility) {
                    ViewUtils.disableView(holder.btnProceedToPay)
                    holder.clExpandedView.visibility = View.VISIBLE
                } else {
                    ViewUtils.enableView(holder.btnProceedToPay)
                    holder.clExpandedView.visibility = View.GONE
                }
                holder.clExpandedPlusBtnView.visibility = View.VISIBLE
                holder.tvPaymentOptionName.isSingleLine = false
                // The arrow is hidden but is given the close icon and a listener that clears the
                // selection.
                holder.ivRightArrow.visibility = View.GONE
                holder.ivRightArrow.setImageDrawable(context.getDrawable(R.drawable.payu_close))
                holder.ivRightArrow.setOnClickListener {
                    resetSelection()
                }
                holder.clOtherOption.setBackgroundColor(ContextCompat.getColor(context, R.color.payu_color_f9fafe))
            }
        }
    }

    /**
     * Enables the row and hides the bank-down, offer and details lines. The name keeps whatever
     * line settings the selection code set.
     */
    private fun showNormalView(holder: ViewHolder) {
        holder.tvBankDown.visibility = View.GONE
        holder.tvOfferText.visibility = View.GONE
        holder.rlOptionDetail.isEnabled = true
        holder.tvPaymentOptionDetails.visibility = View.GONE
        ViewUtils.enableView(holder.ivPaymentOptionIcon)
        ViewUtils.enableView(holder.tvPaymentOptionName)
    }

    private fun showOfferView(holder: ViewHolder, position: Int) {
        // The bank name is drawn with the offer icon span. The details line is shown and the name
        // may wrap.
        ViewUtils.showSpanView(context, banksFilteredList[position].bankName, R.drawable.payu_offer_icon, holder.tvPaymentOptionName)
        holder.tvBankDown.visibility = View.GONE
        holder.rlOptionDetail.isEnabled = true
        holder.tvPaymentOptionName.isSingleLine = false
        holder.tvPaymentOptionDetails.visibility = View.VISIBLE
        ViewUtils.enableView(holder.ivPaymentOptionIcon)
        ViewUtils.enableView(holder.tvPaymentOptionName)
    }

    /**
     * Moves focus out of a focused search field and onto the row when the row can take it.
     */
    private fun setSelection(position: Int, holder: ViewHolder){
        if(!context.isFinishing && !context.isDestroyed) {
            val edtSearch = context.findViewById<EditText?>(R.id.search_src_text)
            if(edtSearch != null && edtSearch.hasFocus()){
                edtSearch.clearFocus()
                if(holder.itemView.isFocusable){
                    holder.itemView.requestFocus()
                }
            }
        }
        // Toggle: when row 2 is selected, tapping row 5 resets row 2 and selects row 5 with
        // payOnSelection set. Tapping row 5 again only resets it.
        if (selectedPosition != position) {
            resetSelection()
            selectedPosition = position
            payOnSelection = true
            notifyItemChanged(position)
        } else {
            resetSelection()
        }
    }

    /**
     * resetView must run first, because it uses selectedPosition to find the old row before the
     * index is cleared. The old row is then redrawn as unselected.
     */
    fun resetSelection() {
        resetView(selectedPosition)
        val previousPosition = selectedPosition
        selectedPosition = -1
        payOnSelection = false
        notifyItemChanged(previousPosition)
    }

    /**
     * Only affects a holder currently on screen. It clears the phone text, hides the error and
     * restores the neutral stroke.
     */
    private fun resetView(oldSelectedPosition: Int){
        recyclerView?.findViewHolderForAdapterPosition(oldSelectedPosition)?.itemView?.findViewById<EditText>(R.id.etPhone)?.text?.clear()
        recyclerView?.findViewHolderForAdapterPosition(oldSelectedPosition)?.itemView?.findViewById<TextView>(R.id.tvErrorPhone)?.visibility = View.GONE
        ViewUtils.updateStrokeColor(context, recyclerView?.findViewHolderForAdapterPosition(oldSelectedPosition)?.itemView?.findViewById<ConstraintLayout>(
            R.id
                .clPhone), R.color.payu_color_338f9dbd)
    }

    private fun showBankDownView(paymentOption: PaymentOption, holder: ViewHolder) {
        // An empty subText keeps whatever text the view already has, which may be left from a
        // recycled row.
        if(paymentOption.subText.isNotEmpty()) {
            holder.tvBankDown.text = paymentOption.subText
        }
        holder.tvBankDown.visibility = View.VISIBLE
        holder.tvOfferText.visibility = View.GONE
        holder.tvPaymentOptionDetails.visibility = View.GONE
        // The row cannot be tapped, and the icon, name and arrow are shown disabled.
        holder.rlOptionDetail.isEnabled = false
        ViewUtils.disableView(holder.ivPaymentOptionIcon)
        ViewUtils.disableView(holder.tvPaymentOptionName)
        ViewUtils.disableView(holder.ivRightArrow)
    }

    override fun onValidateOfferResponse(validateOfferInfo: ValidateOfferInfo?) {
        // A missing validation response does not block the payment
        if(validateOfferInfo == null || validateOfferInfo.isValid == true){
            AnalyticsUtils.logMakePaymentEvent(context.applicationContext, banksFilteredList[selectedPosition])
            makePayment()
        } else{
            onBankAdapterListener?.openBottomSheetOnValidation(isOfferValid)
        }
    }

    /**
     * One listener is made for each eligibility call and is tied to the row that asked. It hides
     * that row's spinner and then enables or blocks its proceed button.
     */
    fun verifyServiceListener(holder: ViewHolder): VerifyServiceListener {
        return object : VerifyServiceListener {
            override fun eligibilityDetails(apiResponse: ApiResponse) {
                holder.pbPhone.visibility = View.GONE
                // EMI and BNPL answers also say whether the number's option is eligible.
                val notEligible = if (apiResponse.status == true) Utils.getEligibilityDetails(apiResponse, paymentType) else null
                if (apiResponse.status == true && notEligible == null) {
                    holder.tvErrorPhone.visibility = View.GONE
                    ViewUtils.enableView(holder.btnProceedToPay)
                } else {
                    holder.tvErrorPhone.visibility = View.VISIBLE
                    // Shows the reason from the eligibility details as a string resource when one
                    // exists. Otherwise it shows the API's own error message.
                    holder.tvErrorPhone.text = notEligible?.let { context.getString(it) } ?: apiResponse.errorMessage
                    ViewUtils.disableView(holder.btnProceedToPay)
                }
            }
        }
    }

}
