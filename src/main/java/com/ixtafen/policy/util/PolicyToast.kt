/*
 * Shows centered toasts whose view is the TextView inflated from ew_policy_toast; the three
 * methods differ only in the text source and the length: a string resource shown short or long, or
 * a plain string shown long.
 */
package com.ixtafen.policy.util

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.StringRes
import com.ixtafen.policy.R

object PolicyToast {

    fun showShortToast(context: Context, @StringRes messageRes: Int) {
        // The cast requires the layout root to be a TextView, else it throws ClassCastException;
        // inflating with a null parent drops the root's layout params.
        val toastView = LayoutInflater.from(context).inflate(R.layout.ew_policy_toast, null) as TextView
        toastView.setText(messageRes)
        val toast = Toast(context)
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.duration = Toast.LENGTH_SHORT
        // Custom toast views are deprecated from Android 11 (API 30) and are not shown for toasts
        // posted while the app is in the background.
        toast.view = toastView
        toast.show()
    }

    fun showLongToast(context: Context, @StringRes messageRes: Int) {
        val toastView = LayoutInflater.from(context).inflate(R.layout.ew_policy_toast, null) as TextView
        toastView.setText(messageRes)
        val toast = Toast(context)
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.duration = Toast.LENGTH_LONG
        toast.view = toastView
        toast.show()
    }

    /**
     * Uses LENGTH_LONG, the same as showLongToast.
     */
    fun showToast(context: Context, res: String) {
        val toastView = LayoutInflater.from(context).inflate(R.layout.ew_policy_toast, null) as TextView
        toastView.setText(res)
        val toast = Toast(context)
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.duration = Toast.LENGTH_LONG
        toast.view = toastView
        toast.show()
    }
}
