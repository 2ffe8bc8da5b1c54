/*
 * Checks the PKCE helpers: generateToken gives a fresh URL-safe verifier, and hashToken derives
 * the challenge sent with it.
 */
package com.coloros.oppodocvault.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TokenUtilsTest {

    @Test
    public void verifierIs43UrlSafeCharactersAndFreshEachTime() {
        String verifier = TokenUtils.generateToken();
        // 43 characters is the unpadded Base64 length of 32 bytes. The pattern also rules out '+',
        // '/' and '=' padding.
        assertEquals(43, verifier.length());
        assertTrue(verifier, verifier.matches("[A-Za-z0-9_-]+"));
        assertNotEquals(verifier, TokenUtils.generateToken());
    }

    /**
     * The 64 hex characters are 64 bytes, which make 88 Base64 characters ending in two '='. With
     * those dropped, 86 remain. Encoding the raw 32-byte digest instead would fail this test.
     */
    @Test
    public void challengeIsBase64OfTheHexDigestWithoutPadding() {
        // SHA-256("abc") = ba7816bf...15ad; its 64 hex characters Base64 encoded, '=' dropped.
        assertEquals("YmE3ODE2YmY4ZjAxY2ZlYTQxNDE0MGRlNWRhZTIyMjNiMDAzNjFhMzk2MTc3YTljYjQxMGZmNjFmMjAwMTVhZA",
                TokenUtils.hashToken("abc"));
    }
}
