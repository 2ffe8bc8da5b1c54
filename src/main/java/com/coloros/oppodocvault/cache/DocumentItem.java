/*
 * Holds a document's title, path, tag list and hash passed in through the constructor; getters
 * expose title, path and tags.
 */
package com.coloros.oppodocvault.cache;

import java.util.List;

public class DocumentItem {
    private String title;
    private String path;
    private String hash;
    private List<String> tags;

    public DocumentItem(String title, String path, List<String> tags, String hash) {
        this.title = title;
        this.path = path;
        // The caller's list is stored directly, so later changes to that list show through
        // getTags.
        this.tags = tags;
        this.hash = hash;
    }

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }

    public List<String> getTags() {
        return tags;
    }
}
