/*
 * Holds one compiled pattern that accepts only a hash sign followed by exactly six or eight hex
 * digits, in either case.
 */
package com.payu.checkoutpro.utils

import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * Checks colour codes such as "#FF0000" or "#80FF0000" before Color.parseColor reads them.
 */
object ColorUtils2 {
    val hexPattern: Pattern = Pattern.compile("^#([A-Fa-f0-9]{6}|[A-Fa-f0-9]{8})$")
    lateinit var matcher: Matcher
}
