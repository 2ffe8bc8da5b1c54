/*
 * Shows the terms-of-service statement in the sheet held by bottomSheet and keeps the user there
 * until they accept or leave. onViewCreated builds the sheet and a COUIFullPageStatement whose
 * text, from buildAgreementText, carries two tappable links. It then registers a layout listener,
 * a scroll listener, a button listener and a key listener. The agreed flag is shared among them:
 * the first two set it once the text has been seen to its end, and the button listener reads it to
 * choose between scrolling down and accepting. Accepting stores a flag and a timestamp in
 * VaultPreferences and removes the fragment, while leaving calls finishAffinity.
 */
package com.coloros.oppodocvault.views.ftu.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;

import com.coloros.oppodocvault.R;
import com.coloros.oppodocvault.preferences.VaultPreferences;
import com.coloros.oppodocvault.repository.network.NetworkHelper;
import com.coloros.oppodocvault.utils.LogUtils;
import com.coui.appcompat.statement.COUIFullPageStatement;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

public class TosFragment extends Fragment {
    private static final String TAG = TosFragment.class.getSimpleName();
    private COUIFullPageStatement statementView;
    private com.coui.appcompat.panel.b bottomSheet;
    private ScrollView scrollView;
    /**
     * True once the whole statement has been on screen, either because it fit without scrolling or
     * because it was scrolled to the exact bottom.
     */
    private boolean agreed;

    public TosFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tos_statement_dialog_layout, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new sheet is built each time the view is created, and touches outside it do not cancel
        // it.
        bottomSheet = new com.coui.appcompat.panel.b(getActivity(), R.style.DefaultBottomSheetDialog);
        bottomSheet.setCanceledOnTouchOutside(false);

        statementView = new COUIFullPageStatement(getActivity());
        statementView.setTitleText(getResources().getString(R.string.terms_of_service));

        SpannableString spannableAppStatement = buildAgreementText();
        statementView.setAppStatement(spannableAppStatement);
        statementView.setExitButtonText(getResources().getString(R.string.close_txt));
        statementView.setButtonText(getResources().getString(R.string.agree));

        bottomSheet.f().d(false);
        bottomSheet.setContentView(statementView);
        bottomSheet.d().getDragView().setVisibility(View.INVISIBLE);

        // Without LinkMovementMethod the ClickableSpans from buildAgreementText would not receive
        // taps.
        statementView.getAppStatement().setMovementMethod(LinkMovementMethod.getInstance());
        scrollView = statementView.getScrollTextView();

        // Checks if scroll view need to be scrolled or not
        ViewTreeObserver vto = scrollView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // canScrollVertically(1) is false when the content already fits, so there is
                // nothing to scroll and acceptance is enabled at once.
                if (!scrollView.canScrollVertically(1)) {
                    statementView.setButtonText(getResources().getString(R.string.agree_and_use));
                    agreed = true;
                }
                ViewTreeObserver obs = scrollView.getViewTreeObserver();
                // Removed after the first call so the fit check runs only once, not on every later
                // layout pass.
                obs.removeOnGlobalLayoutListener(this);
            }
        });

        statementView.setButtonListener(new COUIFullPageStatement.a_2() {
            @Override
            public void a() {
                // Until agreed is set, the button scrolls to the bottom of the content instead of
                // accepting. That scroll reaches the scroll listener, which sets agreed, so the
                // next press accepts.
                if (!agreed) {
                    scrollView.smoothScrollTo(0, scrollView.getChildAt(0).getHeight());
                } else {
                    LocalDateTime dateTime = LocalDateTime.now();
                    // Date and time are formatted separately and stored joined by " : ", giving a
                    // value shaped like dd-MM-yyyy : HH:mm:ss.
                    String date = dateTime.format(DateTimeFormatter.ofPattern("dd-MM-yyyy",
                            Locale.getDefault()));
                    String time = dateTime.format(DateTimeFormatter.ofPattern("HH:mm:ss", Locale.getDefault()));

                    VaultPreferences.getInstance(getActivity()).putBoolean("is_ftu_tos_displayed", true);
                    VaultPreferences.getInstance(getActivity()).putString("FTU_TOS_ACCEPTED_TIME", date + " : " + time);
                    bottomSheet.cancel();
                    // Removing the fragment leads to onDestroyView, which also calls dismiss on
                    // the sheet after the cancel above.
                    getFragmentManager().beginTransaction().remove(TosFragment.this).commit();
                }
            }

            @Override
            public void b() {
                // Leaving clears agreed and finishes this activity along with those below it in
                // the task that share its affinity.
                agreed = false;
                getActivity().finishAffinity();
            }
        });

        scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrolly) {
                // Checks if scroll view is reached at bottom or not
                View content = scrollView.getChildAt(0);
                // diff is zero exactly at the bottom. For example, content 1500 px tall, a 600 px
                // viewport and scrollY 900 give 1500 - (600 + 900) = 0, while stopping one pixel
                // short leaves diff at 1, which does not count.
                int diff = (content.getHeight() - (scrollView.getHeight() + scrollY));
                if (diff == 0) {
                    statementView.setButtonText(getResources().getString(R.string.agree_and_use));
                    agreed = true;
                }

            }
        });

        bottomSheet.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    agreed = false;
                    getActivity().finishAffinity();
                }
                // Returning true consumes every key, so keys other than back are swallowed rather
                // than handled by the sheet.
                return true;
            }
        });

        bottomSheet.show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The sheet belongs to this view; onViewCreated shows a new one.
        bottomSheet.dismiss();
    }

    /**
     * Fills the combined string with the two link labels, finds the first occurrence of each label
     * with indexOf and covers it with a ClickableSpan. A label that does not occur (-1) gets no
     * span and stays plain text.
     */
    private SpannableString buildAgreementText() {
        String userAgreementText = getResources().getString(R.string.docvault_user_agreement_text);
        String privacyTitle = getResources().getString(R.string.privacy_title);
        String completeAgreementAndPrivacy = getResources().getString(R.string.complete_user_agreement_and_privacy_policy,
                userAgreementText, privacyTitle);
        SpannableString spannableInSheetMessage = new SpannableString(completeAgreementAndPrivacy);

        int start = completeAgreementAndPrivacy.indexOf(userAgreementText);
        // end is only used when start is not -1.
        int end = start + userAgreementText.length();
        ClickableSpan userAgreementClickSpan = null;
        if (start != -1) {
            userAgreementClickSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // Check network before proceeding
                    if (!NetworkHelper.checkNetworkAvailable(getActivity(), false)) {
                        // When checkNetworkAvailable returns false, the tap returns without
                        // opening anything.
                        return;
                    }
                    startActivity(new Intent(getActivity(), FTUTOSDetailPageWebActivity.class));
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // Drawing can happen while the fragment is detached and getActivity is null,
                    // and in that case the default link color and underline are kept.
                    if (isAdded() && getActivity() != null) {
                        ds.setColor(getActivity().getColor(R.color.colorPrimary));
                        ds.setUnderlineText(false);
                    }
                }
            };
            spannableInSheetMessage.setSpan(userAgreementClickSpan, start, end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        start = completeAgreementAndPrivacy.indexOf(privacyTitle);
        end = start + privacyTitle.length();
        ClickableSpan privacyPolicyClickSpan = null;
        if (start != -1) {
            privacyPolicyClickSpan = new ClickableSpan() {
                @Override
                public void onClick(View textView) {
                    // Check network before proceeding
                    if (!NetworkHelper.checkNetworkAvailable(getActivity(), false)) {
                        return;
                    }

                    Intent intent = new Intent(getActivity(), FTUIndiaPrivacyPolicy.class);

                    // Start the activity
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtils.log(TAG, "Failed to open activity :" + e);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    if (isAdded() && getActivity() != null) {
                        ds.setColor(getActivity().getColor(R.color.colorPrimary));
                        ds.setUnderlineText(false);
                    }
                }
            };

            spannableInSheetMessage.setSpan(privacyPolicyClickSpan, start, end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        }
        return spannableInSheetMessage;
    }
}
