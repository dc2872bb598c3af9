package com.ixtafen.sdkx

/**
 * The SDK core service that can be injected beside the ads; with none injected, SdkX is empty.
 */
interface SdkXComponent
