/*
 * Thin wrapper over AndroidSVG: parse reads the stream, and toPicture renders the parsed document
 * into a Picture.
 */
package com.payu.assetprovider.svgHandler

import android.graphics.Picture
import com.caverock.androidsvg.SVG
import java.io.InputStream

/**
 * Reads an SVG stream into something that can be drawn as a Picture.
 */
object SvgDecoder {
    fun parse(input: InputStream): SvgImage = SvgImage(SVG.getFromInputStream(input))

    class SvgImage(private val svg: SVG) {
        fun toPicture(): Picture = svg.renderToPicture()
    }
}
