/*
 * Turns the reply of an IFSC lookup into either an IFSCDetails or an ErrorResponse for an
 * OnIFSCDetailsListener. The class holds no request logic; it acts only as the
 * FetchIFSCDetailsListener callback. On every path the progress dialog is hidden before the
 * listener is notified.
 */
package com.payu.checkoutpro.models

import com.payu.base.listeners.OnIFSCDetailsListener
import com.payu.base.models.ErrorResponse
import com.payu.base.models.IFSCDetails
import com.payu.india.Interfaces.FetchIFSCDetailsListener
import com.payu.india.Model.PayuResponse

internal class IfscLookupHandler(private val ifscCode: String,
                                 private val detailsListener: OnIFSCDetailsListener
) : FetchIFSCDetailsListener {
    override fun onIFSCDetailsReceived(payuResponse: PayuResponse?) {
        val status = payuResponse?.responseStatus?.status
        // A null response or status counts as a failure and reports a null code and a null
        // message.
        if (status.equals("SUCCESS", ignoreCase = true)) {
            detailsListener.showProgressDialog(false)
            var ifscDetails: IFSCDetails? = null
            // A success that has no IFSC details leaves ifscDetails null, which is reported as
            // "Invalid IFSC Details" with no code.
            if (null != payuResponse && payuResponse.isIFSCDetailsAvailable) {
                val details = payuResponse.ifscCodeDetails
                 ifscDetails = IFSCDetails(
                    details.bank,
                    details.city,
                    details.ifsc,
                    details.micr,
                    details.state,
                    details.branch,
                    details.office,
                    details.address,
                    details.contact,
                    details.district
                )
            }
            if (ifscDetails != null) {
                detailsListener.onIFSCDetailsReceived(ifscDetails)
            } else {
                notifyError("Invalid IFSC Details", null)
            }
        } else {
            val errorCode = payuResponse?.responseStatus?.code
            val result = payuResponse?.responseStatus?.result
            val errorResponse = ErrorResponse()
            errorResponse.errorMessage = result
            errorResponse.errorCode = errorCode
            detailsListener.showProgressDialog(false)
            detailsListener.onError(errorResponse)
        }
    }

    /**
     * When this is called from the success branch, the dialog has already been hidden, so it is
     * hidden twice on that path.
     */
    fun notifyError(message: String, errorCode: Int? = null) {
        val errorResponse = ErrorResponse()
        errorResponse.errorMessage = message
        errorResponse.errorCode = errorCode
        detailsListener.showProgressDialog(false)
        detailsListener.onError(errorResponse)
    }
}
