/*
 * Callback that hands over a cached user's details and, separately, an access token string.
 */
package com.coloros.oppodocvault.repository.network.listener;

import com.coloros.oppodocvault.cache.UserDetails;

public interface ResultListener {
    void onResult(UserDetails user);
    void onAccessToken(String accessToken);
}
