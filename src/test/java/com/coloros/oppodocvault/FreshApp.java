package com.coloros.oppodocvault;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import androidx.core.content.FileProvider;

import com.coloros.oppodocvault.application.BaseVaultActivity;
import com.coloros.oppodocvault.cache.DocumentCache;
import com.coloros.oppodocvault.preferences.NetworkPreferences;
import com.coloros.oppodocvault.preferences.VaultPreferences;
import com.coloros.oppodocvault.repository.DocumentRepository;
import com.coloros.oppodocvault.repository.db.VaultDatabase;
import com.coloros.oppodocvault.repository.network.RequestManager;
import com.coloros.oppodocvault.views.WelcomeActivity;

import java.util.Map;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.util.ReflectionHelpers;

/**
 * Each test gets the app as a new process has it, on a device with the feature the app asks for:
 * the app's singletons (database, repository, preferences, request queue, selection) and FileProvider's
 * cache of storage roots are statics that outlive a test in Robolectric's class loader, while each
 * test has new data folders, so they are dropped before and after it, and the lock screen's
 * counters (time of the last pause, PIN attempts left) start as in a new process.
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

    /** Gives the device a fingerprint sensor with one finger enrolled; the test acts as the sensor. */
    public ShadowFingerprintManager enrolFingerprint() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager sensor = Shadow.extract(app.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        return sensor;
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
            // Cancelled, an answer still on its way is not delivered into the next test.
            queue.getRequestQueue().cancelAll(request -> true);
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
        ReflectionHelpers.setStaticField(DocumentCache.class, "instance", null);
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        ReflectionHelpers.setStaticField(BaseVaultActivity.class, "lastActiveTime", 0L);
        ReflectionHelpers.setStaticField(WelcomeActivity.class, "remainingAttempts", 5);
    }
}
