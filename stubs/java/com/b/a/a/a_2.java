package com.b.a.a;

// Stands in for an unidentified helper the app calls: adds an input filter to an EditText, and
// tells whether text holds an emoji.

import android.text.InputFilter;
import android.widget.EditText;

import java.util.Arrays;

public class a_2 {

    /** Adds filter after the EditText's current filters. */
    public static void a(EditText editText, InputFilter filter) {
        InputFilter[] filters = editText.getFilters();
        InputFilter[] added = Arrays.copyOf(filters, filters.length + 1);
        added[filters.length] = filter;
        editText.setFilters(added);
    }

    /** Whether text holds a code point from the emoji and pictograph blocks. */
    public static boolean a(CharSequence text) {
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); ) {
            int codePoint = Character.codePointAt(text, i);
            if ((codePoint >= 0x1F000 && codePoint <= 0x1FAFF)
                    || (codePoint >= 0x2600 && codePoint <= 0x27BF)
                    || codePoint == 0xFE0F || codePoint == 0x200D) {
                return true;
            }
            i += Character.charCount(codePoint);
        }
        return false;
    }
}
