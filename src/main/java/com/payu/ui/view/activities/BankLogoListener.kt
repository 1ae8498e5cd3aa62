package com.payu.ui.view.activities

import android.view.View
import android.widget.ImageView
import com.payu.base.listeners.OnFetchImageListener
import com.payu.base.models.ImageDetails
import com.payu.ui.R
import com.payu.ui.model.utils.ImageViewUtils

/**
 * This class listens for the image generation completion and sets the corresponding
 * image view with the generated image details.
 *
 *  @param view The root view containing the target ImageView.
 */
class BankLogoListener(private val view: View?) : OnFetchImageListener {

    /**
     * Called when the image has been generated and is ready to display.
     * Sets the image to the correct ImageView within the layout.
     *
     * @param result The generated image details.
     */
    override fun onImageGenerated(result: ImageDetails) {
        // A null view gives a null ImageView, which is still handed to setImage, so the result is
        // passed on either way.
        val imageView = view?.findViewById<ImageView>(R.id.ivBank)
        ImageViewUtils.setImage(imageView, result)
    }
}
