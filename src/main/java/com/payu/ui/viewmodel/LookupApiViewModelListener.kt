package com.payu.ui.viewmodel

import com.payu.base.listeners.OnLookupApiListener
import com.payu.base.models.ErrorResponse

/**
 * Listener for the Lookup API that forwards its progress state to a [PaymentCardViewModel].
 */
class LookupApiViewModelListener(
    /**
     * The ViewModel whose state is updated by this listener.
     */
    private val viewModel: PaymentCardViewModel
) : OnLookupApiListener {

    /**
     * Invoked after the Lookup API call has been made.
     */
    override fun onLookupApiCalled() {
        // Intentionally left empty.
    }

    /**
     * Maps the Lookup API progress state onto the ViewModel.
     *
     * @param showDialog `true` while the Lookup API call is in progress, `false` otherwise.
     */
    override fun showProgressDialog(showDialog: Boolean) {
        // The progress flag is mirrored as is, so lookupInProgress is true exactly while the
        // Lookup API call is in progress.
        viewModel.lookupInProgress.value = showDialog
    }

    /**
     * Errors from the Lookup API are ignored.
     *
     * @param errorResponse The error details returned by the SDK.
     */
    override fun onError(errorResponse: ErrorResponse) {
        // Intentionally left empty.
    }
}
