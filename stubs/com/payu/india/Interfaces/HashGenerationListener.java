// Stand-in for the gateway's signing hook: a signed request hands its "signing_string" to be signed.
package com.payu.india.Interfaces;

import java.util.HashMap;

public interface HashGenerationListener {
    void generateSignature(HashMap<String, String> data, HashCompletionListener hashCompletionListener);
}
