/*
 * Outcome of a request: Success carries body, headers and timestamp, Failure an error message;
 * both carry a status code.
 */
package app.network

/**
 * Struct containing the result of a request.
 */
sealed class RequestResult<T> {
    abstract val statusCode: Int

    /**
     * This depends only on the status code, so a Success holding 404 is not a success.
     */
    val isSuccess: Boolean
        get() = statusCode in 200..299

    class Success<T>(
        override val statusCode: Int,
        val body: T,
        val headers: Map<String, List<String>>,
        val timestamp: Long
    ) : RequestResult<T>()


    class Failure<T>(
        override val statusCode: Int,
        val errorMessage: String
    ) : RequestResult<T>()
}
