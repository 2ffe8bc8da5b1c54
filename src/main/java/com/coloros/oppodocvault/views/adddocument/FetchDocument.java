/*
 * Shows a form for fetching one document from an issuer, but only for a signed-in user. Fields
 * come in one of two ways: for a single issuer passed in the intent, they are loaded at once; for
 * a passed list of issuers, a spinner is filled and each selection loads that issuer's fields.
 * Loaded fields arrive through the view model's LiveData. Each becomes a text box or a spinner
 * with an id counted up from 100, and fieldIdMap records that id against the field's path. A
 * consent checkbox gates the fetch button. On click, the values are read back by id and sent with
 * the document name to the view model, whose listener reports success or error. Fields fetched per
 * issuer and type are cached, so picking the same issuer again rebuilds the form without waiting.
 */
package com.coloros.oppodocvault.views.adddocument;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.lifecycle.ViewModelProviders;

import com.coloros.oppodocvault.R;
import com.coloros.oppodocvault.application.BaseVaultActivity;
import com.coloros.oppodocvault.cache.DocumentItem;
import com.coloros.oppodocvault.preferences.VaultPreferences;
import com.coloros.oppodocvault.repository.network.NetworkHelper;
import com.coloros.oppodocvault.repository.network.listener.ResponseListener;
import com.coloros.oppodocvault.utils.DialogHelper;
import com.coloros.oppodocvault.utils.LogUtils;
import com.coloros.oppodocvault.utils.CommonUtils;
import com.coloros.oppodocvault.utils.SnackBarUtils;
import com.coloros.oppodocvault.utils.VaultConstants;
import com.coloros.oppodocvault.views.adddocument.viewmodels.AddDocumentViewModel;
import com.coloros.oppodocvault.views.landingscreen.LandingScreen;
import com.coui.appcompat.button.COUIButton;
import com.coui.appcompat.edittext.COUIEditText;
import com.coui.appcompat.toolbar.COUIToolbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * This class is used to show the details of the document which is to be downloaded from digilocker.
 */
public class FetchDocument extends BaseVaultActivity implements DialogHelper.ConfirmListener {

    public static final String TAG = FetchDocument.class.getSimpleName();
    private DialogHelper dialogHelper;
    private AlertDialog progressDialog;
    private AddDocumentViewModel viewModel;
    private LinearLayout mainLayout;
    private LinearLayout formLayout;
    /**
     * Maps each field path to its entered or selected value. It is rebuilt from scratch on every
     * submit.
     */
    private HashMap<String, String> formValues;
    private List<DocumentItem> documentFields;
    /**
     * Maps each view id to its field path, in field order. buildFormFields writes it and
     * submitFetch reads it to find each widget again.
     */
    private LinkedHashMap<Integer, String> fieldIdMap;
    private COUIToolbar toolbar;
    /**
     * Set only from the single-issuer extra, so it stays null in the issuer-list path.
     */
    private FetchDocumentModel selectedDocument;
    /**
     * Set only from the issuer-list extra. Spinner positions index straight into it.
     */
    private ArrayList<FetchDocumentModel> orgList;
    private SnackBarUtils snackBarUtils;
    /**
     * Holds fields already fetched, keyed by cacheKey, so a repeat selection skips waiting.
     */
    private HashMap<String, List<DocumentItem>> cachedFieldsByIssuer = new HashMap<>();
    /**
     * Counts field emissions in the single-issuer path. onFieldsLoaded uses it to report failure
     * only on the second emission.
     */
    private int fetchAttemptCount = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        limitFontScale(getResources().getConfiguration());
        CommonUtils.setTransparentBars(this, false);
        dialogHelper = new DialogHelper(this);
        viewModel = ViewModelProviders.of(this).get(AddDocumentViewModel.class);
        viewModel.initRepository(getApplicationContext());
        // Without a signed-in user no layout is set. Only the account-not-linked dialog shows,
        // with this activity as its listener, so confirming goes back.
        if (viewModel.isSignedIn()) {
            setContentView(R.layout.activity_fetch_document);
            setupToolbar();
            mainLayout = findViewById(R.id.main_layout);
            formLayout = findViewById(R.id.formparentlayout);
            // Without extras the layout shows but nothing loads and no issuer spinner is set up.
            if (getIntent() != null && getIntent().getExtras() != null) {
                if (getIntent().hasExtra(VaultConstants.IntentExtra.EXTRA_SINGLE_ORG.getKey())) {
                    try {
                        // If this read fails, selectedDocument stays null. The title is then not
                        // set and no field load is requested.
                        selectedDocument = getIntent().getParcelableExtra(VaultConstants.IntentExtra.EXTRA_SINGLE_ORG.getKey());
                        if (selectedDocument != null) {
                            toolbar.setTitle(selectedDocument.getOrgName());
                        }
                    } catch (Exception e) {
                    }
                    toolbar.setTitleTextColor(getResources().getColor(R.color.black));
                    // The progress dialog opens before the load. onFieldsLoaded dismisses it once
                    // a non-empty field list arrives, or before showing the error dialog.
                    progressDialog = dialogHelper.showProgressDialog(progressDialog);
                    if (selectedDocument != null) {
                    viewModel.loadFolderItems(selectedDocument.getOrgId(), selectedDocument.getDocType());
                    }
                    // The observer is registered after the load is requested, and every emission
                    // reaches onFieldsLoaded.
                    viewModel.getItems().observe(this, this:: onFieldsLoaded);
                } else if (getIntent().hasExtra(VaultConstants.IntentExtra.EXTRA_ORG_LIST.getKey())) { // list of issuing organisations to choose from
                    try {
                        // If this read fails, orgList stays null.
                        orgList = getIntent().getParcelableArrayListExtra(VaultConstants.IntentExtra.EXTRA_ORG_LIST.getKey());
                    } catch (Exception e) {
                    }
                    setupIssuerSpinner();
                }
                // Runs for both paths and may replace the toolbar title set above.
                applyRecommendedItem();

            }
        } else {
            LogUtils.log(TAG, "User Details not Exist");
            dialogHelper.showResourceDialog(R.string.account_not_linked, R.string.digilocker_account_link_text, this);
        }

    }

    /**
     * An empty or null emission is passed over unless it is the second one. The first empty result
     * keeps the progress dialog open, the second shows the error, and later empty ones do nothing.
     * Any non-empty emission builds the form. For example, [] then [] shows the error on the
     * second, while [] then [a, b] builds a form with two fields.
     */
    private void onFieldsLoaded(java.util.List fields) {
        fetchAttemptCount++;
        if ((fields == null || fields.size() == 0) && fetchAttemptCount == 2) {
            dialogHelper.dismissProgressDialog(progressDialog);
            dialogHelper.showOkDialog(getString(R.string.download_error), "This issuer details are not available. Kindly try after sometime.", this);
        } else {
            if (fields != null && fields.size() != 0) {
                dialogHelper.dismissProgressDialog(progressDialog);
                documentFields = fields;
                buildForm();
            }
        }
    }

    /**
     * Acts only when the recommended-item extra is true, mapping a document name to a toolbar
     * title. The single-issuer path uses selectedDocument's name; otherwise the first entry of
     * orgList is used. Both the car and two-wheeler insurance names give "Vehicle Insurance".
     * Names not listed leave the title as it was. Any exception, such as a null name reaching the
     * switch, is swallowed and also leaves the title unchanged.
     */
    private void applyRecommendedItem() {
        try {
            if (getIntent().getBooleanExtra(VaultConstants.IntentExtra.EXTRA_RECOMMENDED_ITEM.getKey(), false)) {
                String recommendedItemName = null;
                if (selectedDocument != null && !TextUtils.isEmpty(selectedDocument.getDocName())) {
                    switch (selectedDocument.getDocName()) {
                        case "Class X Marksheet":
                            recommendedItemName = "Class X Marksheet";
                            break;

                        case "Class XII Marksheet":
                            recommendedItemName = "Class XII Marksheet";
                            break;

                        case "Driving License":
                            recommendedItemName = "Driving License";
                            break;

                        case "Vehicle Registration":
                            recommendedItemName = "Vehicle Registration";
                            break;

                        case "Insurance Policy - Car":
                        case "Insurance Policy Certificate - Two Wheeler":
                            recommendedItemName = "Vehicle Insurance";
                            break;

                        case "PAN Verification Record":
                            recommendedItemName = "PAN Verification Record";
                            break;

                    }
                } else if (orgList != null && !orgList.isEmpty()) {
                    FetchDocumentModel firstDocument = orgList.get(0);
                    switch (firstDocument.getDocName()) {
                        case "Class X Marksheet":
                            recommendedItemName = "Class X Marksheet";
                            break;

                        case "Class XII Marksheet":
                            recommendedItemName = "Class XII Marksheet";
                            break;

                        case "Insurance Policy - Car":
                        case "Insurance Policy Certificate - Two Wheeler":
                            recommendedItemName = "Vehicle Insurance";
                            break;
                    }
                }

                if (!TextUtils.isEmpty(recommendedItemName)) {
                    getSupportActionBar().setTitle(recommendedItemName);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns true for every item, so any menu item other than Up is consumed with no action. Up
     * goes through onBackPressed, so the document-suggestion rule applies to it too.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    /**
     * Opens the landing screen and marks the document suggestions as shown.
     */
    private void goToLandingScreen() {
        Intent intent = new Intent(this, LandingScreen.class);
        // finish() takes this screen off the back stack, so pressing back on the landing screen
        // does not return here.
        VaultPreferences.getInstance(getApplicationContext()).putBoolean("document_suggestions_shown", true);
        startActivity(intent);
        finish();
    }

    /**
     * When the screen was opened from a document suggestion, back goes to the landing screen
     * instead of the previous one. This path is also reached from Up, from dialog confirmation and
     * from a successful fetch.
     */
    @Override
    public void onBackPressed() {
        boolean isFromDocSuggestion = false;
        try {
            isFromDocSuggestion = getIntent().getBooleanExtra(VaultConstants.IntentExtra.EXTRA_IS_FROM_DOCSUGGESTION.getKey(), false);
        } catch (Exception e) {
        }
        if (isFromDocSuggestion) {
            goToLandingScreen();
        } else {
            super.onBackPressed();

        }
    }

    /**
     * Must run before onCreate sets the title, because it is what assigns the toolbar field.
     */
    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar3);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    /**
     * This method is used to display the document fields.
     */
    private void buildForm() {
        // In the single-issuer path the fields go straight into mainLayout, followed by the
        // consent row and the button. This relies on selectedDocument being set.
        showUserDetails();
        buildFormFields(mainLayout);
        addFetchButton(mainLayout, selectedDocument.getDocName());
    }

    /**
     * Ids start at 100 and rise by one per field in documentFields order, so the third field gets
     * id 102. Items with no tags become free-text boxes. Items with tags become spinners of those
     * tags, with the first one preselected. Views are only appended here, so a caller must clear
     * the container first if an old form is there.
     */
    private void buildFormFields(LinearLayout inputFieldLayout) {
        int widgetId = 100;
        fieldIdMap = new LinkedHashMap<>();
        for (DocumentItem documentItem : documentFields) {
            fieldIdMap.put(widgetId, documentItem.getPath());
            if (documentItem.getTags().isEmpty()) {
                COUIEditText widget = new COUIEditText(this);
                widget.setId(widgetId);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.topMargin = dpToPx(30);
                widget.setLayoutParams(layoutParams);
                // A title already containing "enter", in any case, is used as the hint unchanged;
                // otherwise "Name" becomes "Enter Name".
                if (documentItem.getTitle().toLowerCase().contains("enter")) {
                    widget.setHint(documentItem.getTitle());
                } else {
                    widget.setHint("Enter " + documentItem.getTitle());
                }
                widget.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                inputFieldLayout.addView(widget);
            } else {
                View spinnerView = getLayoutInflater().inflate(R.layout.custom_spinner, null);
                AppCompatSpinner widget = spinnerView.findViewById(R.id.spinner);
                // The id goes on the spinner, not on its inflated wrapper, which is what lets
                // submitFetch find the spinner by id.
                widget.setId(widgetId);
                ArrayList<String> options = new ArrayList<>(documentItem.getTags());
                ArrayAdapter<String> adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, options);
                adapter.setDropDownViewResource(R.layout.spinner_list_item);
                widget.setAdapter(adapter);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.topMargin = dpToPx(30);
                widget.setLayoutParams(layoutParams);
                widget.setVisibility(View.VISIBLE);
                widget.setSelection(0);
                inputFieldLayout.addView(spinnerView);
            }
            widgetId++;
        }
    }

    /**
     * The button starts disabled and is enabled only while the consent box is checked; the consent
     * row is added above it. docName is captured in the click lambda, so each rebuild binds the
     * document name of the issuer chosen at that time.
     */
    private void addFetchButton(LinearLayout inputFieldLayout, String docName) {
        COUIButton fetchButton = new COUIButton(this, null, R.attr.couiButtonColorfulDefaultStyle);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dpToPx(220),
                dpToPx(44));
        layoutParams.topMargin = dpToPx(44);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        fetchButton.setLayoutParams(layoutParams);
        fetchButton.setText(getString(R.string.get_my_doc));
        fetchButton.setEnabled(false);
        fetchButton.setAllCaps(false);
        fetchButton.setOnClickListener((v)->submitFetch(docName, v));

        View consentView = getLayoutInflater().inflate(R.layout.item_consent_tnc, null);
        TextView consentTV = consentView.findViewById(R.id.consenttextview);
        setConsentText(consentTV);
        CheckBox checkBox = consentView.findViewById(R.id.consentcheckbox);
        checkBox.setOnCheckedChangeListener((cb, isChecked) -> updateButtonState(fetchButton, cb, isChecked));
        inputFieldLayout.addView(consentView);
        inputFieldLayout.addView(fetchButton);
    }

    /**
     * This method takes the entered values and calls the download doc api.
     */
    private void submitFetch(String docName, View view) {
        // When this check returns false, nothing further happens.
        if (NetworkHelper.checkNetworkAvailable(this, true)) {
            formValues = new HashMap<>();
            // Fields are walked in id order. The first empty text box stops the submit with only a
            // log entry, so no request is sent and the values gathered so far are dropped.
            for (Map.Entry<Integer, String> field: fieldIdMap.entrySet()) {
                if (findViewById(field.getKey()) instanceof COUIEditText) {
                    if (!TextUtils.isEmpty(((COUIEditText) findViewById(field.getKey())).getText().toString())) {
                        formValues.put(field.getValue(), ((COUIEditText) findViewById(field.getKey())).getText().toString());
                    } else {
                        LogUtils.log(TAG, "Invalid input");
                        return;
                    }
                } else if (findViewById(field.getKey()) instanceof AppCompatSpinner) {
                    // A spinner contributes the text of its selected tag.
                    formValues.put(field.getValue(), ((AppCompatSpinner) findViewById(field.getKey())).getSelectedItem().toString());
                }
            }
            progressDialog = dialogHelper.showProgressDialog(progressDialog);
            // On success the keyboard is hidden, a download snackbar shows and the screen is left
            // through onBackPressed. On error the form stays open and the message appears in a
            // dialog.
            viewModel.fetchDocument(docName, formValues, new ResponseListener() {
                @Override
                public void onSuccess(String message) {
                    hideKeyboard();
                    dialogHelper.dismissProgressDialog(progressDialog);
                    snackBarUtils = new SnackBarUtils(FetchDocument.this);
                    snackBarUtils.showDownloadSuccess();
                    onBackPressed();
                }

                @Override
                public void onError(String erMsg) {
                    hideKeyboard();
                    dialogHelper.dismissProgressDialog(progressDialog);
                    dialogHelper.showOkDialog(getString(R.string.error_downloading_doc), erMsg, FetchDocument.this);
                }
            });
        }
    }

    /**
     * The button is enabled exactly while the consent box is checked.
     */
    private static void updateButtonState(COUIButton fetchButton, CompoundButton checkBox, boolean isChecked) {
        if (!isChecked) {
            fetchButton.setEnabled(false);
        } else {
            fetchButton.setEnabled(true);
        }
    }

    /**
     * Acts only when some view has focus; otherwise the keyboard is left as it is.
     */
    private void hideKeyboard() {
        View view = this.getCurrentFocus();
        if(view != null){
            InputMethodManager imeManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
            imeManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void setConsentText(TextView view) {
        String consentText = getString(R.string.continue_agree_to_terms_and_conditions);
        view.setText(consentText);
    }

    /**
     * Labels follow orgList order, so a spinner position indexes orgList directly in
     * onIssuerSelected. Doc type TWIPC appends " - Two Wheeler" and CRIPC appends " - Car", so an
     * org "X" with CRIPC shows as "X - Car".
     */
    private void setupIssuerSpinner() {
        showUserDetails();
        ArrayList<String> orgNameList = new ArrayList<>();
        for (FetchDocumentModel item : orgList) {
            if (item.getDocType().equals("TWIPC")) {
                orgNameList.add(item.getOrgName().concat(" - Two Wheeler"));
            } else if (item.getDocType().equals("CRIPC")) {
                orgNameList.add(item.getOrgName().concat(" - Car"));
            } else {
                orgNameList.add(item.getOrgName());
            }
        }
        ArrayList<String> options = new ArrayList<>(orgNameList);
        AppCompatSpinner widget = findViewById(R.id.issuerspinner);
        ArrayAdapter<String> adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, options);
        adapter.setDropDownViewResource(R.layout.spinner_list_item);
        widget.setAdapter(adapter);
        widget.setOnItemSelectedListener(issuerSelectedListener);
        widget.setVisibility(View.VISIBLE);
        widget.setSelection(0);
    }

    /**
     * Each selected position goes to onIssuerSelected. Having nothing selected does nothing.
     */
    private AdapterView.OnItemSelectedListener issuerSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
            onIssuerSelected(position);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * Shows the user's name and birth date. If either is empty, the account-not-linked dialog
     * shows instead and both rows stay as laid out.
     */
    private void showUserDetails() {
        TextView aadharName = findViewById(R.id.aadharnametext);
        String name = viewModel.getUserName();
        if (TextUtils.isEmpty(name)) {
            dialogHelper.showResourceDialog(R.string.account_not_linked, R.string.digilocker_account_link_text, this);
        } else {
            aadharName.setText(getString(R.string.aadhaar_name, name));
            TextView dob = findViewById(R.id.dateofbirthtext);
            String digits = viewModel.getDob();
            if (digits != null && !digits.contentEquals("")) {
                // The last four characters form one group, the two before them a second group, and
                // the rest the first group. For example, "01021990" becomes "01-02-1990".
                digits = digits.substring(0, digits.length() - 6)
                        + '-'
                        + digits.substring(digits.length() - 6, digits.length() - 4)
                        + '-'
                        + digits.substring(digits.length() - 4);
                dob.setText(getString(R.string.date_of_birth, digits));
                aadharName.setVisibility(View.VISIBLE);
                dob.setVisibility(View.VISIBLE);
            } else {
                dialogHelper.showResourceDialog(R.string.account_not_linked, R.string.digilocker_account_link_text, this);
            }
        }
    }

    /**
     * Converts using the current display density and truncates the result: at 2.75x density, 30 dp
     * gives 82 px.
     */
    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Confirming any dialog shown with this listener leaves the screen through onBackPressed. That
     * covers the account-not-linked, unavailable-issuer and download-error dialogs.
     */
    @Override
    public void onConfirm() {
        onBackPressed();
    }

    @Override
    public void onOptionSelected() { }

    /**
     * Takes formLayout out of mainLayout and clears it, so the previous issuer's fields, consent
     * row and button are removed before rebuilding. Because the old views are gone, the ids
     * restarting at 100 and the replaced fieldIdMap do not clash with an earlier form. Re-adding
     * the layout puts the form last in mainLayout.
     */
    private void showFormForDocName(String docName) {
        mainLayout.removeView(formLayout);
        formLayout.removeAllViews();
        buildFormFields(formLayout);
        addFetchButton(formLayout, docName);
        mainLayout.addView(formLayout);
        dialogHelper.dismissProgressDialog(progressDialog);
    }

    private void onIssuerSelected(int position) {
        // This progress dialog is dismissed by showFormForDocName, either at once for a cached
        // issuer or when the fields arrive.
        progressDialog = dialogHelper.showProgressDialog(progressDialog);
        FetchDocumentModel item = orgList.get(position);
        viewModel.loadFolderItems(item.getOrgId(), item.getDocType());
        // The observer of an earlier selection goes. The first selection of an issuer's doc type
        // registers its own and waits for fields. One already cached rebuilds the form at once
        // from its own fields.
        viewModel.getItems().removeObservers(this);
        if (!cachedFieldsByIssuer.containsKey(cacheKey(item))) {
            viewModel.getItems().observe(this, fields -> onDocumentFieldsFetched(item, fields));
        } else {
            documentFields = cachedFieldsByIssuer.get(cacheKey(item));
            showFormForDocName(item.getDocName());
        }
    }

    /**
     * An empty or null result leaves the form and the progress dialog as they are and caches
     * nothing, so the next selection of that issuer waits for fields again.
     */
    private void onDocumentFieldsFetched(FetchDocumentModel item, java.util.List fields) {
        if (fields != null && fields.size() != 0) {
            documentFields = fields;
            cachedFieldsByIssuer.put(cacheKey(item), fields);
            showFormForDocName(item.getDocName());
        }
    }

    /** Fields are cached per issuer and doc type: two issuers of one type may ask for different ones. */
    private static String cacheKey(FetchDocumentModel item) {
        // A plain concatenation of the two values: org "org1" with type "CRIPC" gives the key
        // "org1CRIPC".
        return item.getOrgId() + item.getDocType();
    }
}
