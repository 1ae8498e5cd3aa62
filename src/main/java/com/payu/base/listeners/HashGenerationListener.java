/*
 * Asynchronous reply channel for hash requests made through the transaction listeners.
 */
package com.payu.base.listeners;

import java.util.HashMap;

public interface HashGenerationListener {

    /**
     * Receives the map produced for a generateHash or generateV2Hash request.
     */
    void onHashGenerated(HashMap<String, String> hashMap);

}
