package com.coloros.oppodocvault.views.viewdocument;

import static com.coloros.oppodocvault.repository.DocumentRepositoryNetworkTest.await;
import static com.coloros.oppodocvault.repository.DocumentRepositoryNetworkTest.link;
import static com.coloros.oppodocvault.repository.DocumentRepositoryNetworkTest.syncIssued;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobWorkItem;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.coloros.oppodocvault.FreshApp;
import com.coloros.oppodocvault.R;
import com.coloros.oppodocvault.preferences.NetworkPreferences;
import com.coloros.oppodocvault.repository.DocumentRepository;
import com.coloros.oppodocvault.repository.DocumentRepositoryNetworkTest.Outcome;
import com.coloros.oppodocvault.service.FileUploadService;
import com.coloros.oppodocvault.views.crop.LocalImportTest;
import com.coloros.oppodocvault.views.viewcategory.ViewCategoryActivity;
import com.coloros.oppodocvault.utils.VaultConstants;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowJobScheduler;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import standin.digilocker.DigiLockerStandIn;

/**
 * The document viewer, opened from a category's grid: its menu's upload of a local document to
 * the linked DigiLocker account (the DigiLocker stand-in).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ViewDocumentTest.KeptWorkJobScheduler.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewDocumentTest {

    private static final String LICENSE_URI = "in.gov.transport-DRVLC-KA0120190012345";

    @Rule
    public FreshApp fresh = new FreshApp();

    private DigiLockerStandIn server;

    @Before
    public void startStandIn() throws Exception {
        server = DigiLockerStandIn.start(0);
        System.setProperty("docvault.api.base", server.baseUrl());
        // The device is online: its network reaches the internet, as NetworkHelper asks.
        ConnectivityManager connectivity = fresh.app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), online);
    }

    @After
    public void stopStandIn() {
        server.stop();
        System.clearProperty("docvault.api.base");
    }

    @Test
    public void uploadSendsALocalDocumentToTheLinkedAccount() throws Exception {
        link();
        NetworkPreferences.getInstance(fresh.app).putBoolean("is_token_exist", true);
        syncIssued();
        download(LICENSE_URI);
        addPdf("Receipt");
        assertFalse(item(open("Driving License"), R.id.action_upload).isVisible());

        ViewDocument viewer = open("Receipt");
        MenuItem upload = item(viewer, R.id.action_upload);
        assertTrue(upload.isVisible());
        viewer.onOptionsItemSelected(upload);
        runEnqueuedWork();

        NotificationManager notifications = fresh.app.getSystemService(NotificationManager.class);
        Notification result = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Receipt uploaded successfully", result.extras.getString(Notification.EXTRA_TITLE));
        DocumentRepository repository = DocumentRepository.getInstance(fresh.app);
        repository.syncUploadedDocuments();
        await(() -> repository.getAllDocumentEntities().stream()
                .anyMatch(doc -> doc.getDocumentName().equals("Receipt")));
    }

    /** Opens "All" as the home screen does and taps the named document's tile. */
    private ViewDocument open(String name) {
        Intent all = new Intent(fresh.app, ViewCategoryActivity.class)
                .putExtra(VaultConstants.IntentExtra.EXTRA_KEY_CATEGORY.getKey(), "All");
        ViewCategoryActivity grid = Robolectric.buildActivity(ViewCategoryActivity.class, all).setup().get();
        await(() -> LocalImportTest.find(grid.getWindow().getDecorView(), name) != null);
        LocalImportTest.tap(grid.getWindow().getDecorView(), name);
        Intent started = shadowOf(grid).getNextStartedActivity();
        return Robolectric.buildActivity(ViewDocument.class, started).setup().get();
    }

    /** The item of the viewer's toolbar menu, as last prepared. */
    private static MenuItem item(ViewDocument viewer, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((Toolbar) viewer.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    /** A local PDF, stored as the PDF import stores one. */
    private File addPdf(String name) throws Exception {
        File pdf = new File(fresh.app.getFilesDir(), "Local/" + name + ".pdf");
        pdf.getParentFile().mkdirs();
        Files.copy(DigiLockerStandIn.defaultDir().resolve("files/birth-certificate.pdf"), pdf.toPath());
        DocumentRepository repository = DocumentRepository.getInstance(fresh.app);
        assertTrue(repository.convertPdfToImage(pdf.getPath(), name, true, false));
        repository.insertDocument(name, pdf.toURI().toString(), "application/pdf", true);
        return pdf;
    }

    private void download(String uri) {
        Outcome downloaded = new Outcome();
        DocumentRepository repository = DocumentRepository.getInstance(fresh.app);
        repository.downloadDocument(repository.findDocument(uri), downloaded);
        await(downloaded);
    }

    /**
     * Runs each enqueued work item as JobIntentService does: onHandleWork of a created service on a
     * worker thread, while the main looper delivers the network answers.
     */
    private void runEnqueuedWork() {
        KeptWorkJobScheduler scheduler = Shadow.extract(fresh.app.getSystemService(JobScheduler.class));
        assertEquals(FileUploadService.class.getName(), scheduler.getAllPendingJobs().get(0).getService().getClassName());
        for (JobWorkItem work : scheduler.work) {
            FileUploadService service = Robolectric.buildService(FileUploadService.class).create().get();
            Thread worker = new Thread(() -> ReflectionHelpers.callInstanceMethod(service, "onHandleWork",
                    ClassParameter.from(Intent.class, work.getIntent())));
            worker.start();
            await(() -> !worker.isAlive());
        }
    }

    /** The platform's job scheduler, which also keeps the work enqueued so that it can be run. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class KeptWorkJobScheduler extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        final List<JobWorkItem> work = new ArrayList<>();

        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem item) {
            work.add(item);
            return super.enqueue(job, item);
        }
    }
}
