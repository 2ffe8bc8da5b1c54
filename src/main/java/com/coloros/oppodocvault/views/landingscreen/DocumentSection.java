/*
 * Holds one named group of home-screen documents, either as entities or as plain names, and ranks
 * groups by a fixed section type. Each constructor sets the rank once from the name, so sorting
 * sections puts them in SectionType declaration order.
 */
package com.coloros.oppodocvault.views.landingscreen;

import com.coloros.oppodocvault.repository.db.entities.DocumentEntity;

import java.util.List;

/**
 * A document section in home screen.
 *
 */
public class DocumentSection implements Comparable {

  private List<DocumentEntity> documents;
  private List<String> documentNames;
  private String name;
  private int sortOrder;


  @Override
  public int compareTo(Object other) {
    // Comparable is raw here, so any object can be passed in, and anything that isn't a
    // DocumentSection throws ClassCastException.
    DocumentSection section = (DocumentSection) other;
    return this.compareOrder(section);
  }


  /* For a list of documents */
  public DocumentSection(String name, List<DocumentEntity> docs) {
    this.name = name;
    this.documents = docs;
    this.documentNames = null;
    // For example, "All" maps to ALL, which is ordinal 1. Any name not listed ranks as
    // USER_CREATED, ordinal 2.
    this.sortOrder = sectionOf(name).ordinal();
  }

  /* For a list of document names */
  public DocumentSection(String name, List<String> docs, boolean isCollection) {
    this.name = name;
    this.documentNames = docs;
    // Only one of the two lists is set; the other stays null.
    this.documents = null;
    this.sortOrder = sectionOf(name).ordinal();
  }

  public List<DocumentEntity> getDocuments() {
    return documents;
  }

  public String getName() {
    return name;
  }

  public List<String> getDocumentNames() {
    return documentNames;
  }

  public int getSortOrder() {
    return sortOrder;
  }


  public int compareOrder(DocumentSection other) {
    // Ordinals run from 0 to 4, so the difference stays small. For example, Favorites (0) against
    // Recommended (4) gives -4, so Favorites sorts first.
    return this.sortOrder - other.getSortOrder();
  }


  private SectionType sectionOf(String name) {
    // Names must match exactly, case included. A null name throws NullPointerException in the
    // string switch.
    switch (name) {
      case "Favorites":
        return SectionType.FAVOURITE;
      case "All":
        return SectionType.ALL;
      case "Ready to Download":
        return SectionType.READY_TO_DOWNLOAD;
      case "Recommended":
        return SectionType.RECOMMENDED;
      default:
        return SectionType.USER_CREATED;
    }
  }

  /**
   * Declaration order is the sort order: FAVOURITE first, RECOMMENDED last.
   */
  public enum SectionType {
    FAVOURITE,
    ALL,
    USER_CREATED,
    READY_TO_DOWNLOAD,
    RECOMMENDED
  }
}
