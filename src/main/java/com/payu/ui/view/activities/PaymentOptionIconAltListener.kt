/*
 * When the image arrives, looks up ivPaymentOptionIcon under the given root view and passes it and
 * the image details to ImageViewUtils.setImage; if the root view is null, the ImageView passed is
 * null.
 */
package com.payu.ui.view.activities

import android.view.View
import android.widget.ImageView
import com.payu.base.listeners.OnFetchImageListener
import com.payu.base.models.ImageDetails
import com.payu.ui.R
import com.payu.ui.model.utils.ImageViewUtils

class PaymentOptionIconAltListener(private val view: View?) : OnFetchImageListener {

    override fun onImageGenerated(result: ImageDetails) {
        ImageViewUtils.setImage(view?.findViewById<ImageView>(R.id.ivPaymentOptionIcon), result)
    }
}
