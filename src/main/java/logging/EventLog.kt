package logging

import android.util.Log

/**
 * The event SDK's debug log: each call is one line of its parts under the tag "EwQuavaZa-Event".
 */
object EventLog {
    fun log(vararg parts: Any?) {
        // Parts are joined by single spaces, and a null part prints as "null".
        Log.d("EwQuavaZa-Event", parts.joinToString(" "))
    }
}
