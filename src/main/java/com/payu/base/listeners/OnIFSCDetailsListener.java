/*
 * Callback that receives bank branch details looked up by IFSC code.
 */
package com.payu.base.listeners;

import com.payu.base.models.IFSCDetails;

public interface OnIFSCDetailsListener extends BaseApiListener {
    /**
     * Details may be null. Errors arrive through the inherited onError.
     */
    void onIFSCDetailsReceived(IFSCDetails ifscDetails);
}
