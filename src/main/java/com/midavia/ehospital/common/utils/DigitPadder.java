/*
 * Left-pads a non-null string with zeros; values already at or past the width come back unchanged,
 * so ("123", 2) gives "123".
 */
package com.midavia.ehospital.common.utils;

public final class DigitPadder {

    private DigitPadder() {
    }

    /** Left-pads with '0' to the given width: ("3", 2) gives "03". */
    public static String pad(String value, int width) {
        StringBuilder sb = new StringBuilder();
        for (int i = value.length(); i < width; i++) {
            sb.append('0');
        }
        return sb.append(value).toString();
    }
}
