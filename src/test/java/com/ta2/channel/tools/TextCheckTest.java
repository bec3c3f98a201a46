/*
 * Pins TextCheck's rules: an account must be non-empty ASCII letters and digits, and a phone
 * number and area code must be digits, with a length that fits the area code. Example: area code 1
 * needs 10 digits and 86 needs 11; for 49, which has no fixed length, 9 digits pass, 5 fail, and
 * 14 fail because 2 + 14 = 16 is over 15.
 */
package com.ta2.channel.tools;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TextCheckTest {

    @Test
    public void accountIsAsciiLettersAndDigitsOnly() {
        assertTrue(TextCheck.checkAccount("player01"));
        assertFalse(TextCheck.checkAccount("player_01"));
        assertFalse(TextCheck.checkAccount("玩家01"));
        assertFalse(TextCheck.checkAccount(""));
    }

    @Test
    public void phoneLengthFitsTheAreaCode() {
        assertTrue(TextCheck.isValidPhoneNumber("2025550123", "1"));
        assertFalse(TextCheck.isValidPhoneNumber("202555012", "1"));
        assertTrue(TextCheck.isValidPhoneNumber("13800138000", "86"));
        assertFalse(TextCheck.isValidPhoneNumber("2025550123", "86"));
        // no fixed length known: 6 digits at least, 15 with the area code at most
        assertTrue(TextCheck.isValidPhoneNumber("301234567", "49"));
        assertFalse(TextCheck.isValidPhoneNumber("12345", "49"));
        assertFalse(TextCheck.isValidPhoneNumber("30123456789012", "49"));
    }

    @Test
    public void phoneAndAreaCodeAreDigitsOnly() {
        assertFalse(TextCheck.isValidPhoneNumber("202-555-012", "1"));
        // A plus sign in the area code makes the check fail, so the code is passed as digits only.
        assertFalse(TextCheck.isValidPhoneNumber("2025550123", "+1"));
    }
}
