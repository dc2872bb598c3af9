package com.ixtafen.sdkx

import android.content.ContextWrapper
import android.content.res.Resources

/**
 * The resources of ActivityX, ActivityXCompat and AppX: a pass-through over their base context's
 * resources. It reads the base context, never the wrapper's own getResources(), which answers with
 * this object.
 */
@Suppress("DEPRECATION")
class ResourcesX(context: ContextWrapper) : Resources(
    context.baseContext.resources.assets,
    context.baseContext.resources.displayMetrics,
    context.baseContext.resources.configuration
)
