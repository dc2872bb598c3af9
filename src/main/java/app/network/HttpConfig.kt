/*
 * Request settings that default to following redirects, 30 * 1000 = 30000 for both timeouts, and
 * no extra headers.
 */
package app.network

class HttpConfig constructor(val followRedirect: Boolean = true,
                                 val readTimeout: Int = 30 * 1000,
                                 val connectionTimeout: Int = 30 * 1000,
                                 val additionalHeaders: Map<String, String> = HashMap())
