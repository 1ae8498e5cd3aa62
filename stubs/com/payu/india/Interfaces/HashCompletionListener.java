// Stand-in for the gateway's hook that receives the signature and sends the signed request.
package com.payu.india.Interfaces;

import java.util.HashMap;

public interface HashCompletionListener {
    void onSignatureGenerated(HashMap<String, String> signature);
}
