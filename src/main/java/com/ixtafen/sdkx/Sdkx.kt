/*
 * Ads and SdkX each lazily take the component injected before their first read, or else an empty
 * implementation; injecting after that first read changes nothing.
 */
package com.ixtafen.sdkx

val Ads: AdsComponent by lazy {
  adsComponent ?: object : AdsComponent {}
}

val SdkX: SdkXComponent by lazy {
  sdkXComponent ?: object : SdkXComponent {}
}

private var adsComponent: AdsComponent? = null

@InternalApi
fun injectAdsComponent(adsComponent: AdsComponent) {
  com.ixtafen.sdkx.adsComponent = adsComponent
}

private var sdkXComponent: SdkXComponent? = null

@InternalApi
fun injectSdkXComponent(sdkXComponent: SdkXComponent) {
  com.ixtafen.sdkx.sdkXComponent = sdkXComponent
}
