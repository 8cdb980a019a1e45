package com.dallelix.insurance.util

import java.security.MessageDigest

object V3Sign {
    /**
     * SHA-256 of the UTF-8 text, as lower-case hex.
     */
    @JvmStatic
    fun sha256Hex(text: String): String =
        MD5Tool.byte2hex(MessageDigest.getInstance("SHA-256").digest(text.toByteArray(Charsets.UTF_8)))
}
