/*
 * Imports local documents through the home screen's floating button and answers the picker, camera
 * and crop requests itself with shadow results. Each test runs openAndChoose, then answer or
 * writeOutput for the outside app, crop for images, then the name dialog through confirmName or
 * refuseUnwritableName. assertStored checks the database row and the file under the files dir's
 * Local folder. Input files are written to the cache dir and shared through the app's
 * FileProvider, so the app reads them by content URI. tap, find and jpeg are public and reused
 * elsewhere.
 */
package com.coloros.oppodocvault.views.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.coloros.oppodocvault.FreshApp;
import com.coloros.oppodocvault.R;
import com.coloros.oppodocvault.preferences.VaultPreferences;
import com.coloros.oppodocvault.repository.DocumentRepository;
import com.coloros.oppodocvault.repository.DocumentRepositoryNetworkTest;
import com.coloros.oppodocvault.repository.RepositoryTestBase;
import com.coloros.oppodocvault.repository.db.entities.DocumentEntity;
import com.coloros.oppodocvault.utils.VaultConstants;
import com.coloros.oppodocvault.views.landingscreen.LandingScreen;
import com.coloros.oppodocvault.views.viewdocument.ViewDocument;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Adds a local document from the home screen's floating button: a picked PDF, a picked and cropped
 * gallery image, a camera photo that is cropped; an image name that can't be written adds nothing.
 * The outside apps are answered as they would be.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalImportTest {

    /**
     * A one-page PDF kept as text. ISO-8859-1 turns each character into exactly one byte when the
     * tests convert it.
     */
    private static final String PDF = "%PDF-1.4\n1 0 obj <</Type /Catalog /Pages 2 0 R>> endobj\n"
            + "2 0 obj <</Type /Pages /Kids [3 0 R] /Count 1>> endobj\n"
            + "3 0 obj <</Type /Page /Parent 2 0 R /MediaBox [0 0 144 144]>> endobj\n"
            + "trailer <</Root 1 0 R>>\n%%EOF\n";

    @Rule
    public FreshApp fresh = new FreshApp();

    @Test
    public void pickedPdfIsStoredUnderTheGivenName() throws Exception {
        LandingScreen screen = openAndChoose(R.string.add_from_documents);
        byte[] pdf = PDF.getBytes(StandardCharsets.ISO_8859_1);
        // The picker's answer carries the shared file's content URI as its data.
        answer(screen, new Intent().setData(shared("picked.pdf", pdf)));

        // The answer leaves the name dialog showing, and confirmName accepts the name it suggests.
        assertStored(confirmName(), ".pdf");
    }

    @Test
    public void galleryImageIsCroppedAndStored() throws Exception {
        LandingScreen screen = openAndChoose(R.string.add_from_gallery);
        answer(screen, new Intent().setData(shared("picked.jpeg", jpeg())));
        crop(screen);

        // Before the suggested name is confirmed, a name with a slash is tried and must be
        // refused.
        refuseUnwritableName();
        assertStored(confirmName(), ".jpeg");
    }

    @Test
    public void cameraPhotoIsCroppedAndStored() throws Exception {
        LandingScreen screen = openAndChoose(R.string.add_from_camera_option);
        // The camera is asked for with ACTION_IMAGE_CAPTURE. writeOutput puts a JPEG where the
        // request's EXTRA_OUTPUT points before the result is sent, as a camera app would.
        IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        writeOutput(camera.intent);
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null);
        crop(screen);

        refuseUnwritableName();
        assertStored(confirmName(), ".jpeg");
    }

    @Test
    public void refusedNameKeepsTheDialogAndItsFile() throws Exception {
        LandingScreen screen = openAndChoose(R.string.add_from_documents);
        answer(screen, new Intent().setData(shared("picked.pdf", PDF.getBytes(StandardCharsets.ISO_8859_1))));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String name = ((TextView) dialog.findViewById(R.id.inputtext)).getText().toString();
        ((TextView) dialog.findViewById(R.id.inputtext)).setText(" ");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(dialog.isShowing());
        assertEquals(screen.getString(R.string.invalid_filename), ShadowToast.getTextOfLatestToast());

        ((TextView) dialog.findViewById(R.id.inputtext)).setText(name);
        assertStored(confirmName(), ".pdf");
        assertFalse(dialog.isShowing());
    }

    @Test
    public void deletingInTheViewerRemovesTheFilesAndPreview() throws Exception {
        LandingScreen screen = openAndChoose(R.string.add_from_documents);
        answer(screen, new Intent().setData(shared("picked.pdf", PDF.getBytes(StandardCharsets.ISO_8859_1))));
        String pdfName = confirmName();
        assertStored(pdfName, ".pdf");
        // A second home screen imports an image, so the vault holds one PDF and one JPEG.
        screen = openAndChoose(R.string.add_from_gallery);
        answer(screen, new Intent().setData(shared("picked.jpeg", jpeg())));
        crop(screen);
        String imageName = confirmName();
        assertStored(imageName, ".jpeg");
        // The PDF import also leaves a PNG preview under ConvertedImagesLocal, named after the
        // document.
        File preview = new File(fresh.app.getFilesDir(), "ConvertedImagesLocal/" + pdfName + ".png");
        assertTrue(preview.isFile());

        ArrayList<DocumentEntity> documents = 
                new ArrayList<>(RepositoryTestBase.await(DocumentRepository.getInstance(fresh.app).getAllDocuments()));
        // The viewer gets the whole document list and opens at the first document by name.
        Intent open = new Intent(fresh.app, ViewDocument.class)
                .putExtra(VaultConstants.IntentExtra.EXTRA_DOCUMENT_NAME.getKey(), documents.get(0).getDocumentName())
                .putParcelableArrayListExtra(VaultConstants.IntentExtra.EXTRA_DOC_LIST.getKey(), documents);
        ViewDocument viewer = Robolectric.buildActivity(ViewDocument.class, open).setup().get();
        // Two deletions, one per document. Each is confirmed with the neutral button, and the
        // looper is idled so the delete runs before the next menu click. Deleting the last
        // document finishes the viewer.
        for (int i = 0; i < 2; i++) {
            shadowOf(viewer).clickMenuItem(R.id.action_delete);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(viewer.isFinishing());
        assertFalse(new File(fresh.app.getFilesDir(), "Local/" + pdfName + ".pdf").exists());
        assertFalse(preview.exists());
        assertFalse(new File(fresh.app.getFilesDir(), "Local/" + imageName + ".jpeg").exists());
    }

    /** Opens the home screen, taps the floating button and then the item with that label. */
    private LandingScreen openAndChoose(int label) {
        VaultPreferences.getInstance(fresh.app).putBoolean("IsFirstTimeLaunch", true);
        LandingScreen screen = Robolectric.buildActivity(LandingScreen.class).setup().get();
        View fab = screen.findViewById(R.id.add_document_fab);
        // Both taps search only inside the floating button's own view tree. The first opens its
        // list of items, and the second picks the item with the given label.
        tap(fab, screen.getString(R.string.coui_standin_add));
        tap(fab, screen.getString(label));
        return screen;
    }

    /** The picker or crop app finishes with RESULT_OK and the given data. */
    private static void answer(Activity screen, Intent data) {
        // Takes the latest request for a result and answers that exact intent. Idling lets the app
        // handle the result before the caller goes on.
        IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The crop app reads the image the app hands it and writes the crop to the output it names. */
    private void crop(Activity screen) throws Exception {
        IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        // The started intent wraps the crop request in EXTRA_INTENT, while the result is sent for
        // the outer intent.
        Intent target = request.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.android.camera.action.CROP", target.getAction());
        try (InputStream in = fresh.app.getContentResolver().openInputStream(target.getData())) {
            // The image handed to the crop app must decode to a bitmap, proving the app passed a
            // readable image.
            assertNotNull(BitmapFactory.decodeStream(in));
        }
        writeOutput(target);
        // The result data is an empty intent, so the crop reaches the app only through the file at
        // EXTRA_OUTPUT.
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void writeOutput(Intent request) throws IOException {
        Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = fresh.app.getContentResolver().openOutputStream(output)) {
            out.write(jpeg());
        }
    }

    /** Presses the name dialog's positive button and returns the name it held. */
    private static String confirmName() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String name = ((TextView) dialog.findViewById(R.id.inputtext)).getText().toString();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return name;
    }

    /** A name in a folder that doesn't exist can't be written: nothing is added, the dialog stays. */
    private void refuseUnwritableName() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView field = dialog.findViewById(R.id.inputtext);
        String name = field.getText().toString();
        // The slash names a Bills folder that doesn't exist, so the write fails. The count of 0
        // proves nothing was inserted. The first name is then put back so the caller's confirmName
        // stores under it.
        field.setText("Bills/March");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(dialog.isShowing());
        assertEquals(0, DocumentRepository.getInstance(fresh.app).countByName("Bills/March"));
        field.setText(name);
    }

    private void assertStored(String name, String extension) throws Exception {
        DocumentRepository repository = DocumentRepository.getInstance(fresh.app);
        // Storing finishes later than the click, so the test waits for a non-zero count and then
        // requires exactly 1. A duplicate insert would give 2.
        DocumentRepositoryNetworkTest.await(() -> repository.countByName(name) != 0);
        assertEquals(1, repository.countByName(name));
        assertTrue(new File(fresh.app.getFilesDir(), "Local/" + name + extension).isFile());
    }

    /** A file in the app's cache dir, shared through the app's FileProvider. */
    private Uri shared(String name, byte[] bytes) throws IOException {
        File file = new File(fresh.app.getCacheDir(), name);
        // Files.write replaces any file of that name left by an earlier import in the same test.
        Files.write(file.toPath(), bytes);
        return FileProvider.getUriForFile(fresh.app, "com.coloros.oppodocvault.provider", file);
    }

    public static byte[] jpeg() {
        // A 40×60 solid blue bitmap compressed as JPEG at quality 90. It is a small valid image
        // that the crop check decodes and that the import stores.
        Bitmap bitmap = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** Clicks the shown view with this text, or the clickable row that holds it. */
    public static void tap(View root, String text) {
        View view = find(root, text);
        // Climbs parents until one is clickable. If the text isn't found, find returns null and
        // this loop throws.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static View find(View view, String text) {
        // Matches the whole text exactly and only on shown views, unlike FetchDocumentTest.find,
        // which matches any text containing the string in any case. The search is depth-first, so
        // the first match in child order wins.
        if (view.isShown() && view instanceof TextView
                && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
