/*
 * The read and write contract for stored tokens. insert saves the row, deleteAll clears it, and
 * each getter returns one column of that row.
 */
package com.coloros.oppodocvault.repository.db.dao;

import com.coloros.oppodocvault.repository.db.entities.AuthData;

/**
 * The _Authentication table holds a single row. The getters read it without an id.
 */
public interface AuthenticationDao {

    void deleteAll();

    /**
     * Replaces the row with the same id, so saving again overwrites the stored tokens.
     */
    long insert(AuthData authData);

    String getAccessToken();

    String getRefreshToken();

    long getExpiryTime();

    long getRefreshTime();
}
