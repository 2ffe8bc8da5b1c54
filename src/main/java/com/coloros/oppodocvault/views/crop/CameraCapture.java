/*
 * Runs a camera-then-crop flow that ends with a named JPEG saved in the app's Local files folder
 * and recorded in the document repository. The caller launches createCameraIntent, passes the
 * camera result to handleCaptureResult, launches createCropIntent, then hands the crop result to
 * handleCroppedImage. Each step reads Uri fields set by the step before it, so this order is
 * required. The camera and crop apps write to two FileProvider Uris in the cache directory, and
 * saveState and restoreState carry those Uris across activity recreation. Once the cropped image
 * decodes, a name dialog checks the entered name before the bitmap is written and inserted.
 */
package com.coloros.oppodocvault.views.crop;

import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.coloros.oppodocvault.R;
import com.coloros.oppodocvault.application.BaseVaultActivity;
import com.coloros.oppodocvault.repository.DocumentRepository;
import com.coloros.oppodocvault.utils.CommonUtils;
import com.coloros.oppodocvault.utils.DialogHelper;
import com.coloros.oppodocvault.utils.DocumentFileUtils;
import com.coloros.oppodocvault.utils.LogUtils;
import com.coloros.oppodocvault.utils.VaultConstants;
import com.coui.appcompat.edittext.COUIEditText;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Camera capture and crop helper for document creation flow.
 */
public class CameraCapture {
    private final static String LOG_TAG = CameraCapture.class.getName();
    /**
     * selectedUri is the crop input chosen by handleCaptureResult; tempUri is the camera's output
     * target and croppedUri the crop app's, and createCameraIntent makes both new for each
     * capture.
     */
    private Uri selectedUri, tempUri, croppedUri;
    private Context context;
    private Bitmap croppedBitmap;
    /**
     * Kept so each new validation toast cancels the previous one instead of stacking behind it.
     */
    private Toast toast;

    /**
     * The context must be a BaseVaultActivity, because showNameDialog casts it to that type.
     */
    CameraCapture(Context context) {
        this.context = context;
    }

    /**
     * Creates an intent to open camera.
     *
     * @return Intent to open camera.
     */
    public Intent createCameraIntent() {
        // Clears the previous capture's Uris and bitmap before new cache Uris are made, so no
        // earlier crop output is reused.
        resetState();
        tempUri = createTempUri(context);
        croppedUri = createCroppedUri(context);
        return createCaptureIntent(tempUri);
    }

    /**
     * Handles the image captured from camera.
     *
     * @param data not supplied if result is cancelled.
     * @return true if successful, false otherwise.
     */
    public boolean handleCaptureResult(Intent data) {
        Uri source;
        boolean copyNeeded;
        // With no data Uri, the camera is taken to have written into tempUri, so that Uri is used
        // in place without a copy.
        if (data == null || data.getData() == null) {
            LogUtils.log("TestUser", "Data Null");
            source = tempUri;
            copyNeeded = false;
        } else {
            source = data.getData();
            copyNeeded = true;
        }
        Uri finalCopyTo = tempUri;
        // A returned Uri is copied into tempUri so later steps read the same cache file. A
        // SecurityException, a rejected source or a failed copy returns false and leaves
        // selectedUri unset.
        if (copyNeeded) {
            boolean success;
            try {
                success = copyContent(context, source, finalCopyTo, false);
            } catch (SecurityException e) {
                return false;
            }
            if (!success) {
                return false;
            }
        } else {
            finalCopyTo = source;
        }
        selectedUri = finalCopyTo;
        return true;
    }

    /**
     * Creates cropping intent.
     *
     * @return cropping intent.
     */
    public Intent createCropIntent() {
        // selectedUri is null unless handleCaptureResult succeeded first; croppedUri is where the
        // crop app should write.
        return buildCropIntent(selectedUri, croppedUri);
    }

    /**
     * Handles the cropped image.
     *
     * @param data data not supplied if crop result is cancelled.
     */
    public void handleCroppedImage(Intent data) {

        LogUtils.log(LOG_TAG, "handleCroppedImage");
        // When the crop app returns its own Uri, that result is copied into croppedUri, so the
        // decode below reads croppedUri in both cases.
        if (data != null && data.getData() != null) {
            copyContent(context, data.getData(), croppedUri, false);
        }
        LogUtils.log(LOG_TAG, ":getdata null");

        try {
            // The camera's cache file is deleted before decoding. Any exception from the delete,
            // the decode or the dialog is only logged.
            context.getContentResolver().delete(tempUri, null, null);
            croppedBitmap = decodeBitmap(context, croppedUri);
            // decodeStream returns null for data it cannot decode, and then no name dialog is
            // shown.
            if (croppedBitmap != null) {
                LogUtils.log(LOG_TAG, ":going for getnamestorefile");
                showNameDialog(croppedBitmap);
            }
        } catch (Exception e) {
            LogUtils.log(LOG_TAG, "Error:" + e.toString());
        }
    }

    private void resetState() {
        selectedUri = null;
        tempUri = null;
        croppedBitmap = null;
        croppedUri = null;
    }

    /**
     * Both cache files are exposed through the app's FileProvider so the camera and crop apps can
     * write to them with the granted Uri permissions.
     */
    private Uri createTempUri(Context context) {
        return FileProvider.getUriForFile(context, "com.coloros.oppodocvault.provider",
                new File(getCacheFilePath(context, buildCameraFileName())));
    }

    private Uri createCroppedUri(Context context) {
        return FileProvider.getUriForFile(context, "com.coloros.oppodocvault.provider",
                new File(getCacheFilePath(context, buildCroppedFileName())));
    }

    private Intent createCaptureIntent(Uri outputUri) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
        attachOutputUri(intent, outputUri);
        return intent;
    }

    private Intent buildCropIntent(Uri inputUri, Uri outputUri) {
        // Uses the generic crop action on the captured image and wraps it in a chooser that hides
        // one fixed editor activity through EXTRA_EXCLUDE_COMPONENTS.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(inputUri, "image/*");
        attachOutputUri(intent, outputUri);
        Intent chooser = Intent.createChooser(intent, "Crop image using");
        String excludedPackage = "com.google.android.apps.photos";
        String excludedActivity = "com.google.android.apps.photos.editor.intents.EditActivity";
        List<ComponentName> componentNameList = new ArrayList<>();
        componentNameList.add(new ComponentName(excludedPackage, excludedActivity));
        chooser.putExtra(Intent.EXTRA_EXCLUDE_COMPONENTS,
                componentNameList.toArray(new Parcelable[componentNameList.size()]));
        return chooser;
    }

    private String getCacheFilePath(Context context, String fileName) {
        File file = context.getCacheDir();
        file.mkdirs();
        return new File(file, fileName).getAbsolutePath();
    }

    private static String buildCameraFileName() {
        LocalDateTime now = LocalDateTime.now();
        // The quoted 'IMG' is literal text, so a name reads IMG-IMG_, then yyyyMMdd_HHmmss, then
        // -fromCamera.jpeg. Two calls in the same second give the same name.
        return "IMG-" + now.format(DateTimeFormatter.ofPattern("'IMG'_yyyyMMdd_HHmmss", Locale.US))
                + "-fromCamera.jpeg";
    }

    private static String buildCroppedFileName() {
        LocalDateTime now = LocalDateTime.now();
        return "IMG-" + now.format(DateTimeFormatter.ofPattern("'IMG'_yyyyMMdd_HHmmss", Locale.US))
                + "-cropped.jpeg";
    }

    // Rejects file:// uris that resolve outside of shared storage (e.g. app-private files).
    private boolean isNotInStorage(Uri sourceUri) {
        // Any other scheme, such as content, passes this check. For file Uris, the canonical path
        // resolves .. segments and symlinks before the prefix test.
        if ("file".equals(sourceUri.getScheme())) {
            try {
                String file = new File(sourceUri.getPath()).getCanonicalFile().getCanonicalPath();
                return !file.startsWith("/storage/");
            } catch (IOException exception) {
                return false;
            }
        }
        return false;
    }

    private boolean copyContent(Context context, Uri from, Uri to, boolean deleteSource) {
        // Returns false without opening either Uri when one of them is null or the source is a
        // file Uri outside storage.
        if (from == null || to == null || isNotInStorage(from)) {
            return false;
        }
        // The destination is opened in rw mode through its asset descriptor. The
        // try-with-resources closes the input stream first, then the output.
        try (OutputStream outputStream = context.getContentResolver()
                .openAssetFileDescriptor(to, "rw").createOutputStream();
             InputStream inputStream = context.getContentResolver().openInputStream(from)) {

            byte[] buffer = new byte[16384];
            int read;
            // A null input stream copies nothing but still reports success.
            if (inputStream != null) {
                // Copies in 16 KB chunks until read returns -1 at end of stream.
                while ((read = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, read);
                }
            }
            return true;
        } catch (IOException | NullPointerException exception) {
            return false;
        } finally {
            // Every call in this class passes false, so no source is deleted from here.
            if (deleteSource) {
                context.getContentResolver().delete(from, null, null);
            }
        }
    }

    private Bitmap decodeBitmap(Context context, Uri uri) throws IOException {
        try (InputStream inputStream = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(inputStream);
        }
    }

    /**
     * EXTRA_OUTPUT tells the receiver where to write. The read and write grant flags apply to Uris
     * held in the ClipData, so the output Uri is placed there as well.
     */
    private void attachOutputUri(Intent intent, Uri outputUri) {
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setClipData(ClipData.newRawUri(MediaStore.EXTRA_OUTPUT, outputUri));
    }

    private void showNameDialog(Bitmap bitmap) {
        DialogHelper dialogHelper = new DialogHelper((BaseVaultActivity) context);
        dialogHelper.showInputDialog(
                R.string.doc_name_txt,
                R.string.add_txt,
                CommonUtils.createNewDocumentName(context),
                (editText, dialog) ->
                        onNameEntered(bitmap, editText, dialog)
        );
    }

    private void onNameEntered(Bitmap bitmap, COUIEditText editText, AlertDialog dialog) {
        // A name is accepted only when it is non-empty after trimming, no stored document already
        // uses it, and name plus .jpeg still resolves inside the Local folder.
        String name = editText.getText().toString().trim();
        boolean inLocalDir = isInLocalDir(name, ".jpeg");
        if (DocumentRepository.getInstance(context.getApplicationContext())
                .countByName(name) == 0 && name.length() != 0 && inLocalDir) {
            try {
                File file = saveBitmapToFile(bitmap, name);
                Uri uri = FileProvider.getUriForFile(context,
                        "com.coloros.oppodocvault.provider", file);
                String mimeType = DocumentFileUtils.getMimeType(context, uri);
                DocumentRepository.getInstance(context.getApplicationContext())
                        .insertDocument(name, uri.toString(), mimeType, false);
                // The dialog closes only after the record is inserted; a failure while saving or
                // inserting is only logged.
                dialog.cancel();
            } catch (Exception ex) {
                ex.printStackTrace();
                LogUtils.log(LOG_TAG, " Exception creating file");
            }
        } else {
            // On rejection the dialog is shown again and a toast replaces any earlier one. Empty
            // or escaping names get the invalid-name message; otherwise the duplicate-name message
            // appears and the text is selected for editing.
            dialog.show();
            if (name.isEmpty() || !inLocalDir) {
                if (toast != null) {
                    toast.cancel();
                }
                toast = Toast.makeText(context, R.string.invalid_filename, Toast.LENGTH_SHORT);
                toast.show();
            } else {
                if (toast != null) {
                    toast.cancel();
                }
                toast = Toast.makeText(context, R.string.name_already_exists, Toast.LENGTH_SHORT);
                toast.show();
                editText.requestFocus();
                editText.selectAll();
            }
        }
    }

    private boolean isInLocalDir(String name, String extension) {
        // Example: name a/../b resolves to Local/b.jpeg and passes, while ../b resolves beside
        // Local and fails. The trailing separator in base stops a sibling folder such as LocalX
        // from matching.
        File dir = new File(context.getFilesDir() + "/Local");
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return new File(dir, name + extension).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    private File saveBitmapToFile(Bitmap bitmap, String name) {
        String fileNameWithExtn = name + ".jpeg";
        File dir = new File(context.getFilesDir() + "/Local");
        if (!dir.exists()) {
            dir.mkdir();
        }
        File file = new File(dir, fileNameWithExtn);
        try {
            // createNewFile does nothing when the file already exists; the FileOutputStream below
            // then overwrites it.
            file.createNewFile();
            ByteArrayOutputStream bs = new ByteArrayOutputStream();
            // Quality 100 is the JPEG maximum. The whole encoding is buffered in memory, and an
            // IOException is logged and thrown on to the caller, which then adds no document.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bs);
            byte[] bitmapdata = bs.toByteArray();

            try (FileOutputStream fos = new FileOutputStream(file)) {
                fos.write(bitmapdata);
                fos.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
            LogUtils.log(LOG_TAG, " Exception creating file");
            throw new UncheckedIOException(e);
        }
        return file;
    }

    void saveState(Bundle outState) {
        // Only the two cache Uris are saved, so after recreation the delete and decode in
        // handleCroppedImage can still find their files.
        outState.putParcelable(VaultConstants.ImageUriKey.CAMERA_TEMP_URI.getKey(), tempUri);
        outState.putParcelable(VaultConstants.ImageUriKey.CAMERA_CROPPED_URI.getKey(), croppedUri);
    }

    void restoreState(Bundle savedInstanceState) {
        // A null bundle means a first creation, and the fields are left unchanged.
        if (savedInstanceState != null) {
            tempUri = savedInstanceState.getParcelable(
                    VaultConstants.ImageUriKey.CAMERA_TEMP_URI.getKey());
            croppedUri = savedInstanceState.getParcelable(
                    VaultConstants.ImageUriKey.CAMERA_CROPPED_URI.getKey());
        }
    }
}
