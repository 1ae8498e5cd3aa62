package com.payu.assetprovider.imagecache

import android.util.LruCache
import com.payu.assetprovider.model.ImageDetails

object ImageCache {


    // Get max available VM memory, exceeding this amount will throw an
    // OutOfMemory exception. Stored as an Int as LruCache takes an
    // Int in its constructor.
    val maxMemory = Runtime.getRuntime().maxMemory().toInt()

    // Use 1/8th of the available memory for this memory cache.
    private val cacheSize: Int

    // Init LruCache Here
    private val memoryCache: ImageDetailsLruCache

    init {
        // With no sizeOf override, LruCache counts entries, so this caps the entry count. For
        // example, a 268435456-byte heap gives 33554432.
        cacheSize = maxMemory / 8
        memoryCache = ImageDetailsLruCache(cacheSize)
    }

    internal class ImageDetailsLruCache(maxSize: Int) : LruCache<String, ImageDetails>(maxSize)

    fun get(key: String): ImageDetails? = memoryCache.get(key)

    fun put(key: String, details: ImageDetails) {
        memoryCache.put(key, details)
    }
}
