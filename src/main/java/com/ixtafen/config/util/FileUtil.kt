package com.ixtafen.config.util

import java.io.File
import java.io.IOException

/**
 * UTF-8 text files for the cached remote config.
 */
object FileUtil {
    // Null when the file cannot be read.
    fun readFile(file: File): String? = try {
        file.readText()
    } catch (e: IOException) {
        null
    }

    fun writeFile(text: String, file: File) {
        try {
            // Overwrites the whole file in UTF-8; an IOException is dropped, so callers get no
            // sign of it.
            file.writeText(text)
        } catch (e: IOException) {
        }
    }
}
