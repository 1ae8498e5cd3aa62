/*
 * Puts an ImageDetails image into an ImageView, choosing the setter by the image's drawable type.
 */
package com.payu.ui.model.utils

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import com.payu.base.models.DrawableType
import com.payu.base.models.ImageDetails

object ImageViewUtils {
    fun setImage(imageView: ImageView?, result: ImageDetails) {
        imageView?.apply {
            if (result.type == DrawableType.Bitmap) {
                // result.image must match the declared type, or the cast throws.
                setImageBitmap(result.image as Bitmap)
            } else if (result.type == DrawableType.PictureDrawable) {
                // Software layering is applied to this view only for picture drawables. Any other
                // type, or a null view, leaves the view unchanged.
                setLayerType(View.LAYER_TYPE_SOFTWARE, null)
                setImageDrawable(result.image as Drawable)
            }
        }
    }
}
