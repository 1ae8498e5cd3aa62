// Stand-in for the gateway callback that delivers the multi-currency lookup answer.
package com.payu.india.Interfaces;

import com.payu.india.Model.PayuResponse;

public interface LookupApiListener {
    void onLookupApiResponse(PayuResponse payuResponse);
}
