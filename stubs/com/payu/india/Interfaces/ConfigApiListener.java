// Stand-in for the gateway callback that delivers the SDK configuration answer.
package com.payu.india.Interfaces;

import com.payu.india.Model.PayuResponse;

public interface ConfigApiListener {
    void onConfigApiResponse(PayuResponse payuResponse);
}
