/*
 * Regex and length checks for form input. Each check method passes its condition to checkTrue, so
 * a caller can run several in a row and the first failing one throws with its own message.
 * isMobileNumber is the only method that returns a boolean instead of throwing.
 */
package com.midavia.ehospital.common.util;

import android.text.TextUtils;

import com.midavia.ehospital.common.exception.SystemException;

import java.util.regex.Pattern;

/** Input checks; each check* throws SystemException carrying the given message when it fails. */
public final class InputValidator {

    /**
     * Eleven digits: a 1, then 3 to 9, then nine more, so a number whose second digit is 2 fails.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    /**
     * LETTER and DIGIT are matched with .* on each side, so each only asks whether one such
     * character occurs anywhere in the value.
     */
    private static final Pattern LETTER = Pattern.compile(".*[A-Za-z].*");
    private static final Pattern DIGIT = Pattern.compile(".*\\d.*");
    /** Visible ASCII: letters, digits and punctuation, no spaces. */
    private static final Pattern VALID_CHARS = Pattern.compile("^[\\x21-\\x7E]*$");
    /**
     * 1234 and 123456 pass; 123 and 12a4 fail.
     */
    private static final Pattern VERIFICATION_CODE = Pattern.compile("^\\d{4,6}$");

    private InputValidator() {
    }

    public static boolean isMobileNumber(String value) {
        return value != null && MOBILE.matcher(value).matches();
    }

    public static void checkPhone(String value, String msg) throws SystemException {
        checkTrue(isMobileNumber(value), msg);
    }

    /**
     * TextUtils.isEmpty fails null and "" but lets text made only of spaces pass.
     */
    public static void checkNotEmpty(String value, String msg) throws SystemException {
        checkTrue(!TextUtils.isEmpty(value), msg);
    }

    public static void checkMinLength(String value, int min, String msg) throws SystemException {
        checkTrue(value != null && value.length() >= min, msg);
    }

    /**
     * Unlike checkMinLength, a null value passes here.
     */
    public static void checkMaxLength(String value, int max, String msg) throws SystemException {
        checkTrue(value == null || value.length() <= max, msg);
    }

    /** At least one letter and one digit. */
    public static void checkLettersAndDigits(String value, String msg) throws SystemException {
        checkTrue(value != null && LETTER.matcher(value).matches() && DIGIT.matcher(value).matches(), msg);
    }

    /**
     * The pattern uses *, so an empty string passes, while null fails.
     */
    public static void checkValidChars(String value, String msg) throws SystemException {
        checkTrue(value != null && VALID_CHARS.matcher(value).matches(), msg);
    }

    public static void checkVerificationCode(String value, String msg) throws SystemException {
        checkTrue(value != null && VERIFICATION_CODE.matcher(value).matches(), msg);
    }

    public static void checkTrue(boolean condition, String msg) throws SystemException {
        if (!condition) {
            throw new SystemException(msg);
        }
    }
}
