package com.ixtafen.sdkx

/**
 * The ad formats of the SdkX core; adapters read the lower-case name as the ad type string.
 */
enum class AdType {
    /**
     * Renaming a constant changes the lower-case type string, such as "interstitial".
     */
    VIDEO, INTERSTITIAL, BANNER, SPLASH, NATIVE, OTHER
}
