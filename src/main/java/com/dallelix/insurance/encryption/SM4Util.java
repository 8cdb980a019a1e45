package com.dallelix.insurance.encryption;

import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.encoders.Hex;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * SM4 (GM/T 0002) in ECB mode with PKCS#5/7 padding, done by BouncyCastle; cipher text is Base64.
 * The key text becomes 16 bytes: 32 hex digits are decoded, any other text is its UTF-8 bytes,
 * zero-padded or cut to 16.
 */
public class SM4Util {
    private static final int KEY_SIZE = 16;

    public String encode(String plain, String key) {
        try {
            return Base64.toBase64String(process(true, plain.getBytes(StandardCharsets.UTF_8), key));
        } catch (InvalidCipherTextException e) {
            // Encryption pads its input, so this is not reached.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Throws when the text is not Base64 of SM4 cipher text made with this key.
     */
    public String decode(String cipher, String key) throws InvalidCipherTextException {
        return new String(process(false, Base64.decode(cipher), key), StandardCharsets.UTF_8);
    }

    private static byte[] process(boolean encrypt, byte[] input, String key) throws InvalidCipherTextException {
        PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new SM4Engine(), new PKCS7Padding());
        cipher.init(encrypt, new KeyParameter(keyBytes(key)));
        byte[] out = new byte[cipher.getOutputSize(input.length)];
        int len = cipher.processBytes(input, 0, input.length, out, 0);
        len += cipher.doFinal(out, len);
        return Arrays.copyOf(out, len);
    }

    private static byte[] keyBytes(String key) {
        if (key.matches("[0-9a-fA-F]{32}")) return Hex.decode(key);
        return Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), KEY_SIZE);
    }
}
