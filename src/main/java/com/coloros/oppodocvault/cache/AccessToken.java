/*
 * An immutable holder for one token response: the access and refresh tokens, the lifetime in
 * seconds, and the parse time in milliseconds, each returned unchanged by its getter.
 */
package com.coloros.oppodocvault.cache;

/**
 * Token response as parsed. The expiry is the lifetime in seconds (expires_in) and the refresh
 * time is when the response was parsed, in milliseconds.
 */
public class AccessToken {
    private String accessToken;
    private String refreshToken;
    private int expiresIn;
    private long tokenTime;

    public AccessToken(String accessToken, String refreshToken, int expiresIn, long tokenTime) {
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.expiresIn = expiresIn;
        this.tokenTime = tokenTime;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    /**
     * Returns the constructor's lifetime in seconds, widened to long; it is a duration, not a
     * point in time. The expiry instant in milliseconds is getRefreshTime() + getExpiryTime() *
     * 1000, e.g. 1000 + 3600 * 1000 = 3601000.
     */
    public long getExpiryTime() {
        return expiresIn;
    }

    public long getRefreshTime() {
        return tokenTime;
    }
}
