/*
 * Resumes a saved-card payment after the lookup call.
 */
package com.payu.ui.viewmodel

import com.payu.base.listeners.OnLookupApiListener
import com.payu.base.models.ErrorResponse
import com.payu.base.models.SavedCardOption

class SavedCardLookupListener(val viewModel: PaymentViewModel, val cardOption: SavedCardOption) : OnLookupApiListener {

    override fun onLookupApiCalled() {
        // The in-progress flag is cleared on both success and error. On success it is cleared
        // before initiatePayment runs again for the same card.
        viewModel.isPaymentInProgress = false
        viewModel.initiatePayment(cardOption)
    }

    override fun onError(errorResponse: ErrorResponse) {
        viewModel.isPaymentInProgress = false
    }

    override fun showProgressDialog(show: Boolean) {
        viewModel.progressDialog.value = show
    }
}
