/*
 * Tests InputValidator checks that throw a SystemException carrying the caller's message when
 * their rule fails. firstFailure runs the password-login checks in a fixed order and returns the
 * first failing message, or null if all pass. failure does the same for any single check wrapped
 * in the Check interface.
 */
package com.midavia.ehospital.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.midavia.ehospital.common.exception.SystemException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InputValidatorTest {

    /** The password-login checks in the order the login screen runs them; the first failure's message. */
    private static String firstFailure(String phone, String password) {
        try {
            InputValidator.checkPhone(phone, "phone");
            InputValidator.checkNotEmpty(password, "empty");
            InputValidator.checkMinLength(password, 6, "short");
            InputValidator.checkMaxLength(password, 16, "long");
            InputValidator.checkLettersAndDigits(password, "mix");
            InputValidator.checkValidChars(password, "chars");
            return null;
        } catch (SystemException e) {
            return e.getMessage();
        }
    }

    @Test
    public void theFirstBrokenRuleGivesTheMessage() {
        // Both numbers here have ten digits, so the phone check fails before the password is
        // looked at, even when the password is empty.
        assertEquals("phone", firstFailure("2380000000", ""));
        assertEquals("phone", firstFailure("1380000000", "abc123"));
        assertEquals("empty", firstFailure("13800000000", ""));
        assertEquals("short", firstFailure("13800000000", "ab1"));
        // "abcdefgh123456789" has 17 characters, one past the maximum of 16; "ab1" above has 3,
        // under the minimum of 6.
        assertEquals("long", firstFailure("13800000000", "abcdefgh123456789"));
        assertEquals("mix", firstFailure("13800000000", "abcdefgh"));
        assertEquals("mix", firstFailure("13800000000", "12345678"));
        // A space or Chinese characters fail the character check even though both letters and
        // digits are present.
        assertEquals("chars", firstFailure("13800000000", "abc 123"));
        assertEquals("chars", firstFailure("13800000000", "abc123密码"));
        assertNull(firstFailure("13800000000", "abc123"));
        // Sixteen characters with an uppercase letter, underscore, dot and exclamation mark pass,
        // so those symbols are accepted and 16 is inclusive.
        assertNull(firstFailure("19912345678", "Abc_123.!abc1234"));
    }

    @Test
    public void verificationCodeAndMobileNumber() throws SystemException {
        InputValidator.checkVerificationCode("123456", "code");
        assertEquals("code", failure(() -> InputValidator.checkVerificationCode("12a4", "code")));
        assertEquals("code", failure(() -> InputValidator.checkVerificationCode("", "code")));
        assertEquals("agree", failure(() -> InputValidator.checkTrue(false, "agree")));
        assertTrue(InputValidator.isMobileNumber("13800000000"));
        // A twelve-digit number is rejected, and null gives false rather than an exception.
        assertFalse(InputValidator.isMobileNumber("138000000001"));
        assertFalse(InputValidator.isMobileNumber(null));
    }

    private interface Check {
        void run() throws SystemException;
    }

    private static String failure(Check check) {
        try {
            check.run();
            return null;
        } catch (SystemException e) {
            return e.getMessage();
        }
    }
}
