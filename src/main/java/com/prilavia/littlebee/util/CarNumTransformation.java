/*
 * A display-only transformation. ReplacementTransformationMethod shows each character found in
 * getOriginal as the character at the same index in getReplacement. The two arrays must therefore
 * keep the same length and order; here a shows as A, z as Z, and digits and other characters are
 * unchanged.
 */
package com.prilavia.littlebee.util;

import android.text.method.ReplacementTransformationMethod;

/**
 * Shows the plate number in capitals; the text itself is left as typed.
 */
public class CarNumTransformation extends ReplacementTransformationMethod {
    private static final char[] LOWER = "abcdefghijklmnopqrstuvwxyz".toCharArray();
    private static final char[] UPPER = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    @Override
    protected char[] getOriginal() {
        return LOWER;
    }

    @Override
    protected char[] getReplacement() {
        return UPPER;
    }
}
