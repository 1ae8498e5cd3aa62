// Stand-in for the gateway callback that delivers the offers list.
package com.payu.india.Interfaces;

import com.payu.india.Model.PayuResponse;

public interface FetchOfferDetailsListener {
    void onFetchOfferDetailsResponse(PayuResponse payuResponse);
}
