/*
 * Downloads a URL with a plain GET and returns the body as text, or parses it as a JSON object.
 * Any failure, including a non-200 status, yields null rather than an exception.
 */
package com.ixtafen.config.util

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

object HttpUtil {
    enum class State{
        CONNECT_ERROR,SERVER_ERROR,OK
    }

    fun fetchText(urlStr: String): String? {
        var inputStream: InputStream? = null
        var isr: InputStreamReader? = null
        var br: BufferedReader? = null
        var con: HttpURLConnection? = null
        try {
            val url = URL(urlStr)
            con = url.openConnection() as HttpURLConnection?
            con!!.connectTimeout = 5 * 1000
            con.doInput = true
            con.doOutput = false
            con.requestMethod = "GET"
            val state = if (con.responseCode == HttpURLConnection.HTTP_OK) {
                inputStream = con.inputStream
                // The body is decoded as UTF-8 whatever charset the server declares, then read in
                // 1024-char chunks.
                isr = InputStreamReader(inputStream, "UTF-8")
                br = BufferedReader(isr)
                val buffer = StringBuilder()
                var line: Int
                val chars = CharArray(1024)
                line = br.read(chars)
                while (line != -1) {
                    buffer.append(chars, 0, line)
                    line = br.read(chars)
                }
                // Returning here still runs the finally block, which closes the readers and
                // disconnects.
                return buffer.toString()
            } else {
                null
            }
            return state
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                inputStream?.close()
                isr?.close()
                br?.close()
            } catch (e: IOException) {

            }
            con?.disconnect()
        }
        return null
    }

    fun fetchJson(urlStr: String): JSONObject? {
        return try {
            // A null from fetchText returns early; malformed JSON is caught and also gives null.
            JSONObject(fetchText(urlStr) ?: return null)
        } catch (e: Exception) {
            null
        }
    }
}
