// Stand-in for the Ola Money payment form: the wallet (CASH) form with bank code OLAM.
package com.payu.olamoney.utils;

import com.payu.india.PostParams.PaymentPostParams;
import com.payu.paymentparamhelper.PaymentParams;
import com.payu.paymentparamhelper.PostData;

public class PayUOlaMoneyPaymentParams {
    public PostData getPaymentPostData(PaymentParams params) {
        return new PaymentPostParams(params, "CASH").getPaymentPostParams();
    }
}
