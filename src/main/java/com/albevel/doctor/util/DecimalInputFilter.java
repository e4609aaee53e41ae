package com.albevel.doctor.util;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Amount input: at most integerDigits digits before the point and decimalDigits after it. An edit
 * that would go beyond either is refused and the field keeps its text.
 */
public class DecimalInputFilter implements InputFilter {

    private int integerDigits;
    private int decimalDigits;

    public DecimalInputFilter(int integerDigits, int decimalDigits) {
        this.integerDigits = integerDigits;
        this.decimalDigits = decimalDigits;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // The text the field would hold if this edit were accepted.
        String text = dest.subSequence(0, dstart).toString()
                + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        int point = text.indexOf('.');
        int integerLength = point < 0 ? text.length() : point;
        int decimalLength = point < 0 ? 0 : text.length() - point - 1;
        if (integerLength > integerDigits || decimalLength > decimalDigits) {
            // Puts back what the edit would replace: "" for a plain insertion.
            return dest.subSequence(dstart, dend);
        }
        // null accepts the edit as typed.
        return null;
    }
}
