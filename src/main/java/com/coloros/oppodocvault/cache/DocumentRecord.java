/*
 * Holds title, path, tags and hash set once in the constructor; only title and path have getters.
 */
package com.coloros.oppodocvault.cache;

import java.util.List;

public class DocumentRecord {
    private String title;
    private String path;
    private String hash;
    private List<String> tags;

    public DocumentRecord(String title, String path, List<String> tags, String hash) {
        this.title = title;
        this.path = path;
        this.tags = tags;
        this.hash = hash;
    }

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }

}
