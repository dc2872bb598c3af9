package com.ixtafen.sdkx

/**
 * Marks the parts of SdkX that only the SDK's own modules use.
 */
@Retention(AnnotationRetention.BINARY)
annotation class InternalApi
