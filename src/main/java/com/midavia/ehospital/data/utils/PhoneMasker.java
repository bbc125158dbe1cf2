package com.midavia.ehospital.data.utils;

public final class PhoneMasker {

    private PhoneMasker() {
    }

    /** "13800000000" gives "138****0000"; anything shorter than 11 characters is returned as it is. */
    public static String mask(String phone) {
        if (phone == null || phone.length() < 11) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }
}
