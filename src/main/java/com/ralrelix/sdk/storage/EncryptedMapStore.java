/*
 * A BreadcrumbStore whose stored strings are AES-encrypted and then Base64-encoded, done by
 * overriding encode and decode with an AesCipher built from the given secret. Both directions use
 * UTF-8 text and map null to null. On any failure they log the message at info level and return
 * null, so a value that cannot be decrypted reads as absent in TransactionalStore.get.
 */
package com.ralrelix.sdk.storage;

import android.content.SharedPreferences;

import com.ralrelix.sdk.device.AesCipher;
import com.ralrelix.sdk.logging.SdkLogger;

public abstract class EncryptedMapStore<T, K> extends BreadcrumbStore<T, K> {
    private static final SdkLogger log = new SdkLogger(EncryptedMapStore.class.getName());
    private final AesCipher cipher;

    public EncryptedMapStore(String secret, SharedPreferences shared, Class<T> type) throws Exception {
        super(shared, type);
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
