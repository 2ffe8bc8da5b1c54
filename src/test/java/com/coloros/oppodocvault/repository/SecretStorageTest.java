/*
 * Tests the repository's secret storage. The PIN goes through savePin and getPin. The token
 * lifetime is checked by NetworkHelper.isTokenExpired after the repository's private saveAuthData,
 * reached by reflection, has written the tokens.
 */
package com.coloros.oppodocvault.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.coloros.oppodocvault.preferences.VaultPreferences;
import com.coloros.oppodocvault.repository.network.NetworkHelper;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The PIN is stored encrypted with the key store's key. Tokens are stored with their lifetime (seconds) and issue time (ms). A token counts as
 * expired 10 seconds before its lifetime ends, or when none is stored.
 */
@RunWith(RobolectricTestRunner.class)
public class SecretStorageTest extends RepositoryTestBase {

    @Test
    public void pinIsStoredEncryptedAndReadsBack() {
        assertNull(repository.getPin());

        assertTrue(repository.savePin("2468"));
        // The raw preference value must differ from the typed digits, while getPin still returns
        // them.
        assertNotEquals("2468", VaultPreferences.getInstance(context).getString("pin"));
        assertEquals("2468", repository.getPin());
    }

    @Test
    public void tokenExpiresTenSecondsBeforeItsLifetimeEnds() throws Exception {
        // With no token saved, the token counts as expired.
        assertTrue(NetworkHelper.isTokenExpired(context));

        long now = System.currentTimeMillis();
        saveTokens("access", "refresh", 3600, now);
        assertFalse(NetworkHelper.isTokenExpired(context));
        // Issued 3580 s ago with a 3600 s lifetime leaves 20 s, more than the 10 s margin, so the
        // token is still valid.
        saveTokens("access", "refresh", 3600, now - 3580_000);
        assertFalse(NetworkHelper.isTokenExpired(context));
        // Issued 3595 s ago leaves 5 s, inside the 10 s margin, so the token counts as expired.
        saveTokens("access", "refresh", 3600, now - 3595_000);
        assertTrue(NetworkHelper.isTokenExpired(context));
    }

    /**
     * The step requestAccessToken and refreshAccessToken take after parsing a token response.
     */
    private boolean saveTokens(String accessToken, String refreshToken, long lifetimeSeconds, long issuedAt) throws Exception {
        // The method is private, so it is looked up by its exact name and its (String, String,
        // long, long) parameters. Renaming it or changing its parameters makes this throw
        // NoSuchMethodException and fails the test.
        Method saveAuthData = DocumentRepository.class.getDeclaredMethod("saveAuthData", String.class, String.class, long.class, long.class);
        saveAuthData.setAccessible(true);
        return (Boolean) saveAuthData.invoke(repository, accessToken, refreshToken, lifetimeSeconds, issuedAt);
    }
}
