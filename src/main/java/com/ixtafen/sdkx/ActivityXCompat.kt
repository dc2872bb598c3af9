/*
 * Works like the plain-activity variant but extends AppCompatActivity: getResources returns one
 * ResourcesX, built lazily from this activity.
 */
package com.ixtafen.sdkx

import android.content.res.Resources
import androidx.appcompat.app.AppCompatActivity

@InternalApi
open class ActivityXCompat : AppCompatActivity() {
    private val resources by lazy {
        ResourcesX(this)
    }

    override fun getResources(): Resources {
        return resources
    }
}
