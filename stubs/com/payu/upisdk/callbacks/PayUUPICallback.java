// Stand-in for the UPI SDK's callback.
package com.payu.upisdk.callbacks;

public interface PayUUPICallback {
    void onCommandResponse(String payuCommandResponse, String requestCode);
}
