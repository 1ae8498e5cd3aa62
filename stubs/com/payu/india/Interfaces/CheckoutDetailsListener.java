// Stand-in for the gateway callback that delivers the checkout details answer.
package com.payu.india.Interfaces;

import com.payu.india.Model.PayuResponse;

public interface CheckoutDetailsListener {
    void onCheckoutDetailsResponse(PayuResponse payuResponse);
}
