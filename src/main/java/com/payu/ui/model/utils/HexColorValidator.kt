/*
 * Null and short forms such as "#FFF" fail; the whole string must match, so surrounding spaces
 * fail too.
 */
package com.payu.ui.model.utils

/**
 * Checks that a colour string is #RRGGBB or #AARRGGBB, the forms Color.parseColor accepts here.
 */
object HexColorValidator {
    private val HEX_COLOR = Regex("^#([A-Fa-f0-9]{6}|[A-Fa-f0-9]{8})$")

    fun validate(hexColor: String?): Boolean = hexColor != null && HEX_COLOR.matches(hexColor)
}
