/*
 * Coalesces concurrent requests for the same image URL. addCallback queues each waiter and returns
 * true only for the first one per URL, which tells the caller to start the download. dispatch
 * later drains that queue once.
 */
package com.payu.assetprovider.completionmanager

import com.payu.assetprovider.BitmapCallback
import com.payu.assetprovider.model.ImageDetails

object CompletionManager {

    private val callbacksByUrl: HashMap<String?, ArrayList<BitmapCallback>> = HashMap()

    @Synchronized
    fun addCallback(details: ImageDetails, callback: BitmapCallback): Boolean {
        var callbacks = callbacksByUrl[details.imageUrl]
        var isStartDownload = false
        // No list yet means no fetch is in flight for this URL. A null imageUrl is also a valid
        // key.
        if (callbacks == null) {
            isStartDownload = true
            callbacks = ArrayList()
        }
        callbacks.add(callback)
        callbacksByUrl[details.imageUrl] = callbacks
        return isStartDownload

    }

    /**
     * Hands the result to every callback waiting on imageUrl and forgets them.
     */
    fun dispatch(imageUrl: String?, types: String, result: ImageDetails) {
        val callbacks = synchronized(this) { callbacksByUrl.remove(imageUrl) }
        callbacks?.forEach { it.onBitmapReceived(types, result) }
    }
}
