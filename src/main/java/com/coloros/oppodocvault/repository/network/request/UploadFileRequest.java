/*
 * Builds a Volley POST request that sends a file's raw bytes to the "file/upload" endpoint under
 * VaultConstants.apiBase(). The headers carry the bearer token, a MIME type picked from the
 * extension, the file's last path segment and an HMAC of the file keyed by the application's
 * secondary key. The HMAC is computed when the request is built, but the bytes are read only when
 * Volley asks for the body, so the file must stay unchanged in between. A success string goes to
 * the ResponseListener's onSuccess, and errors go to the listener that NetworkHelper builds around
 * the same callback.
 */
package com.coloros.oppodocvault.repository.network.request;

import android.content.Context;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.coloros.oppodocvault.application.DocVaultApplication;
import com.coloros.oppodocvault.crypto.CryptoUtils;
import com.coloros.oppodocvault.repository.network.NetworkHelper;
import com.coloros.oppodocvault.repository.network.listener.ResponseListener;
import com.coloros.oppodocvault.utils.LogUtils;
import com.coloros.oppodocvault.utils.VaultConstants;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;

public class UploadFileRequest {

    private static final String TAG = UploadFileRequest.class.getSimpleName();
    Context context;
    ResponseListener uploadCallback;
    DocVaultApplication application;

    public UploadFileRequest(Context context, ResponseListener callback) {
        this.context = context;
        this.uploadCallback = callback;
        // The application context must be a DocVaultApplication, or the cast throws.
        application = (DocVaultApplication) context.getApplicationContext();
    }

    public Request createUploadRequest(final String token, final String filePath) {

        final File file = new File(filePath);
        // A missing file is only logged. File.length() is then 0, so getBody returns an empty
        // array.
        if(!file.exists()){
            LogUtils.log(TAG,"UploadFileRequest() file does not exist");
        }
        final String hmac_value = CryptoUtils.hmacFile(file, application.getSecondaryKey());
        // The leading slash is kept: "/docs/a.pdf" gives "/a.pdf" for the path header. A path with
        // no "/" makes substring(-1) throw.
        final String fPath = filePath.substring(filePath.lastIndexOf("/"));
        // For "/docs/a.pdf" this gives "application/pdf".
        final String mime_type = getMimeType(fPath);
        Request<String> uploadRequest = new StringRequest(Request.Method.POST, VaultConstants.apiBase() + "file/upload",
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        handleResponse((String) response);
                    }

                    public void handleResponse(String response) {
                        UploadFileRequest.this.uploadCallback.onSuccess(response);
                    }
                },
                NetworkHelper.createErrorListener(context, uploadCallback)
        ) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + token);
                headers.put("Content-Type", mime_type);
                headers.put("path", fPath);
                headers.put("hmac", hmac_value);
                return headers;
            }

            @Override
            public byte[] getBody() {
                long size = file.length();
                // The whole file is read into one array sized from length(). If reading throws,
                // the array is returned as allocated, zero-filled where nothing was read.
                byte[] bytes = new byte[(int) size];
                try (FileInputStream inputStream = new FileInputStream(file)) {
                    inputStream.read(bytes);
                }catch(Exception e){
                    e.printStackTrace();
                    LogUtils.log(TAG,"Error reading file data to upload api request : "+e.toString());
                }
                return bytes;
            }
        };
        // Sets a Volley timeout of 60 s, one retry and a backoff multiplier of 1, which doubles
        // the retry's timeout to 120 s.
        uploadRequest.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 1, 1));
        // DialogHelper's progress dialog calls RequestManager.cancelAll("general") on back, and
        // that call targets this tag.
        uploadRequest.setTag("general");

        return uploadRequest;
    }

    /**
     * Matching is exact and case-sensitive: "/scan.JPG" yields "JPG" and so "invalid". "/notes"
     * has no dot, so the whole "/notes" is compared and also falls to "invalid".
     */
    String getMimeType(String fPath) {
        String extension = fPath.substring(fPath.lastIndexOf(".")+1); //lastIndexOf returns -1 if not found
        switch (extension) {
            case "jpg":
                return "image/jpg";
            case "png":
                return "image/png";
            case "jpeg":
                return "image/jpeg";
            case "pdf":
                return "application/pdf";
            default:
                return "invalid";
        }
    }
}
