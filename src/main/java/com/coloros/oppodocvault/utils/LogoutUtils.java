/*
 * Forwards sign-out and account-unlink calls, with their ResponseListener, to the
 * DocumentRepository instance fetched from the application context when this helper is built.
 */
package com.coloros.oppodocvault.utils;

import android.content.Context;

import com.coloros.oppodocvault.repository.DocumentRepository;
import com.coloros.oppodocvault.repository.network.listener.ResponseListener;

public class LogoutUtils {
    private DocumentRepository repository;

    public LogoutUtils(Context context) {
        repository = DocumentRepository.getInstance(context.getApplicationContext());
    }

    public void signOut(ResponseListener listener) {
        repository.signOut(listener);
    }

    public void unlinkAccount(ResponseListener listener) {
        repository.unlinkAccount(listener);
    }
}
