/*
 * Creates random tokens and a string hash of a token. generateToken gives 32 random bytes as
 * URL-safe Base64, and hashToken gives SHA-256 hex, Base64-encoded and then rewritten.
 */
package com.coloros.oppodocvault.crypto;

import android.util.Base64;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class TokenUtils {

    public static String generateToken()
    {
        SecureRandom random = new SecureRandom();
        byte[] bytes = new byte[32];
        random.nextBytes(bytes);
        // Without padding or wrapping, 32 bytes give a 43-character string.
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP
                | Base64.NO_PADDING);
    }

    public static String hashToken(String token){
        MessageDigest md;
        String result = null;
        try {
            md = MessageDigest.getInstance("SHA-256");
            md.update(token.getBytes(StandardCharsets.UTF_8));
            byte[] digest = md.digest();
            BigInteger bigInt = new BigInteger(1, digest);
            // %064x pads to 64 hex characters, keeping leading zeros of the digest.
            String hashtext = String.format("%064x", bigInt);
            byte[] encBase64 = Base64.encode(hashtext.getBytes(Charset.forName("UTF-8")),
                    Base64.NO_WRAP);
            result = new String(encBase64, StandardCharsets.UTF_8);
            // The 64 ASCII hex bytes encode to 88 characters ending in two "=" signs, so 86
            // characters remain.
            result = result.replaceAll("=", "");
            result = result.replace("+", "-");
            // Slashes become spaces, not underscores, so the result can contain spaces.
            result = result.replaceAll("/", " ");

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return result;
    }
}
