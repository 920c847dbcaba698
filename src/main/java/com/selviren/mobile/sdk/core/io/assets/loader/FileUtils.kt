package com.selviren.mobile.sdk.core.io.assets.loader

import com.selviren.mobile.sdk.api.KlarnaMobileSDKCommon
import java.io.File

internal object FileUtils {

    fun findFile(fileName: String): File? {
        return runCatching {
            // Gives null when no application is set, when the file does not exist in filesDir, or
            // when anything throws.
            KlarnaMobileSDKCommon.application?.applicationContext?.let { context ->
                val file = File(context.filesDir, fileName)
                if (file.exists()) {
                    file
                } else {
                    null
                }
            }

        }.getOrNull()
    }

    /**
     * Synchronized on the FileUtils object, so only one file read runs at a time across all
     * loaders. A read failure is thrown to the caller, which reports it.
     */
    @Synchronized
    fun readFileText(file: File): String? {
        return file.readText()
    }
}
