/*
 * Opens the private "ew_analytics" preferences file and wraps it in a new PrefsStore on each call.
 */
package com.ixtafen.remote_config.shared_preferences

import android.content.Context

object PrefsStoreFactory {
    fun open(context: Context): PrefsStore {
        return PrefsStore(
            context.getSharedPreferences("ew_analytics", Context.MODE_PRIVATE)
        )
    }
}
