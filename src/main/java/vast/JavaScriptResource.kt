/*
 * One verification script; getOmidVerifications checks its url, apiFramework and browserOptional.
 */
package vast

class JavaScriptResource(
    val url: String = "",
    val apiFramework: String = "",
    val browserOptional: Boolean = false
)
