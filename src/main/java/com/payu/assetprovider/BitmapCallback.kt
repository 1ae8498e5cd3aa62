/*
 * Implemented by callers of AssetManager, which always invokes it on the main thread.
 */
package com.payu.assetprovider

import com.payu.assetprovider.model.ImageDetails

/**
 * Receives a fetched image; types is the key or URL it was asked for.
 */
interface BitmapCallback {
    fun onBitmapReceived(types: String, data: ImageDetails)
}
