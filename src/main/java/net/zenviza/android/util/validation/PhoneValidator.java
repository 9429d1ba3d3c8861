package net.zenviza.android.util.validation;

import java.util.regex.Pattern;

/**
 * 手机号（1开头11位）或固定电话（区号0开头，可带“-”）
 */
public class PhoneValidator {

    /**
     * The whole string must match, so "13000000000" and "010-1234567" pass, while the same number
     * with spaces does not.
     */
    private static final Pattern PHONE = Pattern.compile("1[3-9]\\d{9}|0\\d{2,3}-?\\d{7,8}");

    public static boolean isValidPhone(String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }
}
