/*
 * Gives the application one ResourcesX, built from itself the first time getResources is called.
 */
package com.ixtafen.sdkx

import android.app.Application
import android.content.res.Resources

@InternalApi
open class AppX : Application() {
    private val resources by lazy {
        ResourcesX(this)
    }

    override fun getResources(): Resources {
        return resources
    }
}
