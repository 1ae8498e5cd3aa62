/*
 * Puts a fetched image into the EMI fragment's logoImageView, read when the callback fires,
 * through ImageViewUtils.setImage.
 */
package com.payu.ui.view.fragments

import com.payu.base.listeners.OnFetchImageListener
import com.payu.base.models.ImageDetails
import com.payu.ui.model.utils.ImageViewUtils

class FragmentImageListener(private val fragment: EmiFragment) : OnFetchImageListener {
    override fun onImageGenerated(result: ImageDetails) {
        ImageViewUtils.setImage(fragment.logoImageView, result)
    }
}
