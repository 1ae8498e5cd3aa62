// Stand-in for the gateway callback that delivers a card or wallet balance.
package com.payu.india.Interfaces;

import com.payu.india.Model.PayuResponse;

public interface CheckBalanceListener {
    void onCheckBalanceResponse(PayuResponse payuResponse);
}
