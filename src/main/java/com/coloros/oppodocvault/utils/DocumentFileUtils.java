/*
 * Maps a document's flags to files under the app's files directory, then finds, deletes or renames
 * those files, picks a drawable for its tile and reads a content Uri's MIME type. Originals sit in
 * Local, FromDigiIssued or FromDigiUploaded as .pdf or .jpeg. Each PDF may have a .png rendering
 * in the matching ConvertedImages directory. The path builders, deleteDocument and renameDocument
 * each rebuild these strings inline, so a change to the layout must be made in every one of them.
 */
package com.coloros.oppodocvault.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.coloros.oppodocvault.R;
import com.coloros.oppodocvault.repository.db.entities.DocumentEntity;

import java.io.File;

/**
 * Builds paths under the app's internal files directory. Local documents are keyed by document
 * name; other documents are keyed by document id, in FromDigiIssued or FromDigiUploaded depending
 * on isIssued.
 */
public class DocumentFileUtils {

    private static final String TAG = DocumentFileUtils.class.getSimpleName();

    /**
     * Looks only for the .pdf form and returns null when that file is missing, so a document
     * stored as .jpeg is not found here. Example: local "Lease" resolves to
     * <filesDir>/Local/Lease.pdf.
     */
    public static File findDocumentFile(Context context,
            String documentName, String documentId, boolean isLocal, boolean isIssued) {
        String filepath;
        if (isLocal) {
            filepath = context.getFilesDir() + "/Local/" + documentName + ".pdf";
        } else {
            if (isIssued) {
                filepath = context.getFilesDir() + "/FromDigiIssued/" + documentId + ".pdf";
            } else {
                filepath = context.getFilesDir() + "/FromDigiUploaded/" + documentId + ".pdf";
            }
        }
        File file = new File(filepath);
        if (file.exists()) {
            return file;
        } else {
            return null;
        }
    }

    /**
     * Returns the image to display without checking that it exists. For a PDF this is the .png
     * rendering in the matching ConvertedImages directory. For anything else it is the original
     * .jpeg, since that file already is an image. Example: issued, id "abc", isPdf true gives
     * <filesDir>/ConvertedImagesIssued/abc.png.
     */
    public static String getConvertedImagePath(Context context,
            String documentName, String documentId, boolean isLocal,
            boolean isIssued, boolean isPdf) {
        String filepath;
        if (isLocal) {
            filepath = isPdf ? context.getFilesDir() + "/ConvertedImagesLocal/" + documentName + ".png" :
                    context.getFilesDir() + "/Local/" + documentName + ".jpeg";

        } else {
            if (isIssued) {
                filepath = isPdf
                        ? context.getFilesDir() + "/ConvertedImagesIssued/" + documentId + ".png"
                        : context.getFilesDir() + "/FromDigiIssued/" + documentId + ".jpeg";
            } else {
                filepath = isPdf ?
                        context.getFilesDir() + "/ConvertedImagesUploaded/" + documentId + ".png"
                        : context.getFilesDir() + "/FromDigiUploaded/" + documentId + ".jpeg";
            }
        }
        return filepath;
    }

    /**
     * Builds the original file's path without checking that it exists, and the extension follows
     * isPdf alone. Example: uploaded id "42" with isPdf false gives
     * <filesDir>/FromDigiUploaded/42.jpeg.
     */
    public static String getDocumentPath(Context context, String documentName,
            String documentId, boolean isLocal, boolean isIssued, boolean isPdf) {
        String filepath;
        if (isLocal) {
            filepath = context.getFilesDir() + "/Local/" +
                    documentName + (isPdf ? ".pdf" : ".jpeg");
        } else {
            if (isIssued) {
                filepath = context.getFilesDir() + "/FromDigiIssued/"
                        + documentId + (isPdf ? ".pdf" : ".jpeg");
            } else {
                filepath = context.getFilesDir() + "/FromDigiUploaded/"
                        + documentId + (isPdf ? ".pdf" : ".jpeg");
            }
        }
        return filepath;
    }

    /**
     * PDFs and issued documents get a name-based icon, which itself falls back to a tile icon.
     * Other documents go straight to the position-based tile icon.
     */
    public static int getDocumentIcon(Context context, DocumentEntity document, boolean isPdf,
            int position) {
        if (isPdf || document.isIssued()) {
            return getIconForDocumentName(context, document.getDocumentName(), position);
        } else {
            return getTileIcon(context, position);
        }
    }

    public static int getIconForDocumentName(Context context, String documentName, int position) {
        // A switch on a null String throws NullPointerException, so documentName must not be null.
        // Matches are exact and case-sensitive. The three insurance names share one drawable, and
        // any other name uses the tile icon for position.
        switch (documentName) {
            case "Aadhaar Card":
                return R.drawable.aadhaar_card;
            case "PAN Verification Record":
                return R.drawable.pan_verification_record;
            case "Driving License":
                return R.drawable.driving_license;
            case "Registration of Vehicles":
                return R.drawable.registration_of_vehicles;
            case "Class X Marksheet":
                return R.drawable.class_x_marksheet;
            case "Class XII Marksheet":
                return R.drawable.class_xii_marksheet;
            case "Vehicle Insurance":
            case "Insurance Policy - Car":
            case "Insurance Policy Certificate - Two Wheeler":
                return R.drawable.vehicle_insurance;
            default:
                return getTileIcon(context, position);
        }
    }

    /**
     * The caller owns the returned array and must recycle it after reading.
     */
    private static TypedArray getTileIconsArray(Context context) {
        Resources resources = context.getResources();
        return resources.obtainTypedArray(R.array.tile_icons_array);
    }
    public static int getTileIcon(Context context, int position) {
        TypedArray tileIconsArray = getTileIconsArray(context);
        // position % 5 cycles through the first five entries, so positions 2, 7 and 12 all read
        // index 2. The read returns -1 when that entry holds no resource id, and the generic
        // drawable is used instead.
        int resourceId = tileIconsArray.getResourceId(position % 5, -1);
        // Recycled before the check because only the int id is needed after this point.
        tileIconsArray.recycle();
        if (resourceId != -1) {
            return resourceId;
        }
        return R.drawable.generic_purple;
    }

    /**
     * Removes files only and leaves the entity as it is. Missing files are skipped and delete
     * results are not checked, so a failed delete passes silently. Local files are named by
     * document name, others by getDocumentUri.
     */
    public static void deleteDocument(Context context, DocumentEntity document) {
        if (document.isLocal()) {
            if (document.isPdf()) {
                String filePath = context.getFilesDir() + "/Local/" +
                        document.getDocumentName() + ".pdf";
                File file = new File(filePath);
                if (file.exists()) {
                    LogUtils.log(TAG, "deleteDocument: local pdf deleted");
                    file.delete();
                }
                String pngPath = context.getFilesDir() + "/ConvertedImagesLocal/"
                        + document.getDocumentName() + ".png";
                file = new File(pngPath);
                if (file.exists()) {
                    LogUtils.log(TAG, "deleteDocument: converted png of local pdf deleted");
                    file.delete();
                }
            } else {
                String filePath = context.getFilesDir() + "/Local/" +
                        document.getDocumentName() + ".jpeg";
                File file = new File(filePath);
                if (file.exists()) {
                    LogUtils.log(TAG, "deleteDocument: local jpeg deleted");
                    file.delete();
                }
            }

        } else {
            // Issued documents are handled as PDFs whatever isPdf says, so both the .pdf and its
            // .png rendering are removed.
            if (document.isIssued()) {
                String filePath = context.getFilesDir() + "/FromDigiIssued/"
                        + document.getDocumentUri() + ".pdf";
                File file = new File(filePath);
                if (file.exists()) {
                    file.delete();
                    LogUtils.log(TAG, "deleteDocument: issued document pdf deleted");
                }
                String pngPath = context.getFilesDir() + "/ConvertedImagesIssued/"
                        + document.getDocumentUri() + ".png";
                file = new File(pngPath);
                if (file.exists()) {
                    file.delete();
                    LogUtils.log(TAG, "deleteDocument: converted pdf of issued document deleted");
                }
            } else {
                // Uploaded documents can be either kind, so the extension follows isPdf, and a
                // .png rendering is removed only for PDFs.
                String filePath = context.getFilesDir() + "/FromDigiUploaded/"
                        + document.getDocumentUri() + (document.isPdf() ? ".pdf" : ".jpeg");
                File file = new File(filePath);
                if (file.exists()) {
                    file.delete();
                    LogUtils.log(TAG, "deleteDocument: uploaded document deleted");
                }
                if (document.isPdf()) {
                    String pngPath = context.getFilesDir() + "/ConvertedImagesUploaded/"
                            + document.getDocumentUri() + ".png";
                    file = new File(pngPath);
                    if (file.exists()) {
                        file.delete();
                        LogUtils.log(TAG,
                                "deleteDocument: converted png of uploaded document deleted");
                    }
                }
            }
        }
    }

    /**
     * Reads the current name from entity, so it must run before the entity is given newName. Both
     * names map to the same directory and extension, and renameTo results are ignored.
     */
    public static void renameDocument(Context context, DocumentEntity entity, String newName) {
        if (entity.isLocal()) {
            String path = context.getFilesDir() + "/Local/"
                    + entity.getDocumentName() + (entity.isPdf() ? ".pdf" : ".jpeg");
            String newPath = context.getFilesDir() + "/Local/"
                    + newName + (entity.isPdf() ? ".pdf" : ".jpeg");

            File file = new File(path);
            File newFile = new File(newPath);
            if (file.exists()) {
                file.renameTo(newFile);
            }
            // A local PDF's .png rendering is renamed too, so getConvertedImagePath still finds it
            // under newName.
            if (entity.isPdf()) {
                String pngPath = context.getFilesDir() + "/ConvertedImagesLocal/"
                        + entity.getDocumentName() + ".png";
               String newPngPath = context.getFilesDir() + "/ConvertedImagesLocal/"
                       + newName + ".png";
               file = new File(pngPath);
               newFile = new File(newPngPath);
               if (file.exists()) {
                   file.renameTo(newFile);
               }
            }

        } else if (entity.isIssued()) {
        }
    }

    /**
     * Returns whatever the ContentResolver reports, which can be null when the provider gives no
     * type.
     */
    public static String getMimeType(Context context, Uri uri) {
        return context.getContentResolver().getType(uri);
    }

    /**
     * Maps the resolver's MIME type to a bare extension without a dot, for example application/pdf
     * to pdf. The result is null when no extension is registered for that type.
     */
    public static String getFileExtension(Context context, Uri uri) {
        ContentResolver contentResolver = context.getContentResolver();
        return MimeTypeMap.getSingleton()
                .getExtensionFromMimeType(contentResolver.getType(uri));
    }

}
