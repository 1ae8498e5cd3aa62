/*
 * Loads payment-option images without blocking the caller and always answers through
 * BitmapCallback on the main thread. get reads a bundled asset synchronously, trying SVG before
 * PNG, and falls back to a default drawable. getBitmapFromURL checks ImageCache by URL plus
 * updatedOn, registers the callback with CompletionManager, and only then downloads on a
 * two-thread pool. Successful downloads are cached and failures are not;
 * CompletionManager.dispatch hands each result to the waiting callbacks on the main thread. One
 * instance is shared through getInstance.
 */
package com.payu.assetprovider

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.drawable.PictureDrawable
import android.os.Handler
import android.os.Looper
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.drawable.toBitmap
import com.payu.assetprovider.completionmanager.CompletionManager
import com.payu.assetprovider.enums.DrawableType
import com.payu.assetprovider.imagecache.ImageCache
import com.payu.assetprovider.model.ImageDetails
import com.payu.assetprovider.svgHandler.SvgDecoder
import com.payu.assetprovider.task.ImageFetchTask
import java.util.concurrent.Executors

/**
 * Gives images for payment options: bundled assets by key, or images fetched from a URL (kept in
 * ImageCache, one download per URL through CompletionManager). Falls back to the default drawable.
 * Callbacks run on the main thread.
 */
class AssetManager private constructor(private val context: Context) {

    /**
     * Two workers bound how many URL downloads run at once; further ones wait in the pool's queue.
     */
    private val executor = Executors.newFixedThreadPool(2)
    private val mainHandler = Handler(Looper.getMainLooper())

    /** An asset "<key>.svg" or "<key>.png", else the default drawable. */
    fun get(key: String, defaultDrawable: Int, callback: BitmapCallback) {
        // Runs on the caller's thread and only the callback is posted, so even a result that is
        // ready at once arrives later.
        val details = loadAsset(key) ?: defaultImage(key, defaultDrawable)
        mainHandler.post { callback.onBitmapReceived(key, details) }
    }

    /**
     * Uses updatedOn 0 and no default drawable, so a failed download yields an ImageDetails
     * without an image.
     */
    fun getBitmapFromURL(url: String, callback: BitmapCallback) = getBitmapFromURL(url, 0L, 0, callback)

    fun getBitmapFromURL(url: String, updatedOn: Long, defaultDrawable: Int, callback: BitmapCallback) {
        // updatedOn is part of the key, so changing it forces a new download: url u with updatedOn
        // 5 is cached as "u#5" and is not found under "u#0".
        val cacheKey = "$url#$updatedOn"
        ImageCache.get(cacheKey)?.let { cached ->
            mainHandler.post { callback.onBitmapReceived(url, cached) }
            return
        }
        val request = ImageDetails(imageUrl = cacheKey, defaultDrawableId = defaultDrawable, updatedOn = updatedOn)
        // When CompletionManager.addCallback returns false, no download is started here and the
        // method returns with the callback left to CompletionManager.
        if (!CompletionManager.addCallback(request, callback)) return
        executor.execute {
            // Any exception from the fetch becomes an empty ImageDetails, so the code below always
            // has a value to work with.
            var details = try {
                ImageFetchTask().execute(url).get()
            } catch (e: Exception) {
                ImageDetails()
            }
            // Only images that loaded are cached, so a failure is retried on the next call; it is
            // replaced by the default drawable when one was given.
            if (details.image != null) {
                ImageCache.put(cacheKey, details)
            } else if (defaultDrawable != 0) {
                details = defaultImage(url, defaultDrawable)
            }
            // Dispatch is keyed by cacheKey but reports the plain url to the callbacks.
            mainHandler.post { CompletionManager.dispatch(cacheKey, url, details) }
        }
    }

    /**
     * Any exception on the SVG path, such as a missing file or a parse error, moves on to the PNG;
     * an exception there as well gives null.
     */
    private fun loadAsset(key: String): ImageDetails? = try {
        context.assets.open("$key.svg").use {
            ImageDetails(drawableType = DrawableType.PictureDrawable, image = PictureDrawable(SvgDecoder.parse(it).toPicture()))
        }
    } catch (e: Exception) {
        try {
            context.assets.open("$key.png").use {
                ImageDetails(drawableType = DrawableType.Bitmap, image = BitmapFactory.decodeStream(it))
            }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * A missing or unconvertible resource gives a null bitmap rather than an exception.
     */
    private fun defaultImage(key: String, defaultDrawable: Int): ImageDetails {
        val bitmap = try {
            AppCompatResources.getDrawable(context, defaultDrawable)?.toBitmap()
        } catch (e: Exception) {
            null
        }
        return ImageDetails(imageUrl = key, defaultDrawableId = defaultDrawable, drawableType = DrawableType.Bitmap, image = bitmap)
    }

    companion object {
        @Volatile
        private var instance: AssetManager? = null

        @JvmStatic
        fun getInstance(context: Context): AssetManager =
            instance ?: synchronized(this) {
                // Double-checked locking on the @Volatile field; the application context is
                // stored, so no activity is retained.
                instance ?: AssetManager(context.applicationContext).also { instance = it }
            }
    }
}
