/*
 * Runs the first-use welcome screen and decides whether the user sees it at all. onCreate reports
 * where the launch came from, then goes straight to SetPinActivity when an access token exists, or
 * when the user chose local documents before and did not come from the landing screen. Otherwise
 * it adds the terms fragment on the first display and builds a three-page pager with dots and
 * text. Both action handlers do nothing until the "is_ftu_tos_displayed" preference is true. The
 * main button then opens SetPinActivity, or FTUAuthorizationActivity when there is no token and a
 * network is available.
 */
package com.coloros.oppodocvault.views.ftu.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.coloros.oppodocvault.R;
import com.coloros.oppodocvault.application.BaseVaultActivity;
import com.coloros.oppodocvault.preferences.VaultPreferences;
import com.coloros.oppodocvault.repository.DocumentRepository;
import com.coloros.oppodocvault.repository.network.NetworkHelper;
import com.coloros.oppodocvault.utils.CommonUtils;
import com.coloros.oppodocvault.utils.LogUtils;
import com.coloros.oppodocvault.utils.StatisticsUtils;
import com.coloros.oppodocvault.utils.VaultConstants;
import com.coloros.oppodocvault.views.SetPinActivity;
import com.coui.appcompat.button.COUIButton;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FTUWelcomeActivity extends BaseVaultActivity implements ViewPager.OnPageChangeListener {

    private final static String TAG = FTUWelcomeActivity.class.getSimpleName();
    /**
     * Holds one dot per pager page. setupDots fills it and onPageSelected indexes it by page
     * position, so its length must match the three pages.
     */
    private ImageView dotViews[];
    /**
     * Loaded from a string array; onPageSelected maps page positions to these indexes.
     */
    private String[] pageTexts;
    private TextView viewPagerText;
    /**
     * A single params object is shared by all the dots, and setupDots sets the same margins on it
     * for each one.
     */
    private LinearLayout.LayoutParams dotLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
    /**
     * Stays false unless the referrer check in onCreate passes and the extra is true.
     */
    private boolean fromLandingScreen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must be called before any content is added, so it comes ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // getReferrer can return null, which is checked first. Any exception while reading the
        // host is logged, and the launch goes on.
        if (getReferrer() != null) {
            try {
                Map<String, String> report = new HashMap<>();
                report.put("from_where", getReferrer().getHost());
                StatisticsUtils.reportEvent(getApplicationContext(),
                        20199006, 2019900601, report,
                        false);
            } catch (Exception e) {
                LogUtils.log(TAG,"Could not get the entry point!");
                e.printStackTrace();
            }
        }

        super.onCreate(savedInstanceState);
        limitFontScale(getResources().getConfiguration());
        CommonUtils.setTransparentBars(this,true);

        //if there is a token exist, it can bypass the FTU page
        if (DocumentRepository.getInstance(getApplicationContext()).getAccessToken() != null) {
            Intent intent = new Intent(this, SetPinActivity.class);
            startActivity(intent);
            finish();
            return;
        }
        // Written by onAddDocsFromPhoneClicked. It is read before the referrer check so the skip
        // below can use it.
        boolean userUsingLocally = VaultPreferences.getInstance(getApplicationContext()).getBoolean("user_using_locally");
        // only trust the extra when started from this app
        String referrerPackage = getReferrerPackage();
        // getReferrerPackage returns "" on failure, which never equals the package name, so the
        // extra is then ignored and fromLandingScreen stays false.
        if (referrerPackage != null && referrerPackage.equals(getApplication().getPackageName())) {
            try {
                 fromLandingScreen = getIntent().getBooleanExtra(
                         VaultConstants.IntentExtra.EXTRA_FROM_LANDING_SCREEN.getKey(), false);
               
            } catch (Exception e) {
                // no ops
            }
        }

        // user chose local documents before: go straight to the PIN screen
        if (!fromLandingScreen && userUsingLocally) {
            Intent intent = new Intent(this, SetPinActivity.class);
            intent.putExtra(VaultConstants.IntentExtra.EXTRA_KEY_DOCS_FROM_PHONE.getKey(), "Local");
            startActivity(intent);
            finish();
            return;
        }

        // Show TOS layout first time user comes to this page
        boolean isTOSDisplayed = VaultPreferences.getInstance(this).getBoolean("is_ftu_tos_displayed");
        // savedInstanceState is null only on a fresh start, and after recreation the fragment
        // manager restores the fragment itself, so adding it here again would stack a second copy.
        // commit() runs asynchronously, so the container from setContentView below exists when the
        // transaction executes.
        if (!isTOSDisplayed && savedInstanceState == null) {
            showTosFragment();
        }

        setContentView(R.layout.activity_ftuwelcome);

        // The array must hold at least three entries, because onPageSelected reads indexes 0 to 2.
        pageTexts = getResources().getStringArray(R.array.ftu_viewpager_array);
        viewPagerText = findViewById(R.id.viewPagerTextView);

        // setting up view used in FTU activity
        setupViewPager();
        setupAadhaarButton();
        setupAddDocsClick();
        updateOrTextVisibility(fromLandingScreen);
    }

    private void updateOrTextVisibility(boolean fromLandingScreen) {
        TextView or = findViewById(R.id.or_textview);
        TextView add = findViewById(R.id.add_docs_from_phone_textview);
        // Coming from the landing screen hides the "or" text and the local-documents link, so only
        // the main button remains.
        if (fromLandingScreen) {
            or.setVisibility(View.GONE);
            add.setVisibility(View.GONE);
        } else {
            or.setVisibility(View.VISIBLE);
            add.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads Activity's private field mReferrer by reflection and returns it as a String; a null
     * value comes back as null. Any exception is logged and gives "".
     */
    private String getReferrerPackage() {
        try {
            Field referrerField = Class.forName("android.app.Activity")
                    .getDeclaredField("mReferrer");
            referrerField.setAccessible(true);
            return (String)referrerField.get(this);
        } catch (Exception ex) {
            LogUtils.log(TAG, ex.getMessage());
            return "";
        }

    }

    /**
     * set up texview add_docs_from_phone_textview
     */
    private void setupAddDocsClick() {
        TextView addDocsFromPhone = findViewById(R.id.add_docs_from_phone_textview);
        addDocsFromPhone.setOnClickListener(this::onAddDocsFromPhoneClicked);
    }

    /**
     * Ignores taps until the terms flag is set. It stores user_using_locally so a later onCreate
     * skips to SetPinActivity, then opens SetPinActivity with the "Local" marker. This screen is
     * not finished here.
     */
    private void onAddDocsFromPhoneClicked(View view) {

        boolean isTOSDisplayed = VaultPreferences.getInstance(getApplicationContext()).getBoolean("is_ftu_tos_displayed");
        if (!isTOSDisplayed) return;
        Intent intent = new Intent(FTUWelcomeActivity.this, SetPinActivity.class);
        intent.putExtra(VaultConstants.IntentExtra.EXTRA_KEY_DOCS_FROM_PHONE.getKey(), "Local");
        VaultPreferences.getInstance(getApplicationContext()).putBoolean("user_using_locally", true);
        startActivity(intent);
    }

    /**
     * set up button button_get_my_aadhaar
     */
    private void setupAadhaarButton() {
        // set onclick for first page
        COUIButton getMyAadhaarButton = findViewById(R.id.button_get_my_aadhaar);
        getMyAadhaarButton.setOnClickListener(this::onGetAadhaarClicked);
    }

    /**
     * handle clicked event of button button_get_my_aadhaar
     * @param view : this mean Aadhaar button
     */
    private void onGetAadhaarClicked(View view) {

        // Taps are ignored until the terms flag is set.
        boolean isTOSDisplayed = VaultPreferences.getInstance(getApplicationContext()).getBoolean("is_ftu_tos_displayed");

        if (!isTOSDisplayed) return;

        // reporting the entry point of add doc
        Map<String, Integer> reportLogin = new HashMap<>();
        // The entry point reported for this button is always 1.
        int entryPoint = 1;
        reportLogin.put("from_where", entryPoint);
        StatisticsUtils.reportEvent(getApplicationContext(), 20199001,
                2019900101, reportLogin, false);

        // with a token go straight to the PIN screen, else authorize first
        Intent intent;
        if (DocumentRepository.getInstance(getApplicationContext()).getAccessToken() != null) {
            intent = new Intent(FTUWelcomeActivity.this, SetPinActivity.class);
        } else {
            // When checkNetworkAvailable reports no network, the method returns and the user stays
            // on this screen.
            if (!NetworkHelper.checkNetworkAvailable(FTUWelcomeActivity.this, true)) {
                return;
            }

            intent = new Intent(FTUWelcomeActivity.this, FTUAuthorizationActivity.class);
            // Passes fromLandingScreen on, so authorization picks its success and back screens the
            // same way.
            intent.putExtra(VaultConstants.IntentExtra.EXTRA_FROM_LANDING_SCREEN.getKey(), fromLandingScreen);
        }
        startActivity(intent);
        finish();
    }

    /**
     * setup ftu viewpager
     *
     */
    private void setupViewPager() {
        // Three still images and three GIFs are given in matching order, one pair per page. The
        // count must match the three dots and the fixed 3 in onPageSelected.
        ArrayList<Integer> mResoureArray = new ArrayList<Integer>();
        mResoureArray.add(R.drawable.viewpager_image_1);
        mResoureArray.add(R.drawable.viewpager_image_2);
        mResoureArray.add(R.drawable.viewpager_image_3);
        ArrayList<Integer> gifArray = new ArrayList<Integer>();
        gifArray.add(R.drawable.gif_1);
        gifArray.add(R.drawable.gif_2);
        gifArray.add(R.drawable.gif_3);
        ViewPager pager = findViewById(R.id.ftu_viewpager);
        GifPagerAdapter adapter = new GifPagerAdapter(this, mResoureArray, gifArray);
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(this);

        setupDots();
    }

    /**
     * setupDots on viewpager Description
     * Used to show number of dots under viewpager 3 images. Each image contain one dot.
     * when user swipe the pager, respective image dot become highlighted
     */
    private void setupDots() {
        // Must equal the page count, since dotViews is indexed by page position.
        int mDotsCount = 3;
        LinearLayout mDotsLayout = findViewById(R.id.viewPagerCountDots);
        dotViews = new ImageView[mDotsCount];

        for (int i = 0; i < mDotsCount; i++) {
            dotViews[i] = new ImageView(this);
            dotViews[i].setImageDrawable(ContextCompat.getDrawable(this, R.drawable.non_selected_item_dot));

            // setMargins takes pixels, so each dot has 4 px on each side whatever the screen
            // density.
            dotLayoutParams.setMargins(4, 0, 4, 0);
            mDotsLayout.addView(dotViews[i], dotLayoutParams);
        }

        // The first dot and text are set here because the pager does not report the initial page
        // to onPageSelected.
        dotViews[0].setImageDrawable(ContextCompat.getDrawable(this, R.drawable.selected_item_dot)); //set first dot
        viewPagerText.setText(pageTexts[0]); //set text of first screen
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        COUIButton mButtonGetAadhar = findViewById(R.id.button_get_my_aadhaar);

        //make all dots under viewpager non selected except one which user has seen.
        for (int i = 0; i < 3; i++) {
            dotViews[i].setImageDrawable(ContextCompat.getDrawable(this, R.drawable.non_selected_item_dot));
        }
        dotViews[position].setImageDrawable(ContextCompat.getDrawable(this, R.drawable.selected_item_dot));

        //check position against text and buton text to be displayed
        if (position == 2) {
            viewPagerText.setText(pageTexts[1]);
            mButtonGetAadhar.setText(getString(R.string.button_text_get_my_aadhaar));
        } else if (position == 1) {
            viewPagerText.setText(pageTexts[2]);
            mButtonGetAadhar.setText(getString(R.string.button_text_get_my_aadhaar));
        } else {
            viewPagerText.setText(pageTexts[position]);
            mButtonGetAadhar.setText(getString(R.string.got_it_text));
        }
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
    }

    /**
     * Adds TosFragment into tos_fragment_container. onCreate calls this only on a fresh start,
     * before the layout is set.
     */
    private void showTosFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        TosFragment tosFragment = new TosFragment();
        transaction.add(R.id.tos_fragment_container, tosFragment);
        transaction.commit();
    }
}
