/*
 * Pairs an integer id with a name as an immutable value; both are fixed at construction.
 */
package com.coloros.oppodocvault.repository.db.entities;

public class IdNamePair {
    private int id;
    private String name;

    public IdNamePair (int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }
}
