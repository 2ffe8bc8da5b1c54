/*
 * Callback pair through which request builders report raw response text or an error message.
 */
package com.coloros.oppodocvault.repository.network.listener;

public interface ResponseListener {
    void onSuccess(String response);
    void onError(String errorMessage);
}
