/*
 * Shows a fetched image in the ivPaymentOptionIcon view inside the given root view, through
 * ImageViewUtils.setImage. The lookup runs at callback time, and the view passed is null if the
 * root is.
 */
package com.payu.ui.view.activities

import android.view.View
import android.widget.ImageView
import com.payu.base.listeners.OnFetchImageListener
import com.payu.base.models.ImageDetails
import com.payu.ui.R
import com.payu.ui.model.utils.ImageViewUtils

class PaymentOptionIconListener(val view: View?) : OnFetchImageListener {

    override fun onImageGenerated(result: ImageDetails) {
        ImageViewUtils.setImage(view?.findViewById<ImageView>(R.id.ivPaymentOptionIcon), result)
    }
}
