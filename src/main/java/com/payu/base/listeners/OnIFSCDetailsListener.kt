package com.payu.base.listeners

import com.payu.base.models.IFSCDetails

interface OnIFSCDetailsListener : BaseApiListener {
    /**
     * Details may be null. Errors arrive through the inherited onError.
     */
    fun onIFSCDetailsReceived(ifscDetails: IFSCDetails?)
}
