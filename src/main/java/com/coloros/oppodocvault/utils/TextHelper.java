package com.coloros.oppodocvault.utils;

import android.content.Context;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.coloros.oppodocvault.R;

import java.util.regex.Pattern;

public class TextHelper {
    private static Pattern emojiPattern;
    public static void installEmojiFilter(EditText editText, String toastMessage,
                                          Context context) {
        com.b.a.a.a_2.a(editText, (source, start, end, destination, destinationStart, destinationEnd) ->
                filterEmoji(editText, toastMessage, context, source, start, end, destination,
                        destinationStart, destinationEnd));
    }

    private static CharSequence filterEmoji(EditText editText, String toastMessage, Context context,
                                            CharSequence source, int start, int end, Spanned destination, int destinationStart,
                                            int destinationEnd) {
        if (editText == null || editText.getContext() == null) {
            return "";
        }

        if (containsEmoji(source)) {
            if (!TextUtils.isEmpty(toastMessage)) {
                Toast.makeText(context, toastMessage, Toast.LENGTH_SHORT).show();
            }
            if (destination != null) {
                return destination.subSequence(destinationStart, destinationEnd);
            }
        }
        return source;
    }

    public static void installEmojiFilterCompat(EditText editText, String toastMessage,
                                                Context context) {
        com.b.a.a.a_2.a(editText, (source, start, end, destination, destinationStart, destinationEnd) ->
                filterEmojiCompat(editText, toastMessage, context, source, start, end,
                        destination, destinationStart, destinationEnd));
    }

    private static CharSequence filterEmojiCompat(EditText editText, String toastMessage, Context context,
                                                  CharSequence source, int start, int end, Spanned destination,
                                                  int destinationStart, int destinationEnd) {
        if (editText == null || editText.getContext() == null) {
            return "";
        }
        if (com.b.a.a.a_2.a(source)) {
            if (!TextUtils.isEmpty(toastMessage)) {
                Toast.makeText(context, toastMessage, Toast.LENGTH_SHORT).show();
            }
            if (destination != null) {
                return destination.subSequence(destinationStart, destinationEnd);
            }
        }
        return source;
    }

    /**
     * check if input string contains emoji，包括符号和图形字符
     *
     * @param input the input string
     * @return true if input string contains emoji
     */
    public static boolean containsEmoji(CharSequence input) {
        if (TextUtils.isEmpty(input)) {
            return false;
        }
        if (emojiPattern == null) {
            emojiPattern = Pattern.compile(
                    "？|⭕|⭐|[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|" +
                            "[\u2600-\u27FF]|[\uD83E\uDD10-\uD83E\uDD20]|[^\u0000-\uFFFF]");
        }

        return emojiPattern.matcher(input).find();
    }

    public static void setEllipsizedText(TextView textView, String fileName) {
        textView.setText(ellipsize(fileName, 20));
    }

    public static String ellipsize(String fileName, int maxLen) {
        if (fileName.length() > maxLen) {
            fileName = fileName.substring(0, maxLen);
            return fileName.concat("...");
        } else {
            return fileName;
        }
    }

    public static String getLocalizedTabName(Context context, String tabName) {
        switch (tabName) {
            case "All":
                return context.getString(R.string.all_title);
            case "Favorites":
                return context.getString(R.string.favorites_text);
            case "Ready to Download":
                return context.getString(R.string.ready_to_download_title);
            case "Recommended":
                return context.getString(R.string.recommended_text);
            default:
                return tabName;
        }
    }
}
