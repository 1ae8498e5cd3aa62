// Stand-in for the gateway's result holder: code 0 means OK; status and result carry the answer or the error text.
package com.payu.paymentparamhelper;

public class PostData {
    public int code;
    public String status;
    public String result;

    public PostData() {}

    public PostData(int code, String status, String result) {
        this.code = code;
        this.status = status;
        this.result = result;
    }
}
