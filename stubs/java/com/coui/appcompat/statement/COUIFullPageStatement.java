package com.coui.appcompat.statement;

// Stands in for the device maker's SDK class of the same name: a statement page with a title, the
// statement text in a scroll view, a main button and an exit button.

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.coloros.oppodocvault.R;

public class COUIFullPageStatement extends LinearLayout {

    /** Button listener. */
    public interface a_2 {
        /** The main button was tapped. */
        void a();

        /** The exit button was tapped. */
        void b();
    }

    private final TextView title;
    private final ScrollView scrollView;
    private final TextView appStatement;
    private final Button button;
    private final TextView exitButton;
    private a_2 listener;

    public COUIFullPageStatement(Context context) {
        this(context, null);
    }

    public COUIFullPageStatement(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int padding = (int) (24 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding / 2);
        LayoutInflater.from(context).inflate(R.layout.coui_standin_full_page_statement, this);
        title = findViewById(R.id.coui_standin_statement_title);
        scrollView = findViewById(R.id.coui_standin_statement_scroll);
        appStatement = findViewById(R.id.coui_standin_statement_text);
        button = findViewById(R.id.coui_standin_statement_button);
        exitButton = findViewById(R.id.coui_standin_statement_exit);
        button.setOnClickListener(v -> {
            if (listener != null) {
                listener.a();
            }
        });
        exitButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.b();
            }
        });
    }

    public void setTitleText(String text) {
        title.setText(text);
    }

    public void setAppStatement(CharSequence text) {
        appStatement.setText(text);
    }

    public TextView getAppStatement() {
        return appStatement;
    }

    public ScrollView getScrollTextView() {
        return scrollView;
    }

    public void setButtonText(String text) {
        button.setText(text);
    }

    public void setExitButtonText(String text) {
        exitButton.setText(text);
    }

    public void setButtonListener(a_2 listener) {
        this.listener = listener;
    }
}
