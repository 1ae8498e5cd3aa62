/*
 * Exercises getImageForPaymentOption against a local HttpServer that serves one SVG logo and
 * counts its requests. Four lookups go out: the same bank URL twice, a bank with no URL and a bank
 * with an address that is not a full URL. The test waits for four results, then checks that only
 * one HTTP request was made, that the two remote results are PictureDrawables and the two
 * fallbacks Bitmaps. The default uncaught-exception handler is swapped for one that records
 * throwables. The finally block restores that handler and stops the server.
 */
package com.payu.checkoutpro

import android.graphics.Bitmap
import android.graphics.drawable.PictureDrawable
import com.payu.base.listeners.OnFetchImageListener
import com.payu.base.models.DrawableType
import com.payu.base.models.ImageDetails
import com.payu.base.models.ImageParam
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class PaymentOptionImageTest {

    /**
     * Records every callback in arrival order, nulls included, so the list size counts completed
     * lookups.
     */
    private class Images : OnFetchImageListener {
        val received = ArrayList<ImageDetails?>()
        override fun onImageGenerated(result: ImageDetails?) { received.add(result) }
    }

    @Test
    fun aBankLogoIsFetchedOnceFromItsUrlAndABankWithoutOneOrWithABadOneGetsTheDefault() {
        var requests = 0
        // A failed fetch on a background thread would end the app; here it is recorded.
        val crashes = ArrayList<Throwable>()
        // Saved so the finally block can put it back; without that, later tests in the same JVM
        // would keep the recording handler.
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes.add(e) }
        // Port 0 lets the system pick a free port. The URL below reads it back through
        // server.address.port.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/logos/HDFB.svg") { exchange ->
            requests++
            val svg = """<svg xmlns="http://www.w3.org/2000/svg" width="24" height="24"><rect width="24" height="24" fill="#1565C0"/></svg>"""
            // The content length is svg.length, which equals the byte count only because the SVG
            // text is all ASCII.
            exchange.sendResponseHeaders(200, svg.length.toLong())
            exchange.responseBody.use { it.write(svg.toByteArray()) }
        }
        server.start()
        try {
            val layer = CheckoutMerchant.layer(CheckoutMerchant())
            val logo = com.payu.base.R.drawable.payu_merchant_logo
            // Each call makes a new option object, so the two HDFB lookups share only their code,
            // URL and update time.
            fun bank(code: String, url: String?) = PaymentOption(paymentType = PaymentType.NB, imageURL = url, imageUpdatedOn = 1L)
                .apply { otherParams = hashMapOf<String, Any>("bankCode" to code) }
            val url = "http://127.0.0.1:${server.address.port}/logos/HDFB.svg"

            val images = Images()
            layer.getImageForPaymentOption(ImageParam(bank("HDFB", url), false, logo), images)
            layer.getImageForPaymentOption(ImageParam(bank("HDFB", url), false, logo), images)
            layer.getImageForPaymentOption(ImageParam(bank("SBIB", null), false, logo), images)
            // An address that is not a full URL.
            layer.getImageForPaymentOption(ImageParam(bank("ICIB", "logos/ICIB.svg"), false, logo), images)
            CheckoutMerchant.waitFor { images.received.size == 4 }
            // The extra sleep after the fourth callback gives a late duplicate request or a
            // background failure time to show up in requests or crashes.
            Thread.sleep(200)

            // Two lookups of the same URL caused one request, so the second was answered without
            // fetching.
            assertEquals(1, requests)
            val remote = images.received.filter { it?.type == DrawableType.PictureDrawable }
            assertEquals(2, remote.size)
            assertTrue(remote.all { it!!.image is PictureDrawable })
            val defaults = images.received.filter { it?.type == DrawableType.Bitmap }
            assertEquals(2, defaults.size)
            assertTrue(defaults.all { it!!.image is Bitmap })
            // Comparing to an empty list prints any recorded throwables when the assertion fails.
            assertEquals(emptyList<Throwable>(), crashes)
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler)
            server.stop(0)
        }
    }
}
