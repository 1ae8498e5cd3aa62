// Stand-in for the gateway callback that delivers the ad to show.
package com.payu.india.Interfaces;

import com.payu.india.Model.PayuResponse;

public interface FetchAdsInformationApiListener {
    void onGetAdsInformationResponse(PayuResponse payuResponse);
}
