/*
 * Supplies the add-to-favourites screen with all stored documents and marks a chosen set as
 * favourites through the shared repository. initRepository must be called first, because it sets
 * both the repository and the documents LiveData.
 */
package com.coloros.oppodocvault.views.addtofavourites;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.coloros.oppodocvault.repository.DocumentRepository;
import com.coloros.oppodocvault.repository.db.entities.DocumentEntity;

import java.util.HashMap;
import java.util.List;

public class AddToFavouritesViewModel extends ViewModel {

    private DocumentRepository repository;
    private LiveData<List<DocumentEntity>> documents;

    public void initRepository(final Context context) {

        repository = DocumentRepository.getInstance(context.getApplicationContext());
        documents = repository.getAllDocuments();
    }

    LiveData<List<DocumentEntity>> getDocuments() {

        return documents;
    }

    /**
     * Only the map's keys are used. Each id is passed to addFavourite separately, and the entity
     * values are ignored. An empty map changes nothing.
     */
    public void addFavourites(HashMap<Integer, DocumentEntity> entities) {

        for(Integer id : entities.keySet()) {

            repository.addFavourite(id);
        }
    }
}
