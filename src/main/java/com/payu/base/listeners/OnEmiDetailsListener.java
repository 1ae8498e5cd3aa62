/*
 * Result callback for an EMI options lookup, with the inherited progress and error hooks.
 */
package com.payu.base.listeners;

import com.payu.base.models.PaymentOption;
import java.util.ArrayList;

public interface OnEmiDetailsListener extends BaseApiListener {
    /**
     * emiList may be null as well as empty. Errors come through onError.
     */
    void emiDetailsReceived(ArrayList<PaymentOption> emiList);
}
