/*
 * Standalone callback that receives a possibly null ValidateOfferInfo from offer validation.
 */
package com.payu.base.listeners

import com.payu.base.models.ValidateOfferInfo

interface OnValidateOfferListener {
    fun onValidateOfferResponse(offerDetails: ValidateOfferInfo?)
}
