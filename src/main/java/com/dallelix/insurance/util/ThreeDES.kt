package com.dallelix.insurance.util

import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/**
 * DESede/ECB/PKCS5Padding with Base64 text. The key is the UTF-8 bytes of the key text,
 * zero-padded or cut to 24 bytes.
 */
object ThreeDES {
    private const val TRANSFORMATION = "DESede/ECB/PKCS5Padding"

    fun encode(plain: String, key: String): String =
        Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(plain.toByteArray(Charsets.UTF_8)))

    fun decode(cipherText: String, key: String): String =
        String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.getDecoder().decode(cipherText)), Charsets.UTF_8)

    private fun cipher(mode: Int, key: String): Cipher {
        val keyBytes = key.toByteArray(Charsets.UTF_8).copyOf(24)
        return Cipher.getInstance(TRANSFORMATION).apply { init(mode, SecretKeySpec(keyBytes, "DESede")) }
    }
}
