/*
 * Image formats; ImageFetchTask matches the lowercase SVG name against the URL path suffix.
 */
package com.payu.assetprovider.enums

enum class ImageType {
    SVG, JPEG, PNG
}
