/*
 * Returns one ResourcesX, built lazily from this activity the first time getResources is called.
 */
package com.ixtafen.sdkx

import android.app.Activity
import android.content.res.Resources

@InternalApi
open class ActivityX : Activity() {
    private val resources by lazy {
        ResourcesX(this)
    }

    override fun getResources(): Resources {
        return resources
    }
}
