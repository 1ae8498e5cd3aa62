/*
 * Shows one input field whose title, hint and text come from PaymentInputViewModel, which is built
 * from the "paymentModel" argument. Without that argument the method returns and nothing is bound.
 * Each edit goes to the view model together with the text before the edit, and the suggestion
 * strip under the field is rebuilt from filterSuggestions. LiveData drives the message, its
 * visibility and whether proceed is enabled. Proceed submits the input when the view model reports
 * it valid or enabled, and asks for verification otherwise.
 */
package com.payu.ui.view.fragments

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.payu.base.models.PaymentModel
import com.payu.ui.R
import com.payu.ui.model.adapters.HorizontalAdapter
import com.payu.ui.viewmodel.PaymentInputViewModel
import com.payu.ui.viewmodel.PaymentViewModel
import com.payu.ui.viewmodel.ViewModelFactory

/**
 * The phone number or UPI ID form for wallets, UPI collect, BNPL and cardless EMI.
 */
class WalletFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_wallet, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val paymentModel = arguments?.getParcelable<PaymentModel>("paymentModel") ?: return
        val viewModel = ViewModelProvider(
            this, ViewModelFactory(requireActivity().application, hashMapOf<String, Any>("paymentModel" to paymentModel))
        ).get(PaymentInputViewModel::class.java)
        ViewModelProvider(requireActivity()).get(PaymentViewModel::class.java).setScreenName("WalletFragment")
        val title = view.findViewById<TextView>(R.id.tvWalletTitle)
        viewModel.titleText.observe(viewLifecycleOwner) { title.text = it }
        val input = view.findViewById<EditText>(R.id.etWalletInput)
        viewModel.hintText.observe(viewLifecycleOwner) { input.hint = it }
        // setText fires the watcher below, which sends the text back to the view model. The
        // equality check keeps an unchanged value from starting another round.
        viewModel.vpaText.observe(viewLifecycleOwner) { if (it != input.text.toString()) input.setText(it) }
        val handles = view.findViewById<RecyclerView>(R.id.rvVpaHandles)
            .apply { layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false) }
        input.addTextChangedListener(object : TextWatcher {
            // Holds the whole text from just before each edit for afterTextChanged. Inside
            // onTextChanged, the Int parameter named before hides this field.
            private var before = ""
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { before = s.toString() }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // onNumberChanged runs first, then updateSuggestions with the new and old text. A
                // fresh adapter is then made from filterSuggestions on every edit, including edits
                // made by setText above.
                viewModel.onNumberChanged(s.toString())
                viewModel.updateSuggestions(s.toString(), before)
                handles.adapter = HorizontalAdapter(viewModel.filterSuggestions(s.toString(), before), viewModel)
            }
        })
        val error = view.findViewById<TextView>(R.id.tvWalletError)
        viewModel.messageText.observe(viewLifecycleOwner) { error.text = it }
        // The text and its visibility come from separate LiveData, so a message can be set while
        // still hidden.
        viewModel.showMessage.observe(viewLifecycleOwner) { error.visibility = if (it) View.VISIBLE else View.GONE }
        val proceed = view.findViewById<Button>(R.id.btnWalletProceed)
        viewModel.verifyEnabled.observe(viewLifecycleOwner) { proceed.isEnabled = it }
        // A null value in either flag counts as false.
        proceed.setOnClickListener {
            // EMI and BNPL numbers are ready once their eligibility check has enabled the button.
            if (viewModel.isValidNumber.value == true || viewModel.verifyEnabled.value == true) viewModel.submitNumber(input.text.toString())
            else viewModel.verifyNumber(input.text.toString())
        }
    }
}
