package com.ralrelix.sdk.m1;

import com.ralrelix.sdk.device.AesCipher;

import java.nio.charset.StandardCharsets;

/**
 * Encrypts strings with the SDK's AES cipher under a key derived from the given secret; the result is Base64.
 */
public final class AesStringEncryptor {

    private final AesCipher cipher;

    public AesStringEncryptor(String secret) throws Exception {
        if (secret == null) {
            throw new IllegalArgumentException("No secret for the encryptor");
        }
        this.cipher = new AesCipher(secret);
    }

    public String encrypt(String value) throws Exception {
        return AesCipher.encodeBase64(cipher.encrypt(value.getBytes(StandardCharsets.UTF_8)));
    }
}
