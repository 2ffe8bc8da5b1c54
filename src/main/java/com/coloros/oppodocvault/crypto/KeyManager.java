/*
 * Manages one AES key in the Android Keystore under a fixed alias. The constructor creates the key
 * when none exists, and getKey looks it up again on each call, returning null on any failure.
 */
package com.coloros.oppodocvault.crypto;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Log;

import java.security.KeyStore;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public class KeyManager {

    KeyManager() {
        createKey();
    }

    private void createKey(){
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            SecretKey key = (SecretKey) keyStore.getKey("DocEncryptAlias", null);
            // Generation runs only when the alias is empty, so an existing key is reused across
            // runs.
            if(key == null) {
                KeyGenerator keyGenerator = KeyGenerator.getInstance(
                        KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
                KeyGenParameterSpec keyGenParameterSpec = new KeyGenParameterSpec.Builder(
                        "DocEncryptAlias",
                        KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                        .setUserAuthenticationRequired(false)
                        .setRandomizedEncryptionRequired(false)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                        .build();

                keyGenerator.init(keyGenParameterSpec);
                keyGenerator.generateKey();
            }
        } catch (Exception e) {
            Log.d("KeyCreator", "Error generating key");
            e.printStackTrace();
        }
    }

    /**
     * Returns null if the keystore cannot be loaded or read; CryptoUtils then returns null from
     * encrypt and decrypt.
     */
    SecretKey getKey(){
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            return (SecretKey) keyStore.getKey("DocEncryptAlias", null);
        } catch (Exception e) {
            Log.d("KeyCreator", " Error getting key");
            e.printStackTrace();
        }
        return null;
    }
}
