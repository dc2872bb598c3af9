/*
 * Exposes the given cache controller through the CacheStatusProvider interface.
 */
package app.payload

import app.controllers.CacheController
import com.draratix.android.sdk.model.CacheStatusProvider

class CacheStatusPayload(
    override val cacheController: CacheController
) : CacheStatusProvider
