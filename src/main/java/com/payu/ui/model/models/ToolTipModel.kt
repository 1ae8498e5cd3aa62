/*
 * Data class for a tooltip's title, description and optional image id; equality compares all
 * three.
 */
package com.payu.ui.model.models

data class ToolTipModel(
    var title: String, var description: String, var imageId: Int?
)
