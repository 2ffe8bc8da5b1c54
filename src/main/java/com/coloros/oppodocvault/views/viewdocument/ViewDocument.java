/*
 * Shows a swipeable pager over the documents passed in the launch intent and runs the menu actions
 * on the page in view. onCreate reads the list, start position and name, then calls setupToolbar,
 * setupViewPager and updateCategoryMode in that order. The toolbar must exist before showDocument
 * sets its title, and showDocument must set document before updateCategoryMode reads it.
 * showDocument is the one place that moves position, document, the title and the ViewModel
 * observer to a new page. The activity and its pager adapter hold the same list object, so
 * removing an item through the adapter changes both.
 */
package com.coloros.oppodocvault.views.viewdocument;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.JobIntentService;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.coloros.oppodocvault.R;
import com.coloros.oppodocvault.application.BaseVaultActivity;
import com.coloros.oppodocvault.cache.DocumentCache;
import com.coloros.oppodocvault.preferences.NetworkPreferences;
import com.coloros.oppodocvault.repository.DocumentRepository;
import com.coloros.oppodocvault.repository.db.entities.DocumentEntity;
import com.coloros.oppodocvault.repository.network.NetworkHelper;
import com.coloros.oppodocvault.service.FileUploadService;
import com.coloros.oppodocvault.utils.CommonUtils;
import com.coloros.oppodocvault.utils.DialogHelper;
import com.coloros.oppodocvault.utils.DialogHelper.ConfirmListener;
import com.coloros.oppodocvault.utils.DialogHelper.TextInputListener;
import com.coloros.oppodocvault.utils.DocumentFileUtils;
import com.coloros.oppodocvault.utils.LogUtils;
import com.coloros.oppodocvault.utils.SnackBarUtils;
import com.coloros.oppodocvault.utils.VaultConstants;
import com.coloros.oppodocvault.views.customview.CustomViewPager;
import com.coloros.oppodocvault.views.movetoscreen.MoveToCategoryActivity;
import com.coloros.oppodocvault.views.viewcategory.ViewCategoryActivity;
import com.coloros.oppodocvault.views.viewdocument.viewmodel.ViewDocumentViewModel;
import com.coui.appcompat.edittext.COUIEditText;
import com.coui.appcompat.toolbar.COUIToolbar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static com.coloros.oppodocvault.utils.VaultConstants.IntentExtra.EXTRA_DOCUMENT_NAME;
import static com.coloros.oppodocvault.utils.VaultConstants.IntentExtra.EXTRA_DOC_LIST;
import static com.coloros.oppodocvault.utils.VaultConstants.IntentExtra.EXTRA_IS_PICK;
import static com.coloros.oppodocvault.utils.VaultConstants.IntentExtra.EXTRA_KEY_CATEGORY;
import static com.coloros.oppodocvault.utils.VaultConstants.IntentExtra.EXTRA_POSITION;
import static com.coloros.oppodocvault.utils.VaultConstants.IntentExtra.EXTRA_PREV_CATEGORY_NAME;
import static com.coloros.oppodocvault.utils.VaultConstants.IntentExtra.RESULT_KEY_CATEGORY;

/**
 * Full-screen pager over the documents passed in the launching intent. The menu acts on the
 * current page: share, favourite, rename, upload, delete, move and refresh.
 */
public class ViewDocument extends BaseVaultActivity
        implements CustomImageView.ZoomListener {

    private static final String TAG = ViewDocument.class.getSimpleName();
    /**
     * Kept so that a new rename message can cancel the toast still on screen instead of queuing
     * behind it.
     */
    private Toast toast;
    private CustomViewPager viewPager;
    private DocumentPagerAdapter pagerAdapter;
    private String documentName;
    /**
     * Index of the page in view within the shared list; showDocument sets it and deleteDocument
     * moves it back after a removal.
     */
    private int position;
    /**
     * Entity of the page in view; it stays null until showDocument first runs inside
     * setupViewPager, and the menu methods read it without a null check.
     */
    private DocumentEntity document;
    /**
     * Null until the options menu is built, which is why showDocument checks it before setting the
     * icon.
     */
    private MenuItem favouriteItem;
    private COUIToolbar toolbar;
    private ViewDocumentViewModel viewModel;
    private DialogHelper dialogHelper;
    // 1: the document is in a category and gets moved, 2: it is in none and gets added to one
    private int categoryMode = 0;

    /**
     * A non-null emission rebuilds the menu so onPrepareOptionsMenu reads the entity's flags
     * again; a null emission changes nothing.
     */
    private void onDocumentChanged(DocumentEntity doc) {
        if (doc != null) {
            invalidateOptionsMenu();
        }
    }

    /**
     * Held in a field so showDocument can remove the same instance before observing again; a new
     * lambda each time could not be removed, and observers would pile up with every swipe.
     */
    private Observer<DocumentEntity> documentObserver = doc -> onDocumentChanged(doc);

    /**
     * The same list object is handed to DocumentPagerAdapter, so the delete handler's
     * documents.get(position) sees adapter removals.
     */
    private List<DocumentEntity> documents;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        limitFontScale(getResources().getConfiguration());
        CommonUtils.setTransparentBars(this, false);
        setContentView(R.layout.activity_view_document);
        dialogHelper = new DialogHelper(this);
        // Any exception while reading extras leaves the fields at their defaults; a null list is
        // then caught by the check below.
        try {
            documentName = getIntent().getStringExtra(EXTRA_DOCUMENT_NAME.getKey());
            position = getIntent().getIntExtra(EXTRA_POSITION.getKey(), 0);
            documents = getIntent().getParcelableArrayListExtra(EXTRA_DOC_LIST.getKey());

        } catch (Exception e) {
        }
        // Finishing here, before the view model or the pager is set up, means no later step runs
        // with a missing list.
        if (documents == null) {
            LogUtils.log(TAG, "mData is null");
            finish();
            return;
        }

        // Fallback title for setupToolbar only; showDocument replaces it with the name of the page
        // in view.
        if (documentName == null) {
            documentName = "Aadhaar Card";
        }
        viewModel = ViewModelProviders.of(this).get(ViewDocumentViewModel.class);
        viewModel.attachView(this);
        // The toolbar must exist before setupViewPager, because its showDocument call sets the
        // toolbar title.
        setupToolbar();
        setupViewPager();
        updateCategoryMode();
    }

    /**
     * Moves every per-page field to the given index. Example: opening at position 2 sets document
     * to the list's third entry, titles the toolbar with its name and loads it either by name or
     * by URI.
     */
    private void showDocument(int position) {
        this.position = position;
        this.document = pagerAdapter.documents.get(position);
        documentName = document.getDocumentName();
        toolbar.setTitle(documentName);
        // Removing before observing keeps at most one registration. Observing with this activity
        // as LifecycleOwner stops delivery once the activity is destroyed.
        viewModel.getDocumentLiveData().removeObserver(documentObserver);
        // Local documents are loaded by their name, and others by their stored URI.
        if (document.isLocal()) {
            viewModel.loadLocalDocument(documentName);
        } else {
            viewModel.loadRemoteDocument(document.getDocumentUri());
        }
        viewModel.getDocumentLiveData().observe(this, documentObserver);

        // Before the first menu build the icon is skipped; onCreateOptionsMenu sets it then.
        if (favouriteItem != null) {
            favouriteItem.setIcon(getFavouriteIcon());
        }

        invalidateOptionsMenu();
    }

    private void setupViewPager() {
        viewPager = findViewById(R.id.view_pager);
        // Keeps two pages on each side of the current one built, so nearby swipes don't inflate
        // and decode again.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPx) {
            }

            @Override
            public void onPageSelected(int position) {
                // Every swipe goes through showDocument, so the title, the observer and the menu
                // follow the page.
                showDocument(position);
            }
        });
        pagerAdapter = new DocumentPagerAdapter(this, documents);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(position);
        // Called directly because setCurrentItem may select no new page, for example position 0 on
        // a fresh adapter; this ensures document is set before onCreate continues.
        showDocument(position);
    }

    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(documentName);
        toolbar.setTitleTextColor(getResources().getColor(R.color.black));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // With an empty list no menu is inflated, so none of the per-document actions can be
        // chosen.
        if (pagerAdapter.documents.size() > 0) {
            getMenuInflater().inflate(R.menu.menu_view_document, menu);
            favouriteItem = menu.findItem(R.id.action_favourite);
            favouriteItem.setIcon(getFavouriteIcon());
            return true;
        } else {
            return false;
        }
    }

    /**
     * Runs after each invalidateOptionsMenu, so visibility and titles always match the entity in
     * view.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        favouriteItem = menu.findItem(R.id.action_favourite);
        favouriteItem.setIcon(getFavouriteIcon());

        MenuItem rename = menu.findItem(R.id.action_rename);
        MenuItem viewInOtherApp = menu.findItem(R.id.action_view_pdf);
        MenuItem refresh = menu.findItem(R.id.action_refresh);

        // The same rule as updateCategoryMode: "All", "Favorites", empty or null means mode 2 with
        // the "add to" title, and any other name means mode 1 with the "move" title. Example: a
        // document in "Travel" gets mode 1.
        String selectedCategory = document.getCategory();
        if ("All".equals(selectedCategory) ||
                "Favorites".equals(selectedCategory) ||
                TextUtils.isEmpty(selectedCategory)) {
            categoryMode = 2;
            MenuItem moveItem = menu.findItem(R.id.action_move);
            moveItem.setTitle(R.string.add_to_text);
        } else {
            categoryMode = 1;
            MenuItem moveItem = menu.findItem(R.id.action_move);
            moveItem.setTitle(R.string.move);
        }
        // Refresh appears only for issued documents, the view-in-other-app item only for PDFs, and
        // rename only for local documents.
        if (document.isIssued()) {
            refresh.setVisible(true);
        } else {
            refresh.setVisible(false);
        }
        if (document.isPdf()) {
            viewInOtherApp.setVisible(true);
        } else {
            viewInOtherApp.setVisible(false);
        }

        if (document.isLocal()) {
            rename.setVisible(true);
        } else {
            rename.setVisible(false);
        }
        // Upload is offered for local documents while a DigiLocker account is linked.
        menu.findItem(R.id.action_upload).setVisible(document.isLocal()
                && NetworkPreferences.getInstance(this).getBoolean("is_token_exist"));
        return true;
    }

    private Drawable getFavouriteIcon() {
        return ContextCompat.getDrawable(this, document.isFavourite() ?
                R.drawable.ic_star_selected : R.drawable.ic_star_normal);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_share:
                shareDocument();
                break;
            case R.id.action_favourite:
                toggleFavourite();
                break;
            // The dialog is pre-filled with the current name, and renameCallback handles the
            // answer.
            case R.id.action_rename:
                dialogHelper.
                        showInputDialog(R.string.doc_name_txt, R.string.done, documentName, renameCallback);
                break;
            case R.id.action_upload:
                uploadDocument();
                break;
            case R.id.action_view_pdf:
                viewPdf();
                break;
            case R.id.action_refresh:
                refreshDocument();
                break;
            case R.id.action_delete:
                // This local variable hides the field but reads the same entity, because both come
                // from the shared list at position.
                DocumentEntity document = documents.get(position);
                dialogHelper.showOptionsDialog(!document.isLocal(),
                        getString(R.string.document_delete_msg),
                        deleteCallback, R.string.action_delete, false);
                break;
            case R.id.action_move:
                // Mode 1 first shows a warning dialog, and only choosing its option reaches
                // moveToCategory; mode 2 goes straight there.
                if (categoryMode == 1) {
                    dialogHelper.showMessageOptionsDialog(getString(R.string.add_more_than_one_category_warning),
                            moveCallback,
                            R.string.continue_word, false);
                } else {
                    moveToCategory();
                }
                break;
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }

    /**
     * The entity is put in DocumentCache under its id rather than in the intent. Request code 4 is
     * the one onActivityResult checks.
     */
    private void moveToCategory() {
        DocumentCache.getInstance().documents.put(document.getId(), document);
        Intent intent = new Intent(this, MoveToCategoryActivity.class);
        intent.putExtra(EXTRA_PREV_CATEGORY_NAME.getKey(), document.getCategory());
        intent.putExtra(VaultConstants.IntentExtra.EXTRA_FROM_VIEW.getKey(), true);
        startActivityForResult(intent, 4);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 4 with RESULT_OK changes anything, so a cancelled pick leaves the category
        // as it was. On success data is read without a null check.
        if (requestCode == 4 && resultCode == Activity.RESULT_OK) {
            String category = data.getStringExtra(RESULT_KEY_CATEGORY.getKey());
            SnackBarUtils snackBar = new SnackBarUtils(this);
            String snackBarMessage = "";
            // Both modes store the new category on the entity and differ only in the snackbar
            // wording.
            if (categoryMode == 2) {
                snackBarMessage = String.format(getResources().getString(R.string.added_to_category), category);
                document.setCategory(category);
            } else if (categoryMode == 1) {
                snackBarMessage = String.format(getResources().getString(R.string.move_success_text), category);
                document.setCategory(category);
            }

            // The snackbar action opens the chosen category's screen in browse mode, with the pick
            // flag set to false.
            snackBar.setActionListener(new SnackBarUtils.ActionListener() {
                @Override
                public void onActionClick() {
                    Intent intent = new Intent(ViewDocument.this, ViewCategoryActivity.class);
                    intent.putExtra(EXTRA_KEY_CATEGORY.getKey(), category);
                    intent.putExtra(EXTRA_IS_PICK.getKey(), false);
                    startActivity(intent);
                }
            });
            snackBar.showSnackBar(snackBarMessage, getResources().getString(R.string.snackbar_view));
        }
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();

        // Called after super.onBackPressed so this exit animation replaces the default one for the
        // closing activity.
        overridePendingTransition(0, R.anim.coui_close_slide_exit);

    }

    /**
     * Only choosing the dialog's option acts; onConfirm does nothing.
     */
    private ConfirmListener moveCallback = new ConfirmListener() {
        @Override
        public void onConfirm() {
        }

        @Override
        public void onOptionSelected() {
            moveToCategory();
        }
    };

    private TextInputListener renameCallback = new TextInputListener() {
        @Override
        public void onPositiveButtonClicked(COUIEditText text, AlertDialog alertDialog) {
            // A name is accepted only when it is non-empty after trimming and countByName
            // returns 0 for it. The file is renamed first, then the stored name, then the entity
            // and the title.
            String docName = text.getText().toString().trim();
            if (DocumentRepository.getInstance(getApplicationContext()).countByName(docName) == 0
                    && docName.length() != 0) {
                try {
                    // If any step throws, the remaining steps are skipped and the dialog stays
                    // open. The file, the stored name and the entity can then disagree.
                    DocumentFileUtils.renameDocument(ViewDocument.this, document, docName);
                    viewModel.updateDocumentName(document.getId(), docName);
                    documentName = docName;
                    document.setDocumentName(docName);
                    toolbar.setTitle(documentName);
                    // The dialog is cancelled only while the activity is not finishing.
                    if (!isFinishing()) {
                        if (alertDialog != null) {
                            alertDialog.cancel();
                        }
                    }
                } catch (Exception e) {
                }
            } else {
                // Shown again so the user can make another attempt after a rejected name.
                alertDialog.show();

                if (docName.isEmpty()) {
                    // Cancelling the previous toast first means repeated taps show only the latest
                    // message.
                    if (toast != null) {
                        toast.cancel();
                    }
                    toast = Toast.makeText(getApplicationContext(), R.string.invalid_filename, Toast.LENGTH_SHORT);
                    toast.show();
                } else {
                    if (toast != null) {
                        toast.cancel();
                    }
                    toast = Toast.makeText(getApplicationContext(), R.string.name_already_exists, Toast.LENGTH_SHORT);
                    toast.show();
                    // Focusing and selecting the whole field lets the user type over the rejected
                    // name in one go.
                    text.requestFocus();
                    text.selectAll();
                }
            }
        }
    };

    private void shareDocument() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        String uriString = DocumentFileUtils.getDocumentPath(this, documentName, document.getDocumentUri(),
                document.isLocal(), document.isIssued(), document.isPdf());
        Uri imageUri = FileProvider.getUriForFile(this,
                "com.coloros.oppodocvault.provider", new File(uriString));
        if (document.isPdf()) {
            intent.setType("application/pdf");
        } else {
            intent.setType("image/*");
        }
        intent.putExtra(Intent.EXTRA_STREAM, imageUri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent, "Share document using");
        List<ComponentName> prohibitedActivities = new ArrayList<>();
        Parcelable[] blockedActivities = prohibitedActivities
                .toArray(new Parcelable[prohibitedActivities.size()]);
        chooser.putExtra(Intent.EXTRA_EXCLUDE_COMPONENTS, blockedActivities);
        startActivity(chooser);
    }

    private ConfirmListener deleteCallback = new ConfirmListener() {
        @Override
        public void onConfirm() {
        }

        @Override
        public void onOptionSelected() {
            deleteDocument();
        }
    };

    /**
     * The view model removal runs first, while document still points at the entity being deleted.
     * Example: with [A, B, C] at position 2, C is removed, position becomes 1 and B is shown. At
     * position 0, index 0 stays and the former second item is shown. Removing the last item closes
     * the screen.
     */
    private void deleteDocument() {
        viewModel.removeDocument(document);
        pagerAdapter.removeItemAt(position);
        if (pagerAdapter.documents.size() == 0) {
            finish();
            return;
        }
        if (position == 0) {
            viewPager.setCurrentItem(position);
        } else {
            viewPager.setCurrentItem(--position);
        }
        showDocument(position);
    }

    /**
     * Returns without any message when no file is found. NEW_TASK lets the viewer open in its own
     * task.
     */
    private void viewPdf() {
        File pdfFile = DocumentFileUtils.findDocumentFile(this, documentName, document.getDocumentUri(),
                document.isLocal(), document.isIssued());
        if (pdfFile == null) {
            return;
        }
        Intent target = new Intent(Intent.ACTION_VIEW);
        target.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri cUri = FileProvider.getUriForFile(this,
                "com.coloros.oppodocvault.provider", pdfFile);
        target.setDataAndType(cUri, "application/pdf");
        target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(target);
    }

    /**
     * FileUploadService sends the document's file to the linked account and reports the outcome
     * in a notification. All its work goes under one job id, as JobIntentService requires.
     */
    private void uploadDocument() {
        // Nothing is queued without a network connection.
        if (!NetworkHelper.checkNetworkAvailable(this, true)) {
            return;
        }
        Intent work = new Intent().putExtra("documentId", document.getId())
                .putExtra("filepath", DocumentFileUtils.getDocumentPath(this, documentName,
                        document.getDocumentUri(), document.isLocal(), document.isIssued(), document.isPdf()));
        JobIntentService.enqueueWork(this, FileUploadService.class, 1, work);
    }

    private void refreshDocument() {
        if (!NetworkHelper.checkNetworkAvailable(this, true)) {
            return;
        }
        viewModel.refreshDocument(document, pagerAdapter);
    }

    /**
     * The icon and the entity's flag change only when the view model reports success. A false
     * result from addFavourite shows the maximum-favourites dialog and leaves the star as it was.
     */
    private void toggleFavourite() {
        if (document.isFavourite()) {
            boolean remove = viewModel.removeFavourite(document.getId());
            if (remove) {
                favouriteItem.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_star_normal));
                document.setFavourite(false);
            }
        } else {
            boolean res = viewModel.addFavourite(document.getId());
            if (!res) {
                dialogHelper.buildCenteredDialog(R.string.favorites_text,
                        R.string.maximum_limit_add_favorites, R.string.ok_text);
            } else {
                favouriteItem.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_star_selected));
                document.setFavourite(true);
            }
        }
    }


    /**
     * Paging and nested scrolling are turned off while zooming, so a pan inside the image is not
     * taken as a swipe; onZoomEnded turns them back on.
     */
    @Override
    public void onZoomStarted() {
        viewPager.setPagingEnabled(false);
        viewPager.setNestedScrollingEnabled(false);
    }

    @Override
    public void onZoomEnded() {
        viewPager.setPagingEnabled(true);
        viewPager.setNestedScrollingEnabled(true);
    }

    /**
     * Runs once in onCreate, so the move action has a mode even before onPrepareOptionsMenu first
     * runs; it uses the same rule as that method.
     */
    private void updateCategoryMode() {
        String selectedCategory = document.getCategory();
        if ("All".equals(selectedCategory) ||
                "Favorites".equals(selectedCategory) ||
                TextUtils.isEmpty(selectedCategory)) {
            categoryMode = 2;
        } else {
            categoryMode = 1;
        }
    }

    /**
     * Builds one inflated layout per page and tags it with its entity. getItemPosition uses that
     * tag to find the page again after the shared list changes.
     */
    public class DocumentPagerAdapter extends PagerAdapter {

        private Context context;

        private List<DocumentEntity> documents;

        DocumentPagerAdapter(Context context, List<DocumentEntity> documents) {
            this.context = context;
            this.documents = documents;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ViewGroup layout = (ViewGroup) LayoutInflater.from(context).inflate(
                    R.layout.view_document_pager_item, container, false);
            DocumentEntity document = documents.get(position);
            // The same path helper is called for every document, and the isPdf flag is passed on
            // to it instead of being checked here.
            String uriStr = DocumentFileUtils.getConvertedImagePath(context, document.getDocumentName(),
                                    document.getDocumentUri(), document.isLocal(), document.isIssued(), document.isPdf());
            CustomImageView image = layout.findViewById(R.id.image);
            // Zoom callbacks go to the activity, which locks paging while an image is zoomed.
            image.setZoomListener(ViewDocument.this);
            ImageView verifiedImage = layout.findViewById(R.id.digilocker_verified_image);
            if (document.isIssued()) {
                verifiedImage.setVisibility(View.VISIBLE);
            } else {
                verifiedImage.setVisibility(View.GONE);
            }
            image.setImageURI(Uri.fromFile(new File(uriStr)));
            // The tag is what getItemPosition reads back to locate this page after a removal.
            layout.setTag(document);
            container.addView(layout);
            return layout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return documents.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * A surviving entity reports its new index. A removed one reports POSITION_NONE, so the
         * pager destroys its view. indexOf relies on DocumentEntity's equals.
         */
        @Override
        public int getItemPosition(Object object) {
            DocumentEntity document = (DocumentEntity) ((View) object).getTag();
            int index = documents.indexOf(document);
            if (index >= 0) {
                return index;
            }

            return POSITION_NONE;
        }

        /**
         * Removes from the list shared with the activity. notifyDataSetChanged then makes the
         * pager ask getItemPosition about every live page.
         */
        void removeItemAt(int position) {
            documents.remove(position);
            notifyDataSetChanged();
        }

        /**
         * The empty title means no text is supplied for any page.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }
    }
}
