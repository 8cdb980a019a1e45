package com.dallelix.insurance.encryption;

import org.bouncycastle.util.encoders.Hex;

import java.nio.charset.Charset;

/**
 * SM3 hash (GM/T 0004), done by BouncyCastle.
 */
public class SM3Digest {

    /**
     * The SM3 hash of data encoded in charset, as 64 lower-case hex digits.
     */
    public static String getSM3Sign(String data, String charset) {
        byte[] input = data.getBytes(Charset.forName(charset));
        org.bouncycastle.crypto.digests.SM3Digest digest = new org.bouncycastle.crypto.digests.SM3Digest();
        digest.update(input, 0, input.length);
        byte[] hash = new byte[digest.getDigestSize()];
        digest.doFinal(hash, 0);
        return Hex.toHexString(hash);
    }
}
