package com.coloros.oppodocvault;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import androidx.core.content.FileProvider;

import com.coloros.oppodocvault.preferences.NetworkPreferences;
import com.coloros.oppodocvault.preferences.VaultPreferences;
import com.coloros.oppodocvault.repository.DocumentRepository;
import com.coloros.oppodocvault.repository.db.VaultDatabase;
import com.coloros.oppodocvault.repository.network.RequestManager;

import java.util.Map;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.util.ReflectionHelpers;

/**
 * Each test gets the app as a new process has it, on a device with the feature the app asks for:
 * the app's singletons (database, repository, preferences, request queue) and FileProvider's
 * cache of storage roots are statics that outlive a test in Robolectric's class loader, while each
 * test has new data folders, so they are dropped before and after it.
 */
public class FreshApp extends ExternalResource {

    public Application app;

    @Override
    protected void before() {
        app = RuntimeEnvironment.getApplication();
        dropSingletons();
        shadowOf(app.getPackageManager()).setSystemFeature("oppo.docvault.support", true);
    }

    @Override
    protected void after() {
        dropSingletons();
    }

    /** Gives the device a validated internet connection, which the app checks before network jobs. */
    public void online() {
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
    }

    private static void dropSingletons() {
        RequestManager queue = ReflectionHelpers.getStaticField(RequestManager.class, "instance");
        if (queue != null) {
            queue.getRequestQueue().stop();
        }
        ReflectionHelpers.setStaticField(RequestManager.class, "instance", null);
        VaultDatabase database = ReflectionHelpers.getStaticField(VaultDatabase.class, "instance");
        if (database != null) {
            database.destroyInstance();
        }
        DocumentRepository.resetInstance();
        ReflectionHelpers.setStaticField(NetworkPreferences.class, "instance", null);
        ReflectionHelpers.setStaticField(VaultPreferences.class, "instance", null);
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }
}
