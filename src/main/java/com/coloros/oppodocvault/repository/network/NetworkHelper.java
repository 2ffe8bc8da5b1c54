/*
 * Gathers static helpers for the network layer. They decide whether the stored access token has
 * expired and refresh it through DocumentRepository. They also check for a validated internet
 * connection, showing a toast or a snack bar when there is none, and turn Volley errors into
 * user-facing messages sent to a ResponseListener. Three static fields are shared across calls:
 * the repository, which each token method fetches again, and the last toast and snack bar, which
 * are replaced so only the newest notice stays on screen.
 */
package com.coloros.oppodocvault.repository.network;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.provider.Settings;
import android.widget.Toast;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.coloros.oppodocvault.R;
import com.coloros.oppodocvault.repository.DocumentRepository;
import com.coloros.oppodocvault.repository.network.listener.ResponseListener;
import com.coloros.oppodocvault.utils.SnackBarUtils;
import com.coloros.oppodocvault.utils.LogUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkHelper {
    private static final String tag = NetworkHelper.class.getSimpleName();

    /**
     * Has one constant; RequestState holds a value of this type.
     */
    public enum RequestType {
        GET_AADHAAR_LINKED_VALUE
    }

    /**
     * Reassigned from the application context on every token call, so no call relies on an earlier
     * one having set it.
     */
    private static DocumentRepository tokenManager;
    private static SnackBarUtils snackBar = null;
    private static Toast toast = null;

    /**
     * A null access token counts as expired. getRefreshTime() is used as the issue time in
     * milliseconds, and getAccessExpiry() as the lifetime in seconds.
     */
    public static boolean isTokenExpired(Context context){
        tokenManager = DocumentRepository.getInstance(context.getApplicationContext());
        if (tokenManager.getAccessToken() == null) {
            return true;
        }
        long tokenTime = tokenManager.getRefreshTime();
        long expiresIn = tokenManager.getAccessExpiry();
        LogUtils.log(tag, "Token Time :" + tokenTime + "Expires in : " + expiresIn);

        // consider 10 second for comparison
        int elapsedTime = (int) ((System.currentTimeMillis() + 10000 - tokenTime) / 1000);

        if (elapsedTime >= expiresIn) {
            LogUtils.log(tag, "Token expired, need refresh");
            return true;
        }
        LogUtils.log(tag, "Token valid");
        return false;
    }

    /**
     * Calls the listener directly in the first two branches. Only when a token exists and has
     * expired does DocumentRepository.refreshAccessToken take over the callback.
     */
    public static void refreshAccessToken(Context context, final ResponseListener listener){

        tokenManager = DocumentRepository.getInstance(context.getApplicationContext());
        if (tokenManager.getAccessToken() == null) {
            listener.onError("Access token is null");
        } else if (!isTokenExpired(context)) {
            listener.onSuccess("Token not expired");
        } else {
            tokenManager.refreshAccessToken(listener);
        }
    }

    public static boolean checkNetworkAvailable(Context context, boolean isSnackBar) {

        boolean networkAvailable = false;
        NetworkCapabilities nc;

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network activeNetwork = cm.getActiveNetwork();
        if (activeNetwork != null) {
            nc = cm.getNetworkCapabilities(activeNetwork);
            // Both capabilities are required. INTERNET alone means the network claims internet
            // access, while VALIDATED means the system has confirmed that access works, so a
            // captive portal counts as unavailable.
            if(nc != null && nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) && nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) ) {
                networkAvailable = true;
            }
        }
        // The notice is shown only on failure; the boolean is returned either way.
        if (!networkAvailable) {
            if (isSnackBar) {
                showNetworkSnackBar(context);
            } else {
                showNetworkToast(context);
            }
        }
        return networkAvailable;
    }

    private static void showNetworkToast(Context context) {
        // Cancelling the previous toast keeps repeated failed checks from queuing a line of
        // identical toasts.
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(context.getApplicationContext(), context.getResources().getString(R.string.pnetwork_unavailable_access_txt), Toast.LENGTH_SHORT);
        toast.show();
    }

    private static void showNetworkSnackBar(Context context) {
        // Dismisses the earlier snack bar before creating a new one, so only one is shown at a
        // time.
        if (snackBar != null) {
            snackBar.dismissSnackBar();
        }
        snackBar = new SnackBarUtils(context);
        snackBar.setActionListener(() -> {
            // Opening the wireless settings screen can fail, for example with
            // ActivityNotFoundException when no activity handles the intent; any exception is
            // caught and the tap does nothing.
            try {
                Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                context.startActivity(intent);
            } catch (Exception ex) {
            }
        });
        snackBar.showSnackBar(context.getResources().getString(R.string.pnetwork_unavailable_access_txt), "SETTINGS");
    }

    public static String getErrorMessage(Context context, VolleyError error) {
        String errorMessage = context.getResources().getString(R.string.unidentified_error);
        // In Volley, NoConnectionError is a subclass of NetworkError, so it must be tested before
        // NetworkError or it would get the generic network message. An error that matches none of
        // these types keeps the unidentified message.
        if (error instanceof TimeoutError) {
            errorMessage = context.getResources().getString(R.string.timout_error);
        } else if (error instanceof NoConnectionError) {
            errorMessage = context.getResources().getString(R.string.no_connection_error);
        } else if (error instanceof com.android.volley.AuthFailureError) {
            errorMessage = context.getResources().getString(R.string.authentication_error);
        } else if (error instanceof ServerError) {
            // This literal is not a resource because handleError compares against it to detect the
            // server case; changing it here means changing that comparison too.
            errorMessage = "Server Error";
        } else if (error instanceof NetworkError) {
            errorMessage = context.getResources().getString(R.string.network_error);
        } else if (error instanceof ParseError) {
            errorMessage = context.getResources().getString(R.string.parse_error);
        }
        return errorMessage;
    }

    public static Response.ErrorListener createErrorListener(Context context, final ResponseListener listener) {
        // Adapts handleError to Volley's ErrorListener, so a failed request ends in the given
        // listener's onError.
        return error -> handleError(context, listener, error);
    }

    /**
     * onError is called exactly once on every path. For the server-error case, error_description
     * from the UTF-8 JSON in error.networkResponse.data is preferred when networkResponse is set.
     */
    private static void handleError(Context context, final ResponseListener listener, VolleyError error) {
        String errorMsg = NetworkHelper.getErrorMessage(context, error);
        // Every case other than a server error goes straight to the listener with the mapped
        // message.
        if (!errorMsg.equals("Server Error"))
        {
            listener.onError(errorMsg);
        }
        else {
            try {
                if(error.networkResponse!=null) {
                    // A body that is not JSON, or that lacks error_description, raises
                    // JSONException and falls back to the JSON conversion message.
                    JSONObject errorObject = new JSONObject(new String(error.networkResponse.data, "utf-8"));
                    LogUtils.log(tag, "onErrorResponse :" + errorObject);
                    errorMsg = errorObject.getString("error_description");
                }
                else{
                    errorMsg = context.getResources().getString(R.string.no_network_response_error);
                }
            } catch (UnsupportedEncodingException | JSONException exp) {
                exp.printStackTrace();
                errorMsg = context.getResources().getString(R.string.json_conversion_error);
            }
            listener.onError(errorMsg);
        }



    }

}
