/*
 * Holds shared constants: the fixed document types, the trustedHosts list, the API base URL, and
 * two enums whose constants carry the string keys for intent extras and image URI entries.
 */
package com.coloros.oppodocvault.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class VaultConstants {
    private static final List<String> defaultDocumentTypes =
            Arrays.asList("Driving License", "PAN Verification Record",
                    "Registration of Vehicles", "Class X Marksheet", "Class XII Marksheet",
                    "Vehicle Insurance");
    /**
     * An unmodifiable view over a fixed-size list, so add, remove and set through documentTypes
     * throw UnsupportedOperationException.
     */
    public static final List<String> documentTypes = Collections
            .unmodifiableList(defaultDocumentTypes);

    /**
     * Copied into an ArrayList before wrapping, so no other reference can change the public list.
     */
    public static final List<String> trustedHosts = Collections
            .unmodifiableList(new ArrayList<>(Arrays.asList("digitallocker.gov.in")));

    /**
     * Base URL of the DigiLocker API that every request and the authorize page build on. The
     * "docvault.api.base" system property replaces it; it is read at each call.
     */
    public static String apiBase() {
        // UploadFileRequest appends "file/upload" directly, so a replacement base must end with
        // "/".
        return System.getProperty("docvault.api.base", "https://api.digitallocker.gov.in/public/oauth2/1/");
    }

    /**
     * Each constant's getKey() gives the string used as the key. The enum name and key differ, so
     * callers pass getKey(), not name(); for example, EXTRA_DOCUMENT_NAME maps to "Document name".
     */
    public enum IntentExtra {
        EXTRA_SINGLE_ORG("extraSingleOrgDetails"),
        EXTRA_ORG_LIST("extraMultipleOrgDetails"),
        EXTRA_STATE("state"), EXTRA_FROM_LANDING_SCREEN("from_landing_screen"),
        EXTRA_KEY_CATEGORY("key_category"), EXTRA_IS_PICK("is_pick"),
        EXTRA_NEW_CATEGORY_NAME("new_category_name"), EXTRA_FROM_VIEW("from_view"),
        EXTRA_IS_FROM_DOCSUGGESTION("is_from_docsuggestion"),
        EXTRA_ADD_DOCUMENTS_FROM_PHONE("add_documents_from_phone"),
        EXTRA_KEY_DOCS_FROM_PHONE("docs_from_phone"),
        EXTRA_DOCUMENT_NAME("Document name"), EXTRA_POSITION("position"),
        EXTRA_SCANDOC_FROM_DOCVAULT("extra_scandoc_from_docvault"),
        EXTRA_PREV_CATEGORY_NAME("prev_category_name"), EXTRA_SHOULD_DELETE("should_delete"),
        RESULT_KEY_CATEGORY("result_category_name"), EXTRA_RECOMMENDED_ITEM("extra_recommended_item"),
        EXTRA_SHOULD_LOCK("should_lock"), EXTRA_NEED_TO_SHOW_BACK("extra_need_to_show_back"),
        EXTRA_DOC_LIST("extra_doc_list");

        private String key;

        IntentExtra(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }

    /**
     * Follows the IntentExtra pattern: getKey() returns the string key, e.g. "CameraTempUri" for
     * CAMERA_TEMP_URI.
     */
    public enum ImageUriKey {
        GALLERY_TEMP_URI("GalleryTempUri"), GALLERY_CROPPED_URI("GalleryCroppedUri"),
        CAMERA_TEMP_URI("CameraTempUri"), CAMERA_CROPPED_URI("CameraCroppedUri");

        private String key;

        ImageUriKey(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }
}
