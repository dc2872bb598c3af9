/*
 * A WebView that reads styled attributes into a policy text builder and loads the generated HTML
 * after a short delay. The one-argument constructor skips this step.
 */
package com.ixtafen.policy

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

class EwPolicyWebView : WebView {

    constructor(context: Context): super(context)
    constructor(context: Context, attrs: AttributeSet?): super(context, attrs) {
        applyAttributes(context, attrs)
    }
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int): super(context, attrs, defStyle) {
        applyAttributes(context, attrs, defStyle)
    }

    private fun applyAttributes(context: Context, attrs: AttributeSet?, defStyle: Int = 0) {
        if (attrs == null) return
        val ta = context.obtainStyledAttributes(attrs, R.styleable.EwPolicyWebView, defStyle, 0)
        val foreColor = ta.getColor(
            R.styleable.EwPolicyWebView_foreColor,
            0x3D3D3D
        )
        val bgColor = ta.getColor(
            R.styleable.EwPolicyWebView_bgColor,
            0xFFFFFF
        )
        // Any content type other than 1 maps to policy type 2.
        val contentType = ta.getInt(R.styleable.EwPolicyWebView_ewContentType, 1)
        // The default 0 matches no PolicyAccount code, since codes start at 1, so an unset
        // attribute leads to the custom account branch.
        val policyAccountCode = ta.getInt(R.styleable.EwPolicyWebView_policyAccount, 0)
        val policyAccount = EwPolicySDK.PolicyAccount.values().firstOrNull { it.No_ == policyAccountCode }

        val customPolicyAccountName = ta.getString(R.styleable.EwPolicyWebView_customPolicyAccount)
        // An explicit isCNAccount wins. Otherwise the account counts as CN only when
        // customPolicyBriefAccount is absent.
        val isCNAccount = if (ta.hasValue(R.styleable.EwPolicyWebView_isCNAccount)) {
            ta.getBoolean(R.styleable.EwPolicyWebView_isCNAccount, false)
        } else !ta.hasValue(R.styleable.EwPolicyWebView_customPolicyBriefAccount)
        val email = ta.getString(R.styleable.EwPolicyWebView_customEmail)

        val builder = EwPolicySDK.newPolicyBuilder(context)
            .setForeColor(foreColor)
            .setBgColor(bgColor)
            .setPolicyType(if (contentType == 1) {
                1
            } else 2)
        if (policyAccount != null) {
            builder.setPolicyAccount(policyAccount)
        } else if (!customPolicyAccountName.isNullOrEmpty() && !email.isNullOrEmpty()) {
            builder.setAccountInfo(customPolicyAccountName, email, isCNAccount)
        }

        // The HTML is built inside the delayed call, 200 ms later. The values were already read,
        // so recycling the array first does not affect it.
        postDelayed({
            loadDataWithBaseURL(null, builder.buildContent(), "text/html", "UTF-8", null)
        }, 200)
        ta.recycle()
    }
}
