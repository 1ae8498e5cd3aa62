/*
 * Holds one compile-time string constant, SDK_TAG, for shared use.
 */
package com.payu.base.models

object BaseApiLayerConstants {
    const val SDK_TAG = "UiSdk"
}
