/*
 * Backs the move-to-category screen by passing category work to DocumentRepository. initRepository
 * must run first, since every other method uses the repository field it sets. buildCategoryList
 * walks the stored category names in LinkedHashSet insertion order and pairs each name with its
 * documents. A category that comes back with no documents is deleted as a tag while the list is
 * being built, so calling it can change stored data.
 */
package com.coloros.oppodocvault.views.movetoscreen.viewmodel;

import androidx.lifecycle.ViewModel;

import com.coloros.oppodocvault.repository.DocumentRepository;
import com.coloros.oppodocvault.repository.db.entities.DocumentEntity;
import com.coloros.oppodocvault.views.landingscreen.DocumentSection;
import com.coloros.oppodocvault.views.movetoscreen.MoveToCategoryActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;

public class MoveToCategoryViewModel extends ViewModel {
    private DocumentRepository repository;

    public void initRepository(MoveToCategoryActivity activity) {
        repository = DocumentRepository.getInstance(activity);
    }

    public LinkedHashSet<String> getCategoryNames() {
        return repository.getSelectedItems();
    }

    /**
     * Example: stored names {A, B}, where B returns null or an empty list, give one section for A
     * and a deleteTag call for B. The result is empty when no category has documents.
     */
    public ArrayList<DocumentSection> buildCategoryList() {
        LinkedHashSet<String> categories = getCategoryNames();
        ArrayList<DocumentSection> sections = new ArrayList<>();

        for (String category : categories) {
            List<DocumentEntity> docs = repository.getDocumentListByCategory(category);
            // A null result and an empty result both go to the delete branch.
            if (docs != null && !docs.isEmpty()) {
                DocumentSection section = new DocumentSection(category, docs);
                sections.add(section);
            } else {
                // Categories without documents are dropped
                repository.deleteTag(category);
            }
        }
        return sections;
    }

    public void moveDocument(DocumentEntity doc, String category) {
        repository.updateDocumentCategory(doc, category);
    }

    public void removeCategory(String category) {
        repository.deleteTag(category);
    }

    public void createCategory(String name) {
        repository.insertTag(name);
    }

    public void saveCategoryNames(HashSet<String> categories) {
        repository.setSelectedItems(categories);
    }
}
