/*
 * Tests the document viewer opened from the All grid, with a DigiLockerServer rule answering
 * network calls and a shadow job scheduler that keeps enqueued work. Helpers create local files
 * under the app's files directory with matching repository rows and download issued documents.
 * Others build multi-touch events and run enqueued upload work on worker threads. Each test opens
 * the viewer through open, reads menu items after the main looper idles and calls
 * onOptionsItemSelected. It then checks files, notifications, intents, the toolbar title or
 * repository counts.
 */
package com.coloros.oppodocvault.views.viewdocument;

import static com.coloros.oppodocvault.repository.DocumentRepositoryNetworkTest.await;
import static com.coloros.oppodocvault.repository.DocumentRepositoryNetworkTest.link;
import static com.coloros.oppodocvault.repository.DocumentRepositoryNetworkTest.syncIssued;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobWorkItem;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.os.Looper;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.coloros.oppodocvault.DigiLockerServer;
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
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowJobScheduler;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import standin.digilocker.DigiLockerStandIn;

/**
 * The document viewer, opened from a category's grid: paging and zoom, and its menu's upload to the
 * linked DigiLocker account (the stand-in), rename, share, open with, refresh and favourite.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ViewDocumentTest.KeptWorkJobScheduler.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewDocumentTest {

    /**
     * The uri of the issued Driving License document; the downloaded PDF is named after it.
     */
    private static final String LICENSE_URI = "000048-DRVLC-KA0120190012345";

    @Rule
    public FreshApp fresh = new FreshApp();

    @Rule
    public DigiLockerServer digiLocker = new DigiLockerServer();

    @Before
    public void startStandIn() throws Exception {
        fresh.online();
    }

    @Test
    public void uploadSendsALocalDocumentToTheLinkedAccount() throws Exception {
        // Upload is tested against a linked account with the token flag set and the issued list
        // synced, so the viewer sees a connected account.
        link();
        NetworkPreferences.getInstance(fresh.app).putBoolean("is_token_exist", true);
        syncIssued();
        download(LICENSE_URI);
        addPdf("Receipt");
        addPdf("Bill");
        // A downloaded issued document offers no upload; the local ones below do.
        assertFalse(item(open("Driving License"), R.id.action_upload).isVisible());

        ViewDocument viewer = open("Receipt");
        MenuItem upload = item(viewer, R.id.action_upload);
        assertTrue(upload.isVisible());
        // Both uploads are queued before either runs, so both are pending in the scheduler when
        // runEnqueuedWork starts.
        viewer.onOptionsItemSelected(upload);
        ViewDocument second = open("Bill");
        second.onOptionsItemSelected(item(second, R.id.action_upload));
        runEnqueuedWork();

        // The one service handles both uploads, each to its end.
        NotificationManager notifications = fresh.app.getSystemService(NotificationManager.class);
        List<String> results = new ArrayList<>();
        // Every notification's title is gathered, since each upload posts its own.
        for (Notification result : shadowOf(notifications).getAllNotifications()) {
            results.add(result.extras.getString(Notification.EXTRA_TITLE));
        }
        assertTrue(results.toString(), results.containsAll(List.of("Receipt uploaded successfully", "Bill uploaded successfully")));
        DocumentRepository repository = DocumentRepository.getInstance(fresh.app);
        // After the uploaded list is synced, Receipt must show up among the non-local documents,
        // which shows the server received it.
        repository.syncUploadedDocuments();
        await(() -> repository.getNonLocalDocuments().stream()
                .anyMatch(doc -> doc.getDocumentName().equals("Receipt")));
    }

    @Test
    public void pagesSwipeUntilAPageIsZoomed() throws Exception {
        addImage("Visa");
        // The app stamps a document with the real clock, and the grid puts the newest first.
        Thread.sleep(5);
        addImage("Passport");
        // Passport is the newest, so it opens first, and a swipe to the left should reach Visa.
        ViewDocument viewer = open("Passport");
        View pager = viewer.findViewById(R.id.view_pager);
        // Gesture coordinates are relative to the pager: the width scales each swipe, and y is the
        // vertical middle.
        float width = pager.getWidth(), y = pager.getHeight() / 2f;

        // Dragging from 80% to 10% of the width moves to the next page.
        swipe(pager, width * 0.8f, width * 0.1f);
        assertEquals("Visa", title(viewer));
        // A second finger spreads away from the first: the page zooms in.
        touch(pager, MotionEvent.ACTION_DOWN, 0, 100, y);
        // ACTION_POINTER_DOWN with 1 shifted into the pointer index bits: the second finger goes
        // down at x 150 while the first stays at 100.
        touch(pager, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 10, 100, y, 150, y);
        touch(pager, MotionEvent.ACTION_MOVE, 20, 100, y, 200, y);
        // The fingers end 100 pixels apart after starting 50 apart, so the span doubles.
        touch(pager, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 30, 100, y, 200, y);
        touch(pager, MotionEvent.ACTION_UP, 40, 100, y);
        // A rightward drag that would go back to Passport is taken by the zoomed page instead, so
        // the title stays Visa.
        swipe(pager, width * 0.1f, width * 0.8f);
        assertEquals("Visa", title(viewer));
    }

    @Test
    public void renameRefusesATakenNameAndTakesAFreeOne() throws Exception {
        addImage("Passport");
        addPdf("Receipt");
        ViewDocument viewer = open("Receipt");
        viewer.onOptionsItemSelected(item(viewer, R.id.action_rename));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.inputtext);

        // Passport is the name of the image added above, so the dialog must stay open.
        name.setText("Passport");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(dialog.isShowing());
        assertEquals(viewer.getString(R.string.name_already_exists), ShadowToast.getTextOfLatestToast());

        name.setText("Tax receipt");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("Tax receipt", title(viewer));
        // The rename moves the file as well: the PDF now lies at Local/Tax receipt.pdf, and
        // exactly one row has the new name.
        assertTrue(new File(fresh.app.getFilesDir(), "Local/Tax receipt.pdf").isFile());
        assertEquals(1, DocumentRepository.getInstance(fresh.app).countByName("Tax receipt"));
    }

    @Test
    public void shareAndOpenWithGiveTheFileThroughTheProviderWithAReadGrant() throws Exception {
        // The bytes are read now, to be compared with what a receiver reads through the uri.
        byte[] pdf = Files.readAllBytes(addPdf("Receipt").toPath());
        ViewDocument viewer = open("Receipt");
        viewer.onOptionsItemSelected(item(viewer, R.id.action_share));
        // Share starts a chooser; the real share intent is its EXTRA_INTENT extra, with the file
        // in EXTRA_STREAM.
        Intent share = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", share.getType());
        assertGrantsRead(share, share.getParcelableExtra(Intent.EXTRA_STREAM), pdf);

        viewer.onOptionsItemSelected(item(viewer, R.id.action_view_pdf));
        Intent openWith = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, openWith.getAction());
        assertEquals("application/pdf", openWith.getType());
        // Open with puts the uri in the intent's data rather than in an extra.
        assertGrantsRead(openWith, openWith.getData(), pdf);

        addImage("Passport");
        viewer = open("Passport");
        viewer.onOptionsItemSelected(item(viewer, R.id.action_share));
        share = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", share.getType());
    }

    @Test
    public void refreshDownloadsAnIssuedDocumentAgain() throws Exception {
        link();
        syncIssued();
        download(LICENSE_URI);
        File pdf = new File(fresh.app.getFilesDir(), "FromDigiIssued/" + LICENSE_URI + ".pdf");
        // The file is deleted so that the refresh has to fetch it again; delete returning true
        // proves the download had written it.
        assertTrue(pdf.delete());

        ViewDocument viewer = open("Driving License");
        viewer.onOptionsItemSelected(item(viewer, R.id.action_refresh));
        await(pdf::isFile);
        // The refreshed bytes must equal the server's driving-license file.
        assertArrayEquals(Files.readAllBytes(DigiLockerStandIn.defaultDir().resolve("files/driving-license.pdf")),
                Files.readAllBytes(pdf.toPath()));
    }

    @Test
    public void theStarFavouritesAndUnfavourites() throws Exception {
        addPdf("Receipt");
        ViewDocument viewer = open("Receipt");
        DocumentRepository repository = DocumentRepository.getInstance(fresh.app);

        viewer.onOptionsItemSelected(item(viewer, R.id.action_favourite));
        // Each toggle changes both the repository count and the menu icon.
        assertEquals(1, repository.countFavourites());
        assertStar(viewer, R.drawable.ic_star_selected);
        viewer.onOptionsItemSelected(item(viewer, R.id.action_favourite));
        assertEquals(0, repository.countFavourites());
        assertStar(viewer, R.drawable.ic_star_normal);
    }

    /** Opens "All" as the home screen does and taps the named document's tile. */
    private ViewDocument open(String name) {
        // The grid is opened directly with the All category extra rather than through the home
        // screen.
        Intent all = new Intent(fresh.app, ViewCategoryActivity.class)
                .putExtra(VaultConstants.IntentExtra.EXTRA_KEY_CATEGORY.getKey(), "All");
        ViewCategoryActivity grid = Robolectric.buildActivity(ViewCategoryActivity.class, all).setup().get();
        // This waits for the tile because the grid loads its documents asynchronously.
        await(() -> LocalImportTest.find(grid.getWindow().getDecorView(), name) != null);
        LocalImportTest.tap(grid.getWindow().getDecorView(), name);
        Intent started = shadowOf(grid).getNextStartedActivity();
        return Robolectric.buildActivity(ViewDocument.class, started).setup().get();
    }

    /** The item of the viewer's toolbar menu, as last prepared. */
    private static MenuItem item(ViewDocument viewer, int id) {
        // Idling lets the menu be prepared again after the last action, so its visibility and
        // icons are current.
        shadowOf(Looper.getMainLooper()).idle();
        return ((Toolbar) viewer.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    private static String title(ViewDocument viewer) {
        return ((Toolbar) viewer.findViewById(R.id.toolbar)).getTitle().toString();
    }

    private static void assertStar(ViewDocument viewer, int drawable) {
        // Constant states are compared because each getDrawable call returns a new drawable, while
        // the constant state is what tells which resource it came from.
        assertSame(viewer.getDrawable(drawable).getConstantState(),
                item(viewer, R.id.action_favourite).getIcon().getConstantState());
    }

    /** The intent lets its receiver read the file's bytes at that uri of the app's FileProvider. */
    private void assertGrantsRead(Intent intent, Uri uri, byte[] bytes) throws Exception {
        // The test checks only the read-grant bit; other flags may be set as well.
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("com.coloros.oppodocvault.provider", uri.getAuthority());
        // Reading through the content resolver checks that the provider serves the same bytes as
        // the file.
        try (InputStream in = fresh.app.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
    }

    /** One touch event on the view at time t (ms after the gesture starts), at x, y of each finger. */
    private static void touch(View view, int action, long t, float... xy) {
        // xy holds one x, y pair per finger, so its length halved is the finger count, and finger
        // i gets pointer id i.
        int fingers = xy.length / 2;
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[fingers];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[fingers];
        for (int i = 0; i < fingers; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xy[2 * i];
            at[i].y = xy[2 * i + 1];
        }
        // start is read anew on every call, and the event time is start plus t; for example, t =
        // 20 is 20 ms after start.
        long start = SystemClock.uptimeMillis();
        // After the coordinates come meta state 0 and button state 0, then x and y precision 1 and
        // 1, device id 0 and edge flags 0, then the touchscreen source and flags 0.
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + t, action, fingers, ids, at, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0));
    }

    /** A finger dragged across the view, then the page left to settle. */
    private static void swipe(View view, float fromX, float toX) {
        float y = view.getHeight() / 2f;
        touch(view, MotionEvent.ACTION_DOWN, 0, fromX, y);
        // Five moves, 20 ms apart, each one fifth of the way further; for a 1000-pixel view
        // dragged from 800 to 100, they land at 660, 520, 380, 240 and 100.
        for (int i = 1; i <= 5; i++) {
            touch(view, MotionEvent.ACTION_MOVE, 20 * i, fromX + (toX - fromX) * i / 5, y);
        }
        touch(view, MotionEvent.ACTION_UP, 120, toX, y);
        // One second of looper time lets the pager's settle animation run its posted callbacks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Robolectric draws no frames: the two a device would draw next end the settling scroll.
        view.computeScroll();
        view.computeScroll();
    }

    /** A local photo, stored as the gallery import stores one. */
    private void addImage(String name) throws Exception {
        // Local files sit under Local/ in the files directory, named after the document.
        File jpeg = new File(fresh.app.getFilesDir(), "Local/" + name + ".jpeg");
        jpeg.getParentFile().mkdirs();
        Files.write(jpeg.toPath(), LocalImportTest.jpeg());
        // The repository row points at the file by its file: uri.
        DocumentRepository.getInstance(fresh.app).insertDocument(name, jpeg.toURI().toString(), "image/jpeg", false);
    }

    /** A local PDF, stored as the PDF import stores one. */
    private File addPdf(String name) throws Exception {
        File pdf = new File(fresh.app.getFilesDir(), "Local/" + name + ".pdf");
        pdf.getParentFile().mkdirs();
        // The content is the birth-certificate PDF from DigiLockerStandIn's directory; Files.copy
        // fails if the target exists, so each name can be added only once per test.
        Files.copy(DigiLockerStandIn.defaultDir().resolve("files/birth-certificate.pdf"), pdf.toPath());
        DocumentRepository repository = DocumentRepository.getInstance(fresh.app);
        // The page images are made before the row is inserted, and the test fails at once if the
        // conversion returns false.
        assertTrue(repository.convertPdfToImage(pdf.getPath(), name, true, false));
        repository.insertDocument(name, pdf.toURI().toString(), "application/pdf", true);
        return pdf;
    }

    private void download(String uri) {
        // The Outcome is passed to downloadDocument as its callback, and await blocks until it
        // completes.
        Outcome downloaded = new Outcome();
        DocumentRepository repository = DocumentRepository.getInstance(fresh.app);
        repository.downloadDocument(repository.findDocument(uri), downloaded);
        await(downloaded);
    }

    /**
     * Runs each enqueued work item as JobIntentService does: onHandleWork of the created service,
     * one item after another, on a worker thread, while the main looper delivers the network
     * answers.
     */
    private void runEnqueuedWork() {
        KeptWorkJobScheduler scheduler = Shadow.extract(fresh.app.getSystemService(JobScheduler.class));
        // Only the first pending job is checked to belong to FileUploadService.
        assertEquals(FileUploadService.class.getName(), scheduler.getAllPendingJobs().get(0).getService().getClassName());
        // One service instance handles every item, so both uploads run through the same object.
        FileUploadService service = Robolectric.buildService(FileUploadService.class).create().get();
        for (JobWorkItem work : scheduler.work) {
            // onHandleWork is a protected method of JobIntentService, so it is called by
            // reflection with the item's intent.
            Thread worker = new Thread(() -> ReflectionHelpers.callInstanceMethod(service, "onHandleWork",
                    ClassParameter.from(Intent.class, work.getIntent())));
            worker.start();
            // The next item starts only after this thread has ended.
            await(() -> !worker.isAlive());
        }
    }

    /** The platform's job scheduler, which also keeps the work enqueued so that it can be run. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class KeptWorkJobScheduler extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        /**
         * Every item passed to enqueue, in call order; runEnqueuedWork reads this list.
         */
        final List<JobWorkItem> work = new ArrayList<>();

        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem item) {
            work.add(item);
            // The parent still records the job, so getAllPendingJobs can report it.
            return super.enqueue(job, item);
        }
    }
}
