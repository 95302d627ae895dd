/*
 * Encrypts what SharedPreferenceStore writes. encode turns UTF-8 JSON text into AES ciphertext and
 * then into Base64, and decode reverses both steps, using an AesCipher made from the secret. Null
 * passes through as null. Any cipher or Base64 error is logged at info level and yields null,
 * which CachingStore.get then treats as no stored value.
 */
package com.ralrelix.sdk.storage;

import android.content.SharedPreferences;

import com.ralrelix.sdk.device.AesCipher;
import com.ralrelix.sdk.logging.SdkLogger;

public final class EncryptedPreferences extends SharedPreferenceStore {

    private static final SdkLogger log = new SdkLogger(EncryptedPreferences.class.getName());
    private final AesCipher cipher;

    public EncryptedPreferences(String secret, SharedPreferences prefs) throws Exception {
        super(prefs);
        cipher = new AesCipher(secret);
    }

    @Override
    public final String decode(String value) {
        if (value == null) {
            return null;
        }
        try {
            return new String(cipher.decrypt(AesCipher.decodeBase64(value)), "UTF8");
        } catch (Exception e) {
            log.info("Decode error: {}", e.getMessage());
            return null;
        }
    }

    @Override
    public final String encode(String value) {
        if (value == null) {
            return null;
        }
        try {
            return AesCipher.encodeBase64(cipher.encrypt(value.getBytes("UTF8")));
        } catch (Exception e) {
            log.info("Encode error: {}", e.getMessage());
            return null;
        }
    }
}
