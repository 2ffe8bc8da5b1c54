/*
 * Lets the user pick a PDF, name it and store it as a vault document. createPickPdfIntent asks for
 * a local PDF. handlePickResult checks the extension and opens a name dialog. An accepted name
 * starts a PdfCopyTask, which copies the file into the app's Local folder and asks the repository
 * to convert it. The task inserts a record only if that conversion succeeds; otherwise it deletes
 * the copy. A non-cancelable progress dialog is shown and hidden from the task's UI-thread
 * callbacks. The context must be a BaseVaultActivity, because it is cast in both the dialog and
 * the error path.
 */
package com.coloros.oppodocvault.views.crop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.inputmethod.InputMethodManager;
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
import com.coui.appcompat.dialog.COUIAlertDialogBuilder;
import com.coui.appcompat.edittext.COUIEditText;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Imports PDF files from storage.
 */
public class PdfImporter {
    private static final String LOG_TAG = PdfImporter.class.getSimpleName();
    private Context context;
    private AlertDialog progressDialog;
    private Toast toast;
    /**
     * Holds the latest copy task so a new name entry can cancel one that is still running.
     */
    private PdfCopyTask copyTask;

    PdfImporter(Context context) {
        this.context = context;
    }

    Intent createPickPdfIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // EXTRA_LOCAL_ONLY asks the picker to offer only data already on the device.
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        intent.setType("application/pdf");
        return intent;
    }

    void handlePickResult(Intent resultData) {
        // A null result, such as a cancelled pick, does nothing.
        if (resultData != null) {
            Uri uri = resultData.getData();
            String type = DocumentFileUtils.getFileExtension(context, uri);
            // Only the exact spellings pdf and PDF pass; a mixed case such as Pdf is reported as
            // unsupported.
            if (type.contentEquals("pdf") || type.contentEquals("PDF")) {
                showNameDialog(uri);
            } else {
                Toast.makeText(context, context.getString(R.string
                        .only_pdf_supported), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void showNameDialog(Uri uri) {
        DialogHelper dialogHelper = new DialogHelper((BaseVaultActivity) context);
        dialogHelper.showInputDialog(
                R.string.doc_name_txt,
                R.string.add_txt,
                CommonUtils.createNewDocumentName(context),
                (editText, dialog) ->
                        onNameEntered(uri, editText, dialog)
        );
    }

    private void onNameEntered(Uri uri, COUIEditText editText, AlertDialog dialog) {
        String name = editText.getText().toString().trim();
        boolean inLocalDir = isInLocalDir(name, ".pdf");
        // Uses the same rules as the camera flow: the name must be non-empty, unused and, with
        // .pdf added, still inside the Local folder.
        if (DocumentRepository.getInstance(context.getApplicationContext())
                .countByName(name) == 0 && name.length() != 0 && inLocalDir) {
            if (dialog != null) {
                hideKeyboard();
                dialog.dismiss();
            }
            try {
                // An earlier task that is still running is cancelled before a new one starts. The
                // new task runs on the shared thread pool rather than the serial default executor.
                if (copyTask != null && copyTask.getStatus() == AsyncTask.Status.RUNNING) {
                    copyTask.cancel(true);
                }
                copyTask = new PdfCopyTask(uri, name);
                copyTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.log(LOG_TAG, " Exception creating file");
            }
        } else {
            // On rejection the dialog is shown again and a toast replaces any earlier one.
            // Duplicate names also get their text selected for editing.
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
        // Example: ../x.pdf resolves outside Local and fails the prefix test, while a/../x.pdf
        // resolves to Local/x.pdf and passes.
        File dir = new File(context.getFilesDir() + "/Local");
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return new File(dir, name + extension).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) context
                .getApplicationContext().getSystemService(Context
                        .INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the current soft keyboard state rather than forcing it hidden.
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
    }

    /**
     * On IOException the partial or empty file is still returned. The convertPdfToImage result in the task
     * decides whether it is kept.
     */
    private File copyPdfToLocal(Uri uri, String name) {
        // A file already named name.pdf in Local is overwritten by the FileOutputStream below.
        String fileNameWithExtn = name + ".pdf";
        File dir = new File(context.getFilesDir() + "/Local");
        if (!dir.exists()) {
            dir.mkdir();
        }
        File file = new File(dir, fileNameWithExtn);
        BufferedInputStream bufferedInputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        try {
            bufferedInputStream = new BufferedInputStream(context.getContentResolver()
                    .openInputStream(uri));
            bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(file));
            byte[] b = new byte[1024];
            int read;
            // Copies in 1 KB chunks until read returns -1 at end of stream.
            while ((read = bufferedInputStream.read(b)) != -1) {
                bufferedOutputStream.write(b, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing the buffered output stream also flushes its remaining bytes to the file.
            try {
                if (bufferedInputStream != null) {
                    bufferedInputStream.close();
                }
                if (bufferedOutputStream != null) {
                    bufferedOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    /**
     * Removes Local/name.pdf only if it exists; the delete result is ignored.
     */
    private void deleteLocalPdf(String name) {
        File dir = new File(context.getFilesDir() + "/Local");
        if (dir.exists()) {
            File file = new File(dir, name + ".pdf");
            if (file.exists()) {
                file.delete();
            }
        }
    }

    private class PdfCopyTask extends AsyncTask<Void, Void, Void> {
        private Uri uri;
        private String name;

        PdfCopyTask(Uri uri, String name) {
            this.uri = uri;
            this.name = name;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the UI thread, so the progress dialog can be shown here before
            // the background work starts.
            showLoading();
        }

        @Override
        protected Void doInBackground(Void... params) {
            File file = copyPdfToLocal(uri, name);
            // The repository stores this FileProvider Uri string, and the MIME type is derived
            // from it.
            Uri uri = FileProvider.getUriForFile(context,
                    "com.coloros.oppodocvault.provider", file);
            String mimeType = DocumentFileUtils.getMimeType(context, uri);
            // convertPdfToImage receives the same path copyPdfToLocal wrote to. A record is inserted only
            // when it returns true.
            if (DocumentRepository.getInstance(context.getApplicationContext())
                    .convertPdfToImage(context.getFilesDir() + "/Local/" + name + ".pdf", name, true, false)) {
                DocumentRepository.getInstance(context.getApplicationContext())
                        .insertDocument(name, uri.toString(), mimeType, true);
            } else {
                ((Activity) context).runOnUiThread(() -> showCopyError());
                // doInBackground cannot show the toast itself, so the error is posted to the UI
                // thread. The copied file is removed so no unrecorded PDF stays in Local.
                deleteLocalPdf(name);
            }
            return null;
        }

        private void showCopyError() {
            Toast.makeText(context, context.getString(R.string.document_error), Toast.LENGTH_SHORT)
                    .show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the UI thread after doInBackground returns, whether or not the import
            // succeeded.
            hideLoading();
        }
    }

    private void showLoading() {
        // The dialog has only a title and is non-cancelable, so it cannot be dismissed while the
        // task runs. Each call replaces the field, so hideLoading cancels only the latest dialog.
        progressDialog = new COUIAlertDialogBuilder(context, R.style.COUIAlertDialog_Center).b();
        progressDialog.setTitle(R.string.loading_txt);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void hideLoading() {
        if (progressDialog != null) {
            progressDialog.cancel();
        }
    }
}
