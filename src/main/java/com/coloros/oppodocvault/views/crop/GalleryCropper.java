/*
 * Runs a pick-then-crop flow that turns a gallery image into a stored document.
 * prepareGalleryIntent resets state, creates two cache-file content URIs (a temp copy target and a
 * crop output) and returns a pick intent. onPickResult puts the picked image into the temp URI,
 * and buildCropIntent asks a crop activity to write into the cropped URI. onCropResult then
 * decodes that image and opens a naming dialog; confirming it writes a JPEG under files/Local and
 * inserts a repository record. Each step reads URIs set by the one before, so the calls must come
 * in that order; saveState and restoreState carry the temp and cropped URIs across activity
 * recreation.
 */
package com.coloros.oppodocvault.views.crop;

import android.content.ClipData;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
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
import java.io.UncheckedIOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Holds per-flow state in fields, so one instance serves one pick/crop sequence at a time.
 */
public class GalleryCropper {

    private final static String TAG = GalleryCropper.class.getSimpleName();
    private Context context;
    private Bitmap bitmap;
    /**
     * Kept so the previous message can be cancelled before a new one is shown, which stops toasts
     * from queueing up.
     */
    private Toast toast;
    /**
     * Set only after a successful onPickResult and read by buildCropIntent as the crop input.
     */
    private Uri pickedUri;
    private Uri tempUri;
    private Uri croppedUri;

    /**
     * The context must be a BaseVaultActivity, because showNameDialog casts it to one.
     */
    GalleryCropper(Context context) {
        this.context = context;
    }

    /**
     * Pre-fills a generated default name and sends the user's confirmation, together with the
     * decoded bitmap, to onNameConfirmed.
     */
    private void showNameDialog(Bitmap bitmap) {
        DialogHelper helper = new DialogHelper((BaseVaultActivity) context);
        String defaultName = CommonUtils.createNewDocumentName(context);
        helper.showInputDialog(R.string.doc_name_txt, R.string.add_txt, defaultName,
                (editText, alertDialog)
                ->{onNameConfirmed(bitmap, editText, alertDialog);});
    }

    /**
     * Accepts the trimmed name only if it is non-empty and no stored document already has it;
     * otherwise the dialog is shown again with an explanatory toast.
     */
    private void onNameConfirmed(Bitmap bitmap, COUIEditText editText, AlertDialog alertDialog) {
        String name = editText.getText().toString().trim();

        int dbCount = DocumentRepository.getInstance(context.getApplicationContext())
                .countByName(name);
        // The count is looked up before the emptiness check, so an empty name still costs one
        // repository query.
        if (dbCount != 0 || name.length() == 0) {
            alertDialog.show();
            if (name.isEmpty()) {
                if (null != toast) {
                    toast.cancel();
                }
                toast = Toast.makeText(context, R.string.invalid_filename, Toast.LENGTH_SHORT);
                toast.show();
            } else {
                if (null != toast) {
                    toast.cancel();
                }
                toast = Toast.makeText(context, R.string.name_already_exists, Toast.LENGTH_SHORT);
                toast.show();
                // Selecting the whole text lets the user type over the duplicate name at once.
                editText.requestFocus();
                editText.selectAll();
            }
            return;
        }

        // The dialog is cancelled only after the file is saved and recorded, so any failure leaves
        // it open and is just logged.
        try {
            if (null != toast) {
                toast.cancel();
            }
            File outputFile = saveBitmapFile(bitmap, name);
            // The authority string has to match the FileProvider declared for the app, or
            // getUriForFile throws.
            Uri fromFileUri = FileProvider
                    .getUriForFile(context, "com.coloros.oppodocvault.provider", outputFile);
            String mimeType = DocumentFileUtils.getMimeType(context, fromFileUri);

            DocumentRepository.getInstance(context.getApplicationContext())
                    .insertDocument(name, fromFileUri.toString(), mimeType, false);
            alertDialog.cancel();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.log(TAG, " Exception creating file");
        }
    }

    /**
     * Builds the path as name plus ".jpeg" inside files/Local; for example "Receipt" becomes
     * files/Local/Receipt.jpeg, and an existing file of that name is overwritten.
     */
    private File saveBitmapFile(Bitmap bitmap, String name) {
        String fileName = name + ".jpeg";
        File outputDir = new File(context.getFilesDir() + "/Local");
        if (!outputDir.exists()) {
            outputDir.mkdir();
        }
        File outputFile = new File(outputDir, fileName);
        // Rejects names that resolve outside files/Local, such as "../x". The
        // IllegalArgumentException ends up in onNameConfirmed's catch.
        if (!isInsideDir(outputDir, outputFile)) {
            throw new IllegalArgumentException("Invalid file name");
        }

        try {
            outputFile.createNewFile();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Compresses at JPEG quality 100 into memory first, then writes all the bytes in one
            // call.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] bmpByteArray = baos.toByteArray();
            try (FileOutputStream fos = new FileOutputStream(outputFile)) {
                fos.write(bmpByteArray);
                fos.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
            LogUtils.log(TAG, " Exception creating file");
            // Rethrown unchecked so the caller's catch of Exception sees the failure and keeps the
            // dialog open.
            throw new UncheckedIOException(e);
        }
        return outputFile;
    }

    private static boolean isInsideDir(File dir, File file) {
        try {
            // The trailing separator stops a sibling such as ".../Local2/x" from matching the
            // prefix ".../Local". An IOException counts as outside the directory.
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }


    /**
     * Both cache URIs are made before the picker starts, so saveState can keep them if the
     * activity is recreated while the picker is showing.
     */
    Intent prepareGalleryIntent() {
        clearUris();
        tempUri = getFromGalleryUri(context);
        croppedUri = getCroppedUri(context);
        return createPickIntent(tempUri);
    }

    private void clearUris() {
        pickedUri = null;
        tempUri = null;
        bitmap = null;
        croppedUri = null;
    }

    private Intent createPickIntent(Uri output) {
        Intent pickIntent = new Intent(Intent.ACTION_PICK, null);
        pickIntent.setType("image/*");
        // Passes tempUri as EXTRA_OUTPUT for pickers that write their result there rather than
        // returning a data URI.
        grantOutputUri(pickIntent, output);
        // Targets one specific gallery activity only when that package is installed and enabled;
        // otherwise the system resolves ACTION_PICK.
        if (isAppInstalled(context, "com.coloros.gallery3d")) {
            pickIntent.setClassName("com.coloros.gallery3d", "com.oppo.gallery3d.app.Gallery");
        }
        return pickIntent;
    }

    /**
     * Wraps the crop request in a chooser and leaves one editor component out of the choices
     * offered.
     */
    private Intent createCropIntent(Uri input, Uri output) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(input, "image/*");
        grantOutputUri(intent, output);

        Intent chooser = Intent.createChooser(intent, "Crop image using");

        ArrayList<ComponentName> excludeComponents = new ArrayList<>();
        ComponentName excludedComponentName = new ComponentName("com.google.android.apps.photos",
                "com.google.android.apps.photos.editor.intents.EditActivity");
        excludeComponents.add(excludedComponentName);

        Parcelable[] parcelableComponents = excludeComponents
                .toArray(new Parcelable[excludeComponents.size()]);
        chooser.putExtra(Intent.EXTRA_EXCLUDE_COMPONENTS, parcelableComponents);

        return chooser;
    }

    /**
     * 检测应用是否安装。
     *
     * @param context     context
     * @param packageName 应用包名
     * @return ture 表示已安装，false 表示未安装.
     */
    public boolean isAppInstalled(Context context, String packageName) {
        LogUtils.log(TAG, "IsAppInstalledBegin");
        boolean result = false;
        // The package lookup runs on its own thread with a 1000 ms limit. A timeout, interruption
        // or error leaves result false, so the caller falls back to the generic picker.
        ExecutorService singleThreadExecutor = Executors.newFixedThreadPool(1);
        Callable<Boolean> singleCallable = new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                ApplicationInfo packageInfo = null;
                try {
                    packageInfo = context.getPackageManager()
                            .getApplicationInfo(packageName, 0);
                } catch (Exception e) {
                    LogUtils.log(TAG, "packageName : " + packageName + " " + "not" +
                            " installed, e = " + e);
                }
                // A package that is installed but disabled is reported as not installed.
                if (packageInfo == null || !packageInfo.enabled) {
                    return false;
                } else {
                    return true;
                }
            }
        };
        try {
            Future<Boolean> future = singleThreadExecutor.submit(singleCallable);
            result = future.get(1000, TimeUnit.MILLISECONDS);
        } catch (TimeoutException e) {
            LogUtils.log(TAG, "isAppInstalled is time out.");
        } catch (InterruptedException e) {
            LogUtils.log(TAG, "isAppInstalled is interrupted.");
        } catch (Exception e) {
            LogUtils.log(TAG, "isAppInstalled has an error.");
        } finally {
            // shutdown lets the worker thread finish; after a timeout the lookup may still
            // complete, but its result is ignored.
            singleThreadExecutor.shutdown();
        }
        LogUtils.log(TAG, "IsAppInstalledFinish");
        return result;
    }


    private Uri getFromGalleryUri(Context context) {
        // Cache-dir files get content URIs through FileProvider so other apps can be granted
        // access to them.
        File outputFile = new File(getCacheFilePath(context, newFromGalleryName()));
        return FileProvider
                .getUriForFile(context, "com.coloros.oppodocvault.provider", outputFile);
    }

    private Uri getCroppedUri(Context context) {
        File outputFile = new File(getCacheFilePath(context, newCroppedName()));
        return FileProvider
                .getUriForFile(context, "com.coloros.oppodocvault.provider", outputFile);
    }

    private String getCacheFilePath(Context context, String fileName) {
        // mkdirs makes sure the cache directory exists before a path inside it is handed out.
        File dir = context.getCacheDir();
        dir.mkdirs();
        return new File(dir, fileName).getAbsolutePath();
    }

    private String newFromGalleryName() {
        // The name is "IMG-", then "IMG_" with the time to the second, then a suffix, so two calls
        // within the same second give the same name.
        String timestamp = LocalDateTime.now().format(
                DateTimeFormatter.ofPattern("'IMG'_yyyyMMdd_HHmmss", Locale.US));
        return "IMG-" + timestamp + "-fromgallery.jpeg";
    }

    private String newCroppedName() {
        String timestamp = LocalDateTime.now().format(
                DateTimeFormatter.ofPattern("'IMG'_yyyyMMdd_HHmmss", Locale.US));
        return "IMG-" + timestamp + "-cropped.jpeg";
    }

    private Bitmap loadBitmap(Context context, Uri uri) throws IOException {
        try (InputStream is = context.getContentResolver().openInputStream(uri)) {
            // decodeStream returns null for data it cannot decode, and onCropResult checks for
            // that.
            return BitmapFactory.decodeStream(is);
        }
    }

    private void grantOutputUri(Intent intent, Uri output) {
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // Grant flags cover the intent's data and ClipData URIs, and EXTRA_OUTPUT alone is
        // neither, so the output URI is also added as ClipData to receive the read/write grant.
        intent.setClipData(ClipData.newRawUri(MediaStore.EXTRA_OUTPUT, output));
    }

    private boolean copyUriContent(Context context, Uri src, Uri dst, boolean deleteSource) {
        if (src == null || dst == null || isPrivateFileUri(src)) {
            return false;
        }
        try (FileOutputStream fos = context.getContentResolver()
                .openAssetFileDescriptor(dst, "rw").createOutputStream();
             InputStream is = context.getContentResolver().openInputStream(src)) {
            byte[] bytes = new byte[16384];
            int len;
            while ((len = is.read(bytes)) > 0) {
                fos.write(bytes, 0, len);
            }
            return true;
        } catch (IOException | NullPointerException e) {
            return false;
        } finally {
            // When deleteSource is set, the source is deleted in finally, so this happens even
            // when the copy failed.
            if (deleteSource) {
                context.getContentResolver().delete(src, null, null);
            }
        }
    }

    // A file:// uri outside /storage/ points into private app storage
    private boolean isPrivateFileUri(Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            try {
                File file = new File(uri.getPath());
                boolean isPublic = file.getCanonicalFile().getCanonicalPath()
                        .startsWith("/storage/");
                return !isPublic;
            } catch (IOException e) {
                return false;
            }
        }
        return false;
    }


    /**
     * A returned data URI is copied into tempUri. With no data, the picker is assumed to have
     * written to tempUri through EXTRA_OUTPUT. Returns false, leaving pickedUri unset, when the
     * copy fails or access is refused.
     */
    boolean onPickResult(Intent data) {
        Uri picked;
        boolean usesTempUri;
        if (data != null && data.getData() != null) {
            picked = data.getData();
            usesTempUri = false;
        } else {
            picked = tempUri;
            usesTempUri = true;
        }
        if (!usesTempUri) {
            Uri dst = tempUri;
            boolean copied;
            try {
                copied = copyUriContent(context, picked, dst, false);
            } catch (SecurityException e) {
                return false;
            }
            if (!copied) {
                return false;
            }
            picked = dst;
        }
        pickedUri = picked;
        return true;
    }

    /**
     * Needs a successful onPickResult first, because it reads pickedUri and croppedUri.
     */
    Intent buildCropIntent() {
        return createCropIntent(pickedUri, croppedUri);
    }

    /**
     * A crop app that returns a data URI has it copied into croppedUri; otherwise it is assumed to
     * have written croppedUri directly.
     */
    void onCropResult(Intent data) {
        LogUtils.log(TAG, "handleCroppedImage");
        if (data != null && data.getData() != null) {
            Uri src = data.getData();
            copyUriContent(context, src, croppedUri, false);
        }
        LogUtils.log(TAG, ":getdata null");

        try {
            // The temp copy is deleted before decoding. Any exception here is only logged, so no
            // name dialog appears.
            context.getContentResolver().delete(tempUri, null, null);
            bitmap = loadBitmap(context, croppedUri);
            if (null != bitmap) {
                LogUtils.log(TAG, ":going for getnamestorefile");
                showNameDialog(bitmap);
            }
        } catch (Exception e) {
            LogUtils.log(TAG, "Error:" + e.toString());
        }
    }

    void saveState(Bundle outState) {
        // Only the two generated URIs are saved; pickedUri and the bitmap stay in memory.
        outState.putParcelable(VaultConstants.ImageUriKey.GALLERY_TEMP_URI.getKey(), tempUri);
        outState.putParcelable(VaultConstants.ImageUriKey.GALLERY_CROPPED_URI.getKey(), croppedUri);
    }

    void restoreState(Bundle savedInstanceState) {
        // A null bundle means a fresh start, and the fields stay as they are.
        if (savedInstanceState != null) {
            tempUri = savedInstanceState
                    .getParcelable(VaultConstants.ImageUriKey.GALLERY_TEMP_URI.getKey());
            croppedUri = savedInstanceState
                    .getParcelable(VaultConstants.ImageUriKey.GALLERY_CROPPED_URI.getKey());
        }
    }
}
