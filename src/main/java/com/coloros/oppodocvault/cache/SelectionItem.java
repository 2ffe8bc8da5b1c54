/*
 * An immutable pair of display strings, a name and a description, set once in the constructor and
 * read through the two getters; either may be null.
 */
package com.coloros.oppodocvault.cache;

/**
 * A selectable entry with a name and a line of description.
 */
public class SelectionItem {
    private String name;
    private String description;

    public SelectionItem(String name, String description) {
        this.name = name;
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }
}
