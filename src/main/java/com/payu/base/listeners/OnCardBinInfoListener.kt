/*
 * Callback that receives a possibly null CardBinInfo and extends BaseApiListener.
 */
package com.payu.base.listeners

import com.payu.base.models.CardBinInfo

interface OnCardBinInfoListener : BaseApiListener {
    fun onCardBinInfo(cardBinInfo: CardBinInfo?)
}
