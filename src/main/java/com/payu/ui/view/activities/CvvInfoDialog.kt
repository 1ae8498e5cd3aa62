/*
 * newInstance puts the scheme in the arguments, and onCreateDialog reads it back to choose the
 * title, message and icon together. A null or missing scheme counts as not AMEX. The OK button has
 * no listener, so it only closes the dialog.
 */
package com.payu.ui.view.activities

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.payu.base.models.CardScheme
import com.payu.ui.R

/**
 * Explains where the card's security code is: the CSC for AMEX, the CVV for every other scheme.
 */
class CvvInfoDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Compared with ==, so only the AMEX constant itself selects the CSC texts.
        val isAmex = arguments?.getSerializable(CARD_SCHEME) == CardScheme.AMEX
        return AlertDialog.Builder(requireContext())
            .setTitle(if (isAmex) R.string.payu_what_is_csc else R.string.payu_what_is_cvv)
            .setMessage(if (isAmex) R.string.payu_the_card_security_code else R.string.payu_the_card_verification_value)
            .setIcon(if (isAmex) R.drawable.payu_tt_amex_cvv else R.drawable.payu_tt_cvv)
            .setPositiveButton(android.R.string.ok, null)
            .create()
    }

    companion object {
        private const val CARD_SCHEME = "cardScheme"

        fun newInstance(cardScheme: CardScheme?): CvvInfoDialog =
            CvvInfoDialog().apply { arguments = Bundle().apply { putSerializable(CARD_SCHEME, cardScheme) } }
    }
}
