package com.coloros.oppodocvault.repository.db.entities;

/**
 * Row of the _Recommendation table: a document type and whether it has been fetched (1) or is
 * still recommended (0).
 */
public class IssuerEntity {
    private int id;
    private String name;
    private int isFetched;

    public IssuerEntity(int id, String name, int isFetched) {
        this.id = id;
        this.name = name;
        this.isFetched = isFetched;
    }

    public int getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public int getIsFetched() {
        return this.isFetched;
    }
}
