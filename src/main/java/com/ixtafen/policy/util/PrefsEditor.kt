package com.ixtafen.policy.util

import android.content.SharedPreferences

/**
 * The policy SDK's preferences file, read and edited as SharedPreferences.
 */
class PrefsEditor(preferences: SharedPreferences) : SharedPreferences by preferences
