package com.coloros.oppodocvault.utils;

import android.content.Context;

import com.coloros.oppodocvault.repository.DocumentRepository;
import com.coloros.oppodocvault.repository.network.listener.ResponseListener;

/**
 * The names don't match the calls. addListener starts a repository sign-out, and removeListener
 * starts a profile sync. Each passes the listener to the repository.
 */
public class LogoutUtils {
    private DocumentRepository repository;

    public LogoutUtils(Context context) {
        repository = DocumentRepository.getInstance(context.getApplicationContext());
    }

    public void addListener(ResponseListener listener) {
        repository.signOut(listener);
    }

    public void removeListener(ResponseListener listener) {
        repository.syncProfile(listener);
    }
}
