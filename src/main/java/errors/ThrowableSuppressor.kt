/*
 * Attaches one throwable to another as suppressed, using addSuppressed when the Android SDK level,
 * read once by reflection, is 19 or more or cannot be read, and otherwise leaving it to the parent
 * class.
 */
package errors

import platform.PlatformSuppressor

open class ThrowableSuppressor: PlatformSuppressor() {
    override fun suppress(
        cause: Throwable,
        exception: Throwable
    ) {
        if (isSdkAtLeast(19)) {
            cause.addSuppressed(exception)
        } else {
            super.suppress(cause, exception)
        }
    }

    /**
     * A null level makes this return true, so failure to read it leads to addSuppressed.
     */
    private fun isSdkAtLeast(sdkInt: Int) =
        SdkVersionHolder.sdkInt?.let { it >= sdkInt } ?: true

    private object SdkVersionHolder {
        val sdkInt: Int? = readSdkInt()

        // Reads Build.VERSION.SDK_INT reflectively; null when unavailable or not positive
        private fun readSdkInt(): Int? {
            val sdkInt = try {
                when (val obj = Class.forName("android.os.Build\$VERSION").getField("SDK_INT")[null]) {
                    is Int -> obj
                    else -> null
                }
            } catch (e: Throwable) {
                null
            }
            return when {
                // A level of zero or below counts as unreadable.
                sdkInt != null && sdkInt > 0 -> sdkInt
                else -> null
            }
        }
    }
}
