/*
 * Callback reporting success with response text and status code, or an error message with its HTTP
 * code.
 */
package com.coloros.oppodocvault.repository.network.listener;

public interface StatusListener {
    void onSuccess(String response, int statusCode);
    void onError(String errorMessage, int httpCode);
}
