package com.ug.sdk.common.utils;

import android.text.TextUtils;
import android.util.Patterns;

import java.util.Locale;

/**
 * Input validators; each returns true when the input is valid.
 */
public class RegulationUtil {

    // Letter value of a Taiwan national ID = index in this string + 10 (A=10 ... Z=33, I=34, O=35).
    private static final String ID_LETTERS = "ABCDEFGHJKLMNPQRSTUVXYWZIO";

    private RegulationUtil() {
    }

    /**
     * Digits only, 6 to 15 long.
     */
    public static boolean checkPhoneRealse(String phone) {
        return phone != null && phone.matches("\\d{6,15}");
    }

    public static boolean checkEmailRealse(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Taiwan national ID: one letter (either case), then 1 or 2, then 8 digits, with a valid
     * checksum.
     */
    public static boolean checkIDCardRealse(String id) {
        if (id == null) {
            return false;
        }
        String s = id.toUpperCase(Locale.ROOT);
        if (!s.matches("[A-Z][12]\\d{8}")) {
            return false;
        }
        int code = ID_LETTERS.indexOf(s.charAt(0)) + 10;
        int sum = (code / 10) + (code % 10) * 9;
        for (int i = 1; i < 9; i++) {
            sum += (s.charAt(i) - '0') * (9 - i);
        }
        sum += s.charAt(9) - '0';
        return sum % 10 == 0;
    }
}
