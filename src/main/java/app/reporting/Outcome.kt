/*
 * Result type: Ok for success, or Failure carrying a code and message.
 */
package app.reporting

sealed class Outcome {
    object Ok: Outcome()
    class Failure(val code: Int, val message: String): Outcome()
}
