// Stand-in for the gateway callback that delivers the card BIN answer.
package com.payu.india.Interfaces;

import com.payu.india.Model.PayuResponse;

public interface BinInfoApiListener {
    void onBinInfoApiResponse(PayuResponse payuResponse);
}
