package com.solvavo.api.ui;

import android.text.TextUtils;

import com.solvavo.api.io.RawBytes;

import java.nio.CharBuffer;

/**
 * Moves secret text between an input's Editable and a char-array RawBytes without making a
 * String of it (a String can't be wiped).
 */
final class SecureTextUtil {

    /**
     * Static helpers only; no instances.
     */
    private SecureTextUtil() {
    }

    static char[] toCharArray(CharSequence text) {
        // The array is sized from the text and filled straight from it, so no String of the secret
        // is made on the way.
        char[] chars = new char[text.length()];
        TextUtils.getChars(text, 0, text.length(), chars, 0);
        return chars;
    }

    /** The RawBytes keeps the array (its old one is wiped). */
    static void copyChars(RawBytes target, char[] chars) {
        target.setCharArray(chars);
    }

    static void copyEditable(RawBytes target, CharSequence text) {
        target.setCharArray(toCharArray(text));
    }

    /** A view of a copy of the characters, for showing them in a masked input. */
    static CharSequence toCharSequence(RawBytes bytes) {
        char[] chars = bytes.getCharArray();
        // With no array stored yet the input shows empty text.
        return chars == null ? "" : CharBuffer.wrap(chars);
    }

    /** The characters as a String, for an input that isn't secure. */
    static String toPlainString(RawBytes bytes) {
        char[] chars = bytes.getCharArray();
        // With no array stored yet this gives the empty string.
        return chars == null ? "" : new String(chars);
    }
}
