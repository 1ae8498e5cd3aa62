// Stand-in for the gateway callback that delivers the IFSC lookup answer.
package com.payu.india.Interfaces;

import com.payu.india.Model.PayuResponse;

public interface FetchIFSCDetailsListener {
    void onIFSCDetailsReceived(PayuResponse payuResponse);
}
