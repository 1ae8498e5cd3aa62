/*
 * Implemented separately by hosts that also serve V2 hash requests; the result arrives through
 * HashGenerationListener.
 */
package com.payu.base.listeners;

import java.util.HashMap;

/**
 * Kept apart from BaseTransactionListener. Only the V2 hash request lives here.
 */
public interface V2BaseTransactionListener {

    void generateV2Hash(
        HashMap<String, String> valueMap,
        HashGenerationListener hashGenerationListener
    );

}
