package com.ixtafen.ads

import android.app.Application
import android.content.ContextWrapper
import android.content.pm.ApplicationInfo
import android.os.Bundle

/**
 * The application as seen by an SDK that reads the store from the APP_STORE meta-data: the
 * application info carries the channel under that key.
 */
internal class MetaInjectApplication(application: Application) : ContextWrapper(application) {
    override fun getApplicationInfo(): ApplicationInfo {
        // A copy, so the shared ApplicationInfo keeps its own meta-data.
        val info = ApplicationInfo(super.getApplicationInfo())
        // The bundle is copied too; without meta-data, a new bundle holds only APP_STORE.
        info.metaData = Bundle(info.metaData ?: Bundle()).apply {
            putString("APP_STORE", AdsSdkComponent.getChannel())
        }
        return info
    }
}
