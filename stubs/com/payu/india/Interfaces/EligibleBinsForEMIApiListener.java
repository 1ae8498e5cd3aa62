// Stand-in for the gateway callback that delivers the EMI-eligible card bins.
package com.payu.india.Interfaces;

import com.payu.india.Model.PayuResponse;

public interface EligibleBinsForEMIApiListener {
    void onEligibleBinsForEMIApiResponse(PayuResponse payuResponse);
}
