/*
 * Offers four ways to add a document: a document file picker, the gallery, the camera, and a cloud
 * option. The same four are reachable from a bottom-sheet dialog and from items on a floating
 * button. Each launch goes through the host activity's startActivityForResult, so the host must
 * pass results back through isRequestCode and onActivityResult. Those results chain gallery and
 * camera picks into a crop step, and reopen the source when the crop is cancelled. The
 * useDigiLocker flag, fixed at construction, decides whether the cloud option opens cloud
 * documents or starts authorization. The gallery and camera helpers keep state that onSaveState
 * and onRestoreState carry across recreation.
 */
package com.coloros.oppodocvault.views.crop;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.coloros.oppodocvault.R;
import com.coloros.oppodocvault.preferences.VaultPreferences;
import com.coloros.oppodocvault.repository.DocumentRepository;
import com.coloros.oppodocvault.repository.network.NetworkHelper;
import com.coloros.oppodocvault.repository.network.listener.ResponseListener;
import com.coloros.oppodocvault.utils.LogUtils;
import com.coloros.oppodocvault.utils.StatisticsUtils;
import com.coloros.oppodocvault.utils.VaultConstants;
import com.coloros.oppodocvault.views.adddocument.SelectDocumentsFromCloudActivity;
import com.coloros.oppodocvault.views.ftu.ui.FTUAuthorizationActivity;
import com.coloros.oppodocvault.views.landingscreen.LandingScreen;
import com.coui.appcompat.dialog.COUIAlertDialogBuilder;
import com.coui.appcompat.floatingactionbutton.COUIFloatingButton;
import com.coui.appcompat.floatingactionbutton.COUIFloatingButtonItem;
import com.coui.appcompat.floatingactionbutton.COUIFloatingButtonLabel;

import java.util.HashMap;

public class AddDocumentMenu {

    private static final String TAG = AddDocumentMenu.class.getSimpleName();

    // Activity result codes
    private static final int REQ_CODE_CAMERA    = 202;
    private static final int REQ_CODE_FILEPICK  = 203;
    private static final int REQ_CODE_GALLERY   = 201;
    /**
     * Request code for the crop started after a gallery pick. The camera crop uses the literal 205
     * instead, which isRequestCode and onActivityResult also match.
     */
    private static final int REQ_CODE_CROP      = 204;

    /**
     * Built once by createDialog in the constructor and reused by every showDialog call.
     */
    private AlertDialog dialog;
    private Context context;
    private Activity activity;
    /**
     * Read by both configureCloudOption and addFabItems, so the dialog's cloud row and floating
     * item 3 always agree on which action runs.
     */
    private boolean useDigiLocker;
    private COUIFloatingButton floatingButton;

    /**
     * Labels are kept from addFabItems. In one of its branches each is set INVISIBLE right after
     * it is added.
     */
    private COUIFloatingButtonLabel documentLabel;
    private COUIFloatingButtonLabel galleryLabel;
    private COUIFloatingButtonLabel cameraLabel;
    private COUIFloatingButtonLabel digilockerLabel;

    /**
     * Created by initHelpers before any listener is attached. Each helper builds its own intents
     * and interprets its own results.
     */
    private CameraCapture   cameraHelper;
    private PdfImporter     documentPicker;
    private GalleryCropper     galleryPicker;

    /**
     * Order matters here. The helpers must exist before the dialog or floating button can trigger
     * an action. floatingButton must be assigned before setupFloatingButton, which uses it with no
     * null check. The LandingScreen parameter type also makes the instanceof check in
     * openCloudDocuments hold for every instance built here.
     */
    public AddDocumentMenu(LandingScreen activity, boolean useDigiLocker, COUIFloatingButton floatingButton) {
        this.context        = activity;
        this.useDigiLocker  = useDigiLocker;
        this.activity       = activity;

        initHelpers();
        this.floatingButton = floatingButton;
        setupFloatingButton();
        createDialog();
    }

    public void collapseFab() {
        if (floatingButton != null) {
            floatingButton.c();
        }
    }

    /**
     * The view is inflated with a null parent because the dialog supplies the container. Each
     * row's listener launches an action, and that action cancels the dialog itself.
     */
    private void createDialog() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.add_document_dialog_layout, null);

        // The cancel button's handler is onDialogCancel, which does nothing.
        dialog = new COUIAlertDialogBuilder(context, R.style.COUIAlertDialog_Bottom)
                .b(dialogView)
                .b(R.string.cancel, (dialog, which) -> onDialogCancel(dialog, which))
                .b();

        // Must run on the same inflated view, before the dialog is shown, so only the matching
        // cloud row appears.
        configureCloudOption(dialogView);

        dialogView.findViewById(R.id.document)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        pickDocumentFile();
                    }
                });

        dialogView.findViewById(R.id.gallery)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        pickFromGallery();
                    }
                });

        dialogView.findViewById(R.id.camera)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openCamera();
                    }
                });
    }

    private static void onDialogCancel(DialogInterface dialog, int which) {
        // no-op
    }

    /**
     * Exactly one of the two rows is visible, and only that row gets a listener. For example, with
     * useDigiLocker true the digilocker row opens cloud documents and the aadhaar row is GONE.
     */
    private void configureCloudOption(View dialogView) {
        LinearLayout aadhaarLayout =
                dialogView.findViewById(R.id.get_aadhaar_from_bottom_sheet_view);
        LinearLayout digiLayout =
                dialogView.findViewById(R.id.digilocker);

        if (useDigiLocker) {
            aadhaarLayout.setVisibility(View.GONE);
            digiLayout.setVisibility(View.VISIBLE);
            digiLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openCloudDocuments();
                }
            });
        } else {
            aadhaarLayout.setVisibility(View.VISIBLE);
            digiLayout.setVisibility(View.GONE);
            aadhaarLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startAuthorization();
                }
            });
        }
    }

    /**
     * Toggle changes are only logged. Items are added between the two listener registrations. The
     * selection listener always returns true after forwarding the item's location.
     */
    private void setupFloatingButton() {
        floatingButton.setOnChangeListener(new COUIFloatingButton.c() {
            @Override
            public void a(boolean toggled) {
                LogUtils.log(TAG, "FAB button onToggleChanged :" + toggled);
            }

            @Override
            public boolean a() {
                return false;
            }
        });

        addFabItems();

        floatingButton.setOnActionSelectedListener(new COUIFloatingButton.b() {
            @Override
            public boolean a(COUIFloatingButtonItem item) {
                // The location is the 0 to 3 value given when the item was created, and
                // onFabItemSelected maps it back to an action.
                onFabItemSelected(item.getFloatingButtonItemLocation());
                return true;
            }
        });
    }

    /**
     * Both branches add the same four items, with locations 0 to 3, in the same order and with the
     * same icons. The else branch differs in the add call used and in hiding every label right
     * after adding it.
     */
    private void addFabItems() {
        if (floatingButton.d()) {
            floatingButton.c();
            documentLabel = floatingButton.b(
                    new COUIFloatingButtonItem.a_2(
                            0, R.drawable.document_icon_drop_down_menu)
                            .a(R.string.add_from_documents).a(), 0);

            galleryLabel  = floatingButton.b(
                    new COUIFloatingButtonItem.a_2(
                            1, R.drawable.photos_icon_drop_down_menu)
                            .a(R.string.add_from_gallery).a(), 1);

            cameraLabel  = floatingButton.b(
                    new COUIFloatingButtonItem.a_2(
                            2, R.drawable.scan_doc_icon)
                            .a(R.string.add_from_camera_option).a(), 2);

            // Only item 3's text depends on useDigiLocker, matching the two actions in case 3 of
            // onFabItemSelected.
            if (useDigiLocker) {
                digilockerLabel = floatingButton.b(
                        new COUIFloatingButtonItem.a_2(
                                3, R.drawable.cloud_icon_drop_down_menu)
                                .a(R.string.get_from_digilocker_txt).a(), 3);
            } else {
                digilockerLabel = floatingButton.b(
                        new COUIFloatingButtonItem.a_2(
                                3, R.drawable.cloud_icon_drop_down_menu)
                                .a(R.string.tap_quick_access_docs).a(), 3);
            }
        } else {
            documentLabel = floatingButton.a(
                    new COUIFloatingButtonItem.a_2(
                            0, R.drawable.document_icon_drop_down_menu)
                            .a(R.string.add_from_documents).a(), 0);
            // Labels are hidden only in this branch. The first branch leaves them as added.
            documentLabel.setVisibility(View.INVISIBLE);

            galleryLabel  = floatingButton.a(
                    new COUIFloatingButtonItem.a_2(
                            1, R.drawable.photos_icon_drop_down_menu)
                            .a(R.string.add_from_gallery).a(), 1);
            galleryLabel.setVisibility(View.INVISIBLE);

            cameraLabel = floatingButton.a(
                    new COUIFloatingButtonItem.a_2(
                            2, R.drawable.scan_doc_icon)
                            .a(R.string.add_from_camera_option).a(), 2);
            cameraLabel.setVisibility(View.INVISIBLE);

            if (useDigiLocker) {
                digilockerLabel = floatingButton.a(
                        new COUIFloatingButtonItem.a_2(
                                3, R.drawable.cloud_icon_drop_down_menu)
                                .a(R.string.get_from_digilocker_txt).a(), 3);
            } else {
                digilockerLabel = floatingButton.a(
                        new COUIFloatingButtonItem.a_2(
                                3, R.drawable.cloud_icon_drop_down_menu)
                                .a(R.string.tap_quick_access_docs).a(), 3);
            }
            digilockerLabel.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Stops silently when checkNetworkAvailable reports no network. Otherwise it reports a
     * statistics event with from_where set to 2 and starts FTUAuthorizationActivity flagged as
     * coming from the landing screen. It uses startActivity, so no result returns through
     * onActivityResult.
     */
    private void startAuthorization() {
        if (!NetworkHelper.checkNetworkAvailable(context, true)) {
            return;
        }
        HashMap<String,Object> params = new HashMap<>();
        params.put("from_where", 2);
        StatisticsUtils.reportEvent(context,
                20199001,
                2019900101,
                params, false);

        Intent authIntent = new Intent(context, FTUAuthorizationActivity.class);
        authIntent.putExtra(VaultConstants.IntentExtra.EXTRA_FROM_LANDING_SCREEN.getKey(), true);
        // The preference is reset to false only when the repository holds an intent. When that
        // intent is null, the stored value is left unchanged.
        if (DocumentRepository.getInstance(context).getIntent() != null) {
            VaultPreferences.getInstance(context).putBoolean("is_login_from_add_button", false);
        }
        context.startActivity(authIntent);
    }

    /**
     * Stops with no event reported when there is no network. It also stops, after a toast, when
     * the landing screen has no linked account. Only then is the event reported and the cloud
     * document screen opened.
     */
    private void openCloudDocuments() {
        if (!NetworkHelper.checkNetworkAvailable(context, true)) {
            return;
        }
        if (activity instanceof LandingScreen
                && !((LandingScreen) activity).isDigiLockerAccountLinked()) {
            Toast.makeText(context,
                    context.getString(R.string.digilocker_account_link_text),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        StatisticsUtils.reportEvent(context,
                20199003,
                2019900302,
                null, false);

        // With an expired token, the screen opens asynchronously from onSuccess. On error the
        // failure is only logged and nothing opens.
        if (NetworkHelper.isTokenExpired(context)) {
            DocumentRepository.getInstance(context.getApplicationContext())
                    .refreshAccessToken(new ResponseListener() {
                        @Override
                        public void onSuccess(String refresh) {
                            LogUtils.log(TAG, "Token Refreshed");
                            Intent refreshIntent =
                                    new Intent(context, SelectDocumentsFromCloudActivity.class);
                            context.startActivity(refreshIntent);
                        }

                        @Override
                        public void onError(String error) {
                            LogUtils.log(TAG, "Error occurred in refreshing token");
                        }
                    });
        } else {
            Intent intent = new Intent(context, SelectDocumentsFromCloudActivity.class);
            context.startActivity(intent);
        }
    }

    /**
     * The three launch methods report the same event ids and differ only in document_type: 2 for
     * file, 1 for gallery, 3 for camera.
     */
    private void pickDocumentFile() {
        HashMap<String,Object> params = new HashMap<>();
        params.put("document_type", 2);
        StatisticsUtils.reportEvent(context,
                20199003,
                2019900301,
                params, false);

        Intent pickDocument = documentPicker.createPickPdfIntent();
        // EXTRA_LOCAL_ONLY asks the picking app to offer only data already on the device. The
        // chooser lets the user pick which app handles the intent.
        pickDocument.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        activity.startActivityForResult(Intent.createChooser(pickDocument, "ChooseFile"), REQ_CODE_FILEPICK);
        // The dialog is cancelled whether the action came from the dialog or from the floating
        // button.
        if (dialog != null) {
            dialog.cancel();
        }
    }

    private void pickFromGallery() {
        HashMap<String,Object> params = new HashMap<>();
        params.put("document_type", 1);
        StatisticsUtils.reportEvent(context,
                20199003,
                2019900301,
                params, false);

        // The result returns as REQ_CODE_GALLERY, and onActivityResult then starts the crop step.
        Intent pick = galleryPicker.prepareGalleryIntent();
        activity.startActivityForResult(pick, REQ_CODE_GALLERY);
        if (dialog != null) {
            dialog.cancel();
        }
    }

    private void openCamera() {
        HashMap<String,Object> params = new HashMap<>();
        params.put("document_type", 3);
        StatisticsUtils.reportEvent(context,
                20199003,
                2019900301,
                params, false);

        // The result returns as REQ_CODE_CAMERA, and handleCaptureResult decides whether the crop
        // step follows.
        Intent camera = cameraHelper.createCameraIntent();
        activity.startActivityForResult(camera, REQ_CODE_CAMERA);
        if (dialog != null) {
            dialog.cancel();
        }
    }

    /**
     * Any index outside 0 to 3 matches no case and does nothing.
     */
    private void onFabItemSelected(int index) {
        switch (index) {
            case 0:
                pickDocumentFile();
                break;
            case 1:
                pickFromGallery();
                break;
            case 2:
                openCamera();
                break;
            case 3:
                if (useDigiLocker) openCloudDocuments();
                else startAuthorization();
                break;
        }
    }

    /**
     * All three helpers get the same context, which is the LandingScreen passed to the
     * constructor.
     */
    private void initHelpers() {
        cameraHelper   = new CameraCapture(context);
        documentPicker = new PdfImporter(context);
        galleryPicker  = new GalleryCropper(context);
    }

    public void showDialog() {
        dialog.show();
    }

    public void showFab() {
        if (floatingButton != null) {
            floatingButton.setVisibility(View.VISIBLE);
        }
    }

    public void hideFab() {
        if (floatingButton != null) {
            floatingButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The host uses this to decide whether a result belongs here. The five accepted codes are 201
     * to 205, for example 204 gives true and 206 gives false.
     */
    public boolean isRequestCode(int requestCode) {
        return requestCode == REQ_CODE_CAMERA
                || requestCode == REQ_CODE_FILEPICK
                || requestCode == REQ_CODE_GALLERY
                || requestCode == REQ_CODE_CROP
                || requestCode == 205;
    }

    /**
     * Codes not handled here fall through the switch untouched. The two crop codes can restart
     * their source, so a cancelled crop loops back to picking rather than ending the flow.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQ_CODE_GALLERY:
                // The crop starts only when the pick succeeded, data is present, and onPickResult
                // accepts it. If the crop launch throws, the error is logged and the flow ends
                // there.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    if (galleryPicker.onPickResult(data)) {
                        Intent crop = galleryPicker.buildCropIntent();
                        try {
                            activity.startActivityForResult(crop, REQ_CODE_CROP);
                        } catch (Exception e) {
                            LogUtils.log(TAG, e.toString());
                        }
                    }
                }
                break;
            case REQ_CODE_CAMERA:
                // data is passed to handleCaptureResult even when it is null, so the helper alone
                // decides whether a capture is usable.
                if (resultCode == Activity.RESULT_OK &&
                        cameraHelper.handleCaptureResult(data)) {
                    Intent cropIntent = cameraHelper.createCropIntent();
                    try {
                        activity.startActivityForResult(cropIntent, 205);
                    } catch (Exception e) {
                        LogUtils.log(TAG, e.toString());
                    }
                }
                break;
            case REQ_CODE_FILEPICK:
                if (resultCode == Activity.RESULT_OK) {
                    documentPicker.handlePickResult(data);
                }
                // Runs for every result code, including a cancelled pick.
                activity.overridePendingTransition(0, 0);
                break;
            case REQ_CODE_CROP:
                if (resultCode == Activity.RESULT_OK) {
                    galleryPicker.onCropResult(data);
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    Intent retry = galleryPicker.prepareGalleryIntent();
                    activity.startActivityForResult(retry, REQ_CODE_GALLERY);
                }
                break;
            case 205:
                if (resultCode == Activity.RESULT_OK) {
                    cameraHelper.handleCroppedImage(data);
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    Intent retry = cameraHelper.createCameraIntent();
                    activity.startActivityForResult(retry, REQ_CODE_CAMERA);
                }
                break;
        }
    }

    /**
     * Both helpers write into the same Bundle, so onRestoreState must receive the bundle produced
     * here for their state to come back.
     */
    public void onSaveState(Bundle outState) {
        if (galleryPicker != null) {
            galleryPicker.saveState(outState);
        }
        if (cameraHelper != null) {
            cameraHelper.saveState(outState);
        }
    }

    /**
     * Restores in the same helper order as onSaveState. Each helper is skipped while it is null.
     */
    public void onRestoreState(Bundle inState) {
        if (galleryPicker != null) {
            galleryPicker.restoreState(inState);
        }
        if (cameraHelper != null) {
            cameraHelper.restoreState(inState);
        }
    }
}
