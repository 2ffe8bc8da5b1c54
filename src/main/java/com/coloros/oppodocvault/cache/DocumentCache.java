/*
 * Process-wide singleton holding a map of DocumentEntity objects by Integer key. clearSelection
 * unmarks each entity before dropping it, so entities held elsewhere do not keep a stale selected
 * state.
 */
package com.coloros.oppodocvault.cache;

import com.coloros.oppodocvault.repository.db.entities.DocumentEntity;

import java.util.HashMap;

public class DocumentCache {
    private static DocumentCache instance;

    public HashMap<Integer, DocumentEntity> documents;

    private DocumentCache() {
        documents = new HashMap<>();
    }

    /**
     * Lazily created under the class lock, so concurrent first calls still share one instance.
     */
    public static synchronized DocumentCache getInstance() {
        if (instance == null) {
            instance = new DocumentCache();
        }
        return instance;
    }

    public void clearSelection() {
        // Entities are unmarked before clear, since after clear the map no longer reaches them.
        for (DocumentEntity entity : documents.values()) {
            entity.setSelected(false);
        }

        documents.clear();
    }
}
