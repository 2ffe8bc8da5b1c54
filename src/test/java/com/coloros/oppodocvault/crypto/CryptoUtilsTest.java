/*
 * Pins CryptoUtils' HMAC and SHA-256 outputs to known values. The byte and file HMAC paths must
 * agree on one Base64 value, failures give null instead of throwing, and the digest is lowercase
 * hex.
 */
package com.coloros.oppodocvault.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CryptoUtilsTest {

    private static final byte[] FOX = "The quick brown fox jumps over the lazy dog".getBytes(StandardCharsets.UTF_8);
    /**
     * Expected Base64 HMAC of FOX under the key "key". Both HMAC paths are compared against this
     * one value, so they must encode alike.
     */
    private static final String FOX_HMAC = "97yD9DBThCSxMpjmqm+xQ+9NWaFJRhdZl0edvC0aPNg=";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void hmacOfBytesAndOfTheSameFileAgree() throws Exception {
        assertEquals(FOX_HMAC, CryptoUtils.hmac(FOX, "key"));
        File file = folder.newFile("fox.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(FOX);
        }
        assertEquals(FOX_HMAC, CryptoUtils.hmacFile(file, "key"));
    }

    @Test
    public void hmacFailuresGiveNull() {
        // A missing file and a null key each come back as null, with no exception reaching the
        // test.
        assertNull(CryptoUtils.hmacFile(new File(folder.getRoot(), "missing.pdf"), "key"));
        assertNull(CryptoUtils.hmac(FOX, null));
    }

    @Test
    public void sha256IsZeroPaddedHexAndNullForNull() {
        // Each digest byte must give two hex digits: a byte such as 0x01 prints as "01", not "1",
        // which keeps the string at 64 characters.
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", CryptoUtils.sha256("abc"));
        assertNull(CryptoUtils.sha256(null));
    }
}
