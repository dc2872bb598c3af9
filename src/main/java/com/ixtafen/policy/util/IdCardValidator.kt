package com.ixtafen.policy.util

import com.ixtafen.policy.EwPolicySDK
import java.util.Calendar

/**
 * Age checks on the birthday that the ID card gives.
 */
object IdCardValidator {
    /**
     * True while the user is under 18; an unknown birthday (0) is not restricted.
     */
    fun isRestrictedAge(birthday: Long): Boolean {
        // A zero or negative birthday counts as unknown and never restricts.
        if (birthday <= 0) return false
        val adult = Calendar.getInstance().apply {
            timeInMillis = birthday
            add(Calendar.YEAR, 18)
        }
        // Compared with the SDK's clock, which need not be the device clock.
        return EwPolicySDK.currentTime() < adult.timeInMillis
    }
}
