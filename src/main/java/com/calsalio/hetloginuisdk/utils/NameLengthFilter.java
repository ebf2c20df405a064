/*
 * An input filter that counts ASCII chars as one unit and every other char as two, and cuts
 * inserted text so the whole field stays within max units.
 */
package com.calsalio.hetloginuisdk.utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Limits a name to max units, a character outside ASCII counting two.
 */
public class NameLengthFilter implements InputFilter {

    private final int max;

    public NameLengthFilter(int max) {
        this.max = max;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Units of the text that stays, outside the replaced range.
        int kept = units(dest, 0, dstart) + units(dest, dend, dest.length());
        int i = start;
        while (i < end) {
            int w = source.charAt(i) < 128 ? 1 : 2;
            if (kept + w > max) {
                break;
            }
            kept += w;
            i++;
        }
        // A surrogate pair counts 2 + 2; if the cut falls between its halves, the high half is
        // dropped too so the pair isn't split.
        if (i < end && i > start && Character.isHighSurrogate(source.charAt(i - 1))) {
            i--;
        }
        // null keeps the whole insertion; with max 10 and 4 units kept, inserting four CJK chars
        // keeps three.
        return i == end ? null : source.subSequence(start, i);
    }

    private static int units(CharSequence s, int from, int to) {
        int n = 0;
        for (int i = from; i < to; i++) {
            n += s.charAt(i) < 128 ? 1 : 2;
        }
        return n;
    }
}
