/*
 * Callback that receives payment options in two calls: quick options with a stored-cards flag,
 * then the remaining options. Either list may be null.
 */
package com.payu.base.listeners

import com.payu.base.models.PaymentMode

interface OnFetchPaymentOptionsListener : BaseApiListener {

    fun onQuickOptionsFetched(
        quickCardList: ArrayList<PaymentMode>?,
        userStoredCardsAvailable: Boolean
    )

    fun onMoreOptionsFetched(
        moreOptionsList: ArrayList<PaymentMode>?,
    )
}
