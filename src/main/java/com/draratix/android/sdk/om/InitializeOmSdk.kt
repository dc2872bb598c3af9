/*
 * Loads the OM SDK JavaScript library text into the controller's jsLibrary, working on the
 * controller's dispatcher. The text comes from a cache file named after the last path segment of
 * sdkUrl. If that file is missing, the library is fetched with the controller's HTTP client,
 * cached and returned. A failed request is logged and sets jsLibrary to null.
 */
package com.draratix.android.sdk.om

import com.draratix.android.sdk.utility.DraraTixLog
import java.io.File
import kotlinx.coroutines.withContext
import r5.RequestResult
import s5.OpenMeasurementController

internal class InitializeOmSdk(private val controller: OpenMeasurementController) {
    suspend fun run() {
        controller.jsLibrary = withContext(controller.dispatcher) {
            fetchOmSdkJsLibrary(controller.sdkUrl, controller)
        }
    }

    /**
     * Returns the OM SDK js library from the cache directory, or downloads it and caches it
     * when it is not there yet. Returns null when the download fails.
     */
    private suspend fun fetchOmSdkJsLibrary(
        sdkUrl: String,
        controller: OpenMeasurementController
    ): String? {
        val context = controller.context
        // For a sdkUrl ending in "/v2/omsdk.js" this gives "omsdk.js", so a URL with another file
        // name misses the cache and downloads again.
        val urlSplit = sdkUrl.substringAfterLast("/")
        val fileCache = withContext(controller.dispatcher) {
            File(context.cacheDir.absolutePath + "/draratix_omsdk/$urlSplit")
        }
        return if (fileCache.exists()) {
            fileCache.readText()
        } else {
            val result = controller.httpClient.request(sdkUrl)
            when (result) {
                is RequestResult.Success -> run {
                    // apply returns result.value, the downloaded text, as the function result once
                    // the write below has run.
                    result.value.apply {
                        withContext(controller.dispatcher) {
                            val cacheDir = File(context.cacheDir.absolutePath + "/draratix_omsdk/")
                            if (cacheDir.exists()) {
                                // Deleting the directory first keeps only the newest library file,
                                // dropping files saved under other URL names.
                                val cleaned = cacheDir.deleteRecursively()
                                DraraTixLog.d("Cleaning cache directory successful = $cleaned")
                            }
                            cacheDir.mkdir()
                            val baseFile = File(
                                cacheDir,
                                urlSplit
                            )
                            baseFile.writeText(this)
                        }
                    }
                }
                else -> run {
                    DraraTixLog.e("Error with network call to fetch OM SDK js library. $sdkUrl")
                    null
                }
            }
        }
    }
}
