/*
 * Single callback for an image request, with no progress or error hook.
 */
package com.payu.base.listeners;

import com.payu.base.models.ImageDetails;

public interface OnFetchImageListener {

    /**
     * Uses com.payu.base.models.ImageDetails, not the assetprovider model of the same name.
     */
    void onImageGenerated(ImageDetails result);
}
