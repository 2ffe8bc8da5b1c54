/*
 * Groups the landing screen's callbacks. One reports a selection change, one reports a section
 * tapped by name, and one reports a tapped document together with its index and the list it came
 * from.
 */
package com.coloros.oppodocvault.views.landingscreen;

import com.coloros.oppodocvault.cache.SelectionItem;
import com.coloros.oppodocvault.repository.db.entities.DocumentEntity;

import java.util.List;

/**
 * Listeners for Document Landing Screen.
 *
 */
public interface LandingListeners {

  public interface OnSelectionListener {
    void onItemSelected(SelectionItem selectionItem);
  }

  public interface OnItemClickListener {
    void onItemClick(String sectionName);
  }

  public interface OnDocumentClickListener {
    void onDocumentClick(DocumentEntity document, int documentIndex, List<DocumentEntity> docList);
  }
}
