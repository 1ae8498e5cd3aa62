/*
 * Collects the account holder name, account number and IFSC for a beneficiary and hands them to
 * BeneficiaryViewModel for validation and payment. The view model is built from the "paymentModel"
 * argument; without that argument the method returns and the inflated form stays unbound. Each
 * field's watcher validates its own input, then recomputes whether submit is enabled. LiveData
 * fills the bank label, branch details, IFSC error and button state. The proceed button reads the
 * three fields at click time and always sends the savings account type.
 */
package com.payu.ui.view.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.payu.base.models.PayUBeneficiaryAccountType
import com.payu.base.models.PaymentModel
import com.payu.ui.R
import com.payu.ui.viewmodel.BeneficiaryViewModel
import com.payu.ui.viewmodel.PaymentViewModel
import com.payu.ui.viewmodel.ViewModelFactory

/**
 * The beneficiary account form for eNACH / SI net banking, with the IFSC lookup.
 */
class NetBankingDetailsFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_nb_details, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val paymentModel = arguments?.getParcelable<PaymentModel>("paymentModel") ?: return
        val viewModel = ViewModelProvider(
            this, ViewModelFactory(requireActivity().application, hashMapOf<String, Any>("paymentModel" to paymentModel))
        ).get(BeneficiaryViewModel::class.java)
        // Uses the activity-scoped view model, so the screen name is recorded where other screens
        // of the same activity can read it.
        ViewModelProvider(requireActivity()).get(PaymentViewModel::class.java).setScreenName("NBDetailsFragment")
        val bank = view.findViewById<TextView>(R.id.tvBeneficiaryBank)
        viewModel.accountNumberLabel.observe(viewLifecycleOwner) { bank.text = it }
        val name = view.findViewById<EditText>(R.id.etAccountHolderName)
        val account = view.findViewById<EditText>(R.id.etAccountNumber)
        val ifsc = view.findViewById<EditText>(R.id.etIfscCode)
        // The form offers savings accounts only; submit waits for every field.
        viewModel.validateAccountType(PayUBeneficiaryAccountType.SAVINGS.typeName)
        watch(name, viewModel) { viewModel.validateName(it) }
        watch(account, viewModel) { viewModel.validateAccountNumber(it, false) }
        watch(ifsc, viewModel) { viewModel.validateIfsc(it) }
        val branch = view.findViewById<TextView>(R.id.tvIfscDetails)
        viewModel.branchCity.observe(viewLifecycleOwner) { branch.text = it }
        val error = view.findViewById<TextView>(R.id.tvBeneficiaryError)
        // A null or empty error hides the text view rather than leaving a blank row.
        viewModel.ifscError.observe(viewLifecycleOwner) {
            error.text = it
            error.visibility = if (it.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        val proceed = view.findViewById<Button>(R.id.btnBeneficiaryProceed)
        viewModel.submitEnabled.observe(viewLifecycleOwner) { proceed.isEnabled = it }
        // Runs once before any edit, so the button starts in the state the empty fields give
        // instead of its layout default.
        viewModel.updateSubmitEnabled()
        proceed.setOnClickListener {
            // The values are read from the fields when tapped, the same text the watchers last
            // validated.
            viewModel.makePayment(name.text.toString(), account.text.toString(), ifsc.text.toString(), PayUBeneficiaryAccountType.SAVINGS.typeName)
        }
    }

    /**
     * The field's own validation runs first and updateSubmitEnabled after it, so the enabled state
     * is computed from the value just validated.
     */
    private fun watch(field: EditText, viewModel: BeneficiaryViewModel, onChange: (String) -> Unit) {
        field.doAfterTextChanged {
            onChange(it.toString())
            viewModel.updateSubmitEnabled()
        }
    }
}
