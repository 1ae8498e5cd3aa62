// Stand-in for the gateway callback that delivers the saved-card deletion answer.
package com.payu.india.Interfaces;

import com.payu.india.Model.PayuResponse;

public interface DeleteTokenisedCardApiListener {
    void onDeleteTokenisedCardResponse(PayuResponse payuResponse);
}
