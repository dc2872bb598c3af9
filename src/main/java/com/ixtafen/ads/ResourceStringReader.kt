/*
 * Looks up string resources by name at runtime, in the package that owns R, and returns an empty
 * string when no resource has that name.
 */
package com.ixtafen.ads

import android.content.Context
import android.content.res.Resources

class ResourceStringReader(context: Context) {

    private val resources: Resources = context.resources
    private val packageName: String = resources.getResourcePackageName(R.string.dummy_string)

    fun getString(name: String): String {
        val id = resources.getIdentifier(name, "string", packageName)
        return if (id == 0) "" else resources.getString(id)
    }

}
