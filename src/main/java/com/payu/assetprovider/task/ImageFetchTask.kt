/*
 * Downloads one image on an AsyncTask background thread through an HttpURLConnection instrumented
 * by Firebase Performance, and chooses the decoder by URL suffix. Paths ending in "svg" are parsed
 * by SvgDecoder into a PictureDrawable; everything else goes to BitmapFactory. Any exception
 * yields an empty ImageDetails instead of propagating, and an opened connection is disconnected in
 * finally.
 */
package com.payu.assetprovider.task

import android.graphics.BitmapFactory
import android.graphics.drawable.PictureDrawable
import android.os.AsyncTask
import android.util.Log
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import com.payu.assetprovider.enums.DrawableType
import com.payu.assetprovider.enums.ImageType
import com.payu.assetprovider.model.ImageDetails
import com.payu.assetprovider.svgHandler.SvgDecoder
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale

class ImageFetchTask : AsyncTask<String, Void, ImageDetails>() {
    override fun doInBackground(vararg strings: String): ImageDetails {
        // Only strings[0] is read. A malformed URL is caught below like any other failure.
        var connection: HttpURLConnection? = null
        return try {
            val url = URL(strings[0])
            connection = FirebasePerfUrlConnection.instrument(url.openConnection()) as HttpURLConnection
            connection.connect()

            // Only the path is checked, so a query string does not matter, and the match is
            // case-sensitive: /a/logo.svg?x=1 matches, /a/logo.SVG does not.
            if (url.path.endsWith(ImageType.SVG.name.lowercase(Locale.ROOT))) {
                val svg = SvgDecoder.parse(connection.inputStream)
                val drawable =
                    PictureDrawable(svg.toPicture())
                ImageDetails(
                    drawableType = DrawableType.PictureDrawable,
                    image = drawable
                )
            } else {
                // decodeStream returns null for undecodable data, so the result can still say
                // Bitmap while image is null.
                val bmp = BitmapFactory.decodeStream(connection.inputStream)
                ImageDetails(
                    drawableType = DrawableType.Bitmap,
                    image = bmp
                )
            }
        } catch (ex: Exception) {
            Log.d(
                ImageFetchTask::class.simpleName,
                "Exception while Fetching Image : ${ex.message}"
            )
            ImageDetails()
        } finally {
            connection?.disconnect()
        }
    }
}
