/*
 * Tells which kind of object ImageDetails.image holds: a Bitmap or a PictureDrawable.
 */
package com.payu.assetprovider.enums

enum class DrawableType {
    Bitmap, PictureDrawable
}
