/*
 * One parsed verification entry; verificationParameters stays null when the JSON has no
 * "VerificationParameters" object.
 */
package vast

class AdVerification(
    val vendor: String,
    val javascriptResources: List<JavaScriptResource>,
    val trackings: List<Tracking>,
    val verificationParameters: String?
)
