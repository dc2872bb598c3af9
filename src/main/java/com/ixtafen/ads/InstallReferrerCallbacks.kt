/*
 * Reads the Play install referrer once per install, on the first activity creation in the process,
 * and hands it to Adjust. A preference flag is written only after the referrer is sent, and it
 * stops later launches from connecting again. A non-OK setup response or a RemoteException leaves
 * the flag unset, so a later launch tries again.
 */
package com.ixtafen.ads

import android.app.Activity
import android.os.Bundle
import android.os.RemoteException
import androidx.core.content.edit
import com.adjust.sdk.Adjust
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import kotlin.concurrent.thread

class InstallReferrerCallbacks : ActivityCallbacksBase() {
    /**
     * Per-instance guard, so only the first onActivityCreated on this instance does the check.
     */
    private var activityChecked = false

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        if (!activityChecked) {
            activityChecked = true
            val prefs = sdkPreferences(activity)
            if (prefs.getBoolean("checkedInstallReferrer", false)) {
                return
            }
            thread {
                val client = InstallReferrerClient.newBuilder(activity).build()
                client.startConnection(object : InstallReferrerStateListener {
                    override fun onInstallReferrerSetupFinished(responseCode: Int) {
                        when (responseCode) {
                            InstallReferrerClient.InstallReferrerResponse.OK -> {
                                // If the referrer cannot be read, the method returns before
                                // sending anything or setting the flag.
                                val response = try {
                                    client.installReferrer
                                } catch (e: RemoteException) {
                                    e.printStackTrace()
                                    return
                                }
                                val referrerUrl: String = response.installReferrer
                                // The flag is set only after sendReferrer returns on this separate
                                // thread, so a failure in the send leaves the referrer to be
                                // retried on a later launch.
                                thread {
                                    Adjust.getDefaultInstance().sendReferrer(referrerUrl, activity)
                                    sdkPreferences(activity).edit {
                                        putBoolean("checkedInstallReferrer", true)
                                    }
                                }
                                client.endConnection()
                            }
                        }
                    }

                    override fun onInstallReferrerServiceDisconnected() {

                    }
                })
            }
        }
    }
}
