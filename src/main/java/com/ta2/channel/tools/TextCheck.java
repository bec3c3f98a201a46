package com.ta2.channel.tools;

import java.util.HashMap;
import java.util.Map;

/**
 * Input rules of the login, register and phone screens. The screens check emptiness and the
 * account/password lengths themselves; these checks come after that.
 */
public class TextCheck {
    /**
     * National number lengths for area codes whose numbers all have one length, e.g. "1" (US) 10
     * digits, "86" (China mobile) 11 digits. Other area codes get the general E.164 bound below.
     */
    private static final Map<String, Integer> PHONE_LENGTHS = new HashMap<>();

    static {
        PHONE_LENGTHS.put("1", 10);
        PHONE_LENGTHS.put("86", 11);
        PHONE_LENGTHS.put("852", 8);
        PHONE_LENGTHS.put("853", 8);
        PHONE_LENGTHS.put("886", 9);
        PHONE_LENGTHS.put("65", 8);
    }

    // A full international number (area code + number) has at most 15 digits.
    private static final int MAX_FULL_LENGTH = 15;
    private static final int MIN_PHONE_LENGTH = 6;

    /**
     * An account holds only ASCII letters and digits, e.g. "player01"; "player_01" fails.
     */
    public static boolean checkAccount(String account) {
        return account != null && account.matches("[A-Za-z0-9]+");
    }

    /**
     * The phone holds only digits, without the area code, and its length fits the area code
     * (digits without "+"): exactly the listed length where one is known, otherwise 6 digits up
     * to 15 digits together with the area code. Example: "2025550123" with "1" passes, "555012"
     * with "1" fails.
     */
    public static boolean isValidPhoneNumber(String phone, String areaCode) {
        if (phone == null || areaCode == null
                || !phone.matches("[0-9]+") || !areaCode.matches("[0-9]+")) {
            return false;
        }
        Integer length = PHONE_LENGTHS.get(areaCode);
        if (length != null) {
            return phone.length() == length;
        }
        return phone.length() >= MIN_PHONE_LENGTH
                && areaCode.length() + phone.length() <= MAX_FULL_LENGTH;
    }
}
