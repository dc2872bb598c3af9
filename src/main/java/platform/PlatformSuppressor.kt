package platform

/**
 * Base of the platform suppressors: before API 19 a Throwable has no addSuppressed, so by default
 * the suppressed exception is dropped.
 */
open class PlatformSuppressor {
    /**
     * The default keeps nothing: the exception is lost and cause is left unchanged.
     */
    open fun suppress(cause: Throwable, exception: Throwable) {}
}
