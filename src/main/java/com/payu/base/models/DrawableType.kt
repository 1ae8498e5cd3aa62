/*
 * Names which of two drawable kinds an image value holds.
 */
package com.payu.base.models

enum class DrawableType {
    Bitmap, PictureDrawable
}
