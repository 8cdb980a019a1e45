package com.dallelix.insurance.util

import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * Keyed MD5 (HMAC-MD5) with the given key bytes.
 */
class MD5Tool(key: ByteArray) {
    private val mac: Mac = Mac.getInstance("HmacMD5").apply { init(SecretKeySpec(key, "HmacMD5")) }

    fun ComputeHash(text: String): ByteArray = mac.doFinal(text.toByteArray(Charsets.UTF_8))

    companion object {
        /**
         * Lower-case hex, two digits a byte.
         */
        @JvmStatic
        fun byte2hex(bytes: ByteArray): String = bytes.joinToString("") { "%02x".format(it) }
    }
}
