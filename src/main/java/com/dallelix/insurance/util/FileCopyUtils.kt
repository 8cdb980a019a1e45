package com.dallelix.insurance.util

import java.io.File
import java.io.IOException

object FileCopyUtils {
    /**
     * Copies srcPath over destPath, creating the destination folder; false when the copy fails.
     * Copying a file onto itself leaves it as it is.
     */
    fun copyFile(srcPath: String?, destPath: String?): Boolean {
        if (srcPath == null || destPath == null) return false
        return try {
            val src = File(srcPath)
            val dest = File(destPath)
            if (src.canonicalPath == dest.canonicalPath) return true
            dest.parentFile?.mkdirs()
            src.copyTo(dest, true)
            true
        } catch (e: IOException) {
            e.printStackTrace()
            false
        }
    }
}
