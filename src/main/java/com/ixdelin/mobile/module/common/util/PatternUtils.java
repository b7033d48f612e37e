/*
 * Checks whether a string is a phone number, only digits, only letters, or only ASCII letters and
 * digits. Each regex is compiled on first use and kept in a static field.
 */
package com.ixdelin.mobile.module.common.util;

import android.telephony.PhoneNumberUtils;

import java.util.regex.Pattern;

/**
 * Phone number and character-class checks with lazily compiled patterns.
 */
public class PatternUtils {

    private static Pattern digitsPattern;
    private static Pattern lettersPattern;
    private static Pattern alphanumericPattern;

    public static boolean isPhoneNumber(String s) {
        boolean global = PhoneNumberUtils.isGlobalPhoneNumber(s);
        // Accepts anything PhoneNumberUtils treats as a global number, plus strings it rejects
        // that start with "199".
        return !global && s.startsWith("199") || global;
    }

    public static boolean isDigits(String s) {
        // The * quantifier lets the empty string match, so isDigits("") returns true; the same
        // holds for the other two checks.
        if (digitsPattern == null) digitsPattern = Pattern.compile("[0-9]*");
        return digitsPattern.matcher(s).matches();
    }

    public static boolean isLetters(String s) {
        if (lettersPattern == null) lettersPattern = Pattern.compile("[a-zA-Z]*");
        return lettersPattern.matcher(s).matches();
    }

    public static boolean isAlphanumeric(String s) {
        if (alphanumericPattern == null) alphanumericPattern = Pattern.compile("[a-zA-Z0-9]*");
        return alphanumericPattern.matcher(s).matches();
    }
}
