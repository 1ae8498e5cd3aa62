package com.payu.base.listeners

interface HashGenerationListener {

    /**
     * Receives the map produced for a generateHash or generateV2Hash request.
     */
    fun onHashGenerated(hashMap: HashMap<String, String?>?)

}
