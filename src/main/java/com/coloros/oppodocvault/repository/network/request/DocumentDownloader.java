/*
 * Downloads a document's bytes from file/<URI> with a bearer token, checks them against the hmac
 * response header and writes them into the app's private files directory. ByteArrayRequest carries
 * the bytes and keeps the headers, which the success callback reads through the request field. The
 * target folder depends on isLocal and isIssued, and the file extension on mimeType. The
 * ResponseListener receives the saved file path on success, or a localized error string on a
 * mismatch or a failed write.
 */
package com.coloros.oppodocvault.repository.network.request;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.coloros.oppodocvault.R;
import com.coloros.oppodocvault.application.DocVaultApplication;
import com.coloros.oppodocvault.crypto.CryptoUtils;
import com.coloros.oppodocvault.repository.network.NetworkHelper;
import com.coloros.oppodocvault.repository.network.listener.ResponseListener;
import com.coloros.oppodocvault.utils.LogUtils;
import com.coloros.oppodocvault.utils.VaultConstants;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class DocumentDownloader {
    private static final String TAG = DocumentDownloader.class.getSimpleName();
    DocVaultApplication application;
    private Context context;
    private ResponseListener listener;
    /**
     * Holds the request built by the latest call; the success callback reads the headers through
     * this field, so one instance handles one download at a time.
     */
    private ByteArrayRequest request;

    public DocumentDownloader(Context context, ResponseListener listener) {
        this.context = context;
        this.listener = listener;
        application = (DocVaultApplication)context.getApplicationContext();
    }

    public Request downloadDocument ( final String docType, final String URI, final String mimeType, final boolean isLocal, boolean isIssued, final String accessToken ) {
        // Returns null and builds nothing when the token or the URI is null.
        if (accessToken == null || URI == null)
            return null;
        request = new ByteArrayRequest(Request.Method.GET, VaultConstants.apiBase() + "file/" + URI,
                new Response.Listener<byte[]>() {

                    @Override
                    public void onResponse(byte[] response) {
                        handleResponse(response);
                    }

                    public void handleResponse(byte[] response) {
                        // Stays empty if the body is null; then nothing is written and onSuccess
                        // receives "".
                        String path = "";
                        if (response != null) {
                            // The body is only accepted when it matches the HMAC header sent by the server
                            String hmac_header = request.responseHeaders.get("hmac");
                            // CryptoUtils.hmac keys the digest with the client secret from the
                            // application. The comparison is an exact string match, so a missing
                            // header or a null digest fails.
                            String hmac_body = CryptoUtils.hmac(response, application.getSecondaryKey());
                            if (hmac_header != null && hmac_body != null && hmac_body.equals(hmac_header)) {
                                // Only a non-empty MIME type without "pdf" is saved as .jpeg. For
                                // example, "image/png" gives <URI>.jpeg, while "application/pdf",
                                // "" or null go to the .pdf branch below.
                                if (mimeType != null && !mimeType.equals("") && !mimeType.contains("pdf")) {
                                    File directory = null;
                                    // isLocal takes priority; otherwise true isIssued picks
                                    // FromDigiIssued and false picks FromDigiUploaded, all under
                                    // getFilesDir().
                                    if (isLocal) {
                                        directory = new File(context.getFilesDir().getPath() + File.separator + "Local");
                                    } else {
                                        if (isIssued) {
                                            directory = new File(context.getFilesDir().getPath() + File.separator + "FromDigiIssued");
                                        } else {
                                            directory = new File(context.getFilesDir().getPath() + File.separator + "FromDigiUploaded");
                                        }
                                    }
                                    if (!directory.exists()) {
                                        // mkdir creates only this one level beneath getFilesDir().
                                        // If it cannot, opening the stream below throws
                                        // FileNotFoundException and the error path runs.
                                        directory.mkdir();
                                    }

                                    // The URI becomes the file name as given, and FileOutputStream
                                    // truncates an existing file of that name.
                                    File file_data = new File(directory, URI + ".jpeg");
                                    path = directory.getPath() + File.separator + URI + ".jpeg";

                                    // try-with-resources closes the stream on every path. Each
                                    // catch reports error_downloading_doc and returns, so
                                    // onSuccess is never reached after a failed write.
                                    try (FileOutputStream fos = new FileOutputStream(file_data)) {
                                        fos.write(response);
                                    } catch (FileNotFoundException ex) {
                                        LogUtils.log(TAG, " file write error");
                                        ex.printStackTrace();
                                        listener.onError(context.getString(R.string.error_downloading_doc));
                                        return;
                                    } catch (IOException ex) {
                                        LogUtils.log(TAG, "file write error");
                                        ex.printStackTrace();
                                        listener.onError(context.getString(R.string.error_downloading_doc));
                                        return;
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                        LogUtils.log(TAG, "File write error");
                                        listener.onError(context.getString(R.string.error_downloading_doc));
                                        return;
                                    }
                                } else {
                                    // Same folder choice as the .jpeg branch.
                                    File directory = null;
                                    if (isLocal) {
                                        directory = new File(context.getFilesDir().getPath() + File.separator + "Local");
                                    } else {
                                        if (isIssued) {
                                            directory = new File(context.getFilesDir().getPath() + File.separator + "FromDigiIssued");
                                        } else {
                                            directory = new File(context.getFilesDir().getPath() + File.separator + "FromDigiUploaded");
                                        }
                                    }
                                    if (!directory.exists()) {
                                        directory.mkdir();
                                    }

                                    // The file is saved as <URI>.pdf, and this path is what the
                                    // listener receives.
                                    File file_data = new File(directory, URI + ".pdf");
                                    path = directory.getPath() + File.separator + URI + ".pdf";

                                    try (FileOutputStream fos = new FileOutputStream(file_data)) {
                                        fos.write(response);
                                    } catch (FileNotFoundException ex) {
                                        LogUtils.log(TAG, " file write error");
                                        ex.printStackTrace();
                                        listener.onError(context.getString(R.string.error_downloading_doc));
                                        return;
                                    } catch (IOException ex) {
                                        LogUtils.log(TAG, "file write error");
                                        ex.printStackTrace();
                                        listener.onError(context.getString(R.string.error_downloading_doc));
                                        return;
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                        LogUtils.log(TAG, "File write error");
                                        listener.onError(context.getString(R.string.error_downloading_doc));
                                        return;
                                    }
                                }
                            } else {
                                // A missing or mismatched hmac header rejects the body before any
                                // file is written.
                                listener.onError(context.getResources().getString(R.string.authentication_error));
                                return;
                            }
                        }
                        // Reached only after a successful write or when the body is null.
                        listener.onSuccess(path);
                    }
                },
                NetworkHelper.createErrorListener(context, listener),
                null,
                accessToken);

        // 5000 ms first timeout and one retry at 10000 ms; the "general" tag allows group
        // cancellation.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1));
        request.setTag("general");
        return request;
    }
}
