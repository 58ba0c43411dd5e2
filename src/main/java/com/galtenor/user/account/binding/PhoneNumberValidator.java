package com.galtenor.user.account.binding;

import android.text.TextUtils;
import android.util.Patterns;

import java.util.regex.Pattern;

/**
 * Input checks of the account pages, with the rules the app's register and login pages use:
 * mainland mobile numbers, passwords of 6 to 20 letters and digits, numeric verify codes.
 */
public class PhoneNumberValidator {
    private static final Pattern PHONE = Pattern.compile("^((13[0-9])|(15[0-35-9])|(18[0-9])|(17[0-8])|(147))\\d{8}$");
    private static final Pattern PASSWORD = Pattern.compile("^[0-9A-Za-z]{6,20}$");
    private static final Pattern NUMERIC = Pattern.compile("^[0-9]+$");
    private static final Pattern VERIFY_CODE = Pattern.compile("^[0-9]{4,6}$");

    public static boolean isValidPhoneNumber(String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }

    public static boolean isValid(String phone) {
        return isValidPhoneNumber(phone);
    }

    public static boolean isValidPassword(String password) {
        return password != null && PASSWORD.matcher(password).matches();
    }

    public static boolean isNumeric(String text) {
        return text != null && NUMERIC.matcher(text).matches();
    }

    public static boolean isValidVerifyCode(String code) {
        return code != null && VERIFY_CODE.matcher(code).matches();
    }

    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
