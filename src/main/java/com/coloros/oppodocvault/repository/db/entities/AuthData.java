package com.coloros.oppodocvault.repository.db.entities;

/**
 * Row of the _Authentication table: the encrypted tokens, the token lifetime in seconds and the
 * time the token was issued in milliseconds.
 */
public class AuthData {
    private int id;
    private String accessToken;
    private String refreshToken;
    private long expiryTime;
    private long refreshTime;

    public AuthData(int id, String accessToken, String refreshToken, long expiryTime, long refreshTime) {
        this.id = id;
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.expiryTime = expiryTime;
        this.refreshTime = refreshTime;
    }

    public int getId() {
        return this.id;
    }

    public String getAccessToken() {
        return this.accessToken;
    }

    public String getRefreshToken() {
        return this.refreshToken;
    }

    public long getExpiryTime() {
        return this.expiryTime;
    }

    public long getRefreshTime() {
        return this.refreshTime;
    }
}
