/*
 * Base for the repository tests. The FreshApp rule supplies a new application for each test,
 * openRepository takes the repository singleton for that application, and await turns Room's
 * LiveData queries into plain values that tests can assert on.
 */
package com.coloros.oppodocvault.repository;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.coloros.oppodocvault.FreshApp;

import org.junit.Before;
import org.junit.Rule;


/**
 * Gives each test the app's repository over a fresh Room database.
 */
public abstract class RepositoryTestBase {

    @Rule
    public FreshApp fresh = new FreshApp();

    protected Context context;
    protected DocumentRepository repository;

    @Before
    public void openRepository() {
        context = fresh.app;
        repository = DocumentRepository.getInstance(context);
    }

    /**
     * Room computes LiveData on its query executor and posts the result to the main looper, so
     * the looper is idled until a value arrives (at most about 5 s).
     */
    public static <T> T await(LiveData<T> liveData) {
        // Room's LiveData runs its query only while it has an active observer, so a no-op observer
        // is attached for the length of the wait.
        Observer<T> observer = value -> { };
        liveData.observeForever(observer);
        try {
            for (int i = 0; i < 500 && liveData.getValue() == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                if (liveData.getValue() == null) {
                    Thread.sleep(10);
                }
            }
            // Returns null if no value arrived in time, which then fails the caller's assertion.
            return liveData.getValue();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        } finally {
            // Detached on every path, so the query stops and no observer outlives the test.
            liveData.removeObserver(observer);
        }
    }
}
