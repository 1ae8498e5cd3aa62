/*
 * Pairs an untyped image value with the DrawableType naming its kind.
 */
package com.payu.base.models

data class ImageDetails(val type: DrawableType, val image: Any?)
