/*
 * Receives the map of generated hashes once the host produces them.
 */
package com.payu.ui.model.listeners

import java.util.HashMap

interface PayUHashGenerationListener {
    fun onHashGenerated(map: HashMap<String, String?>)
}
