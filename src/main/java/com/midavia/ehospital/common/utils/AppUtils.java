/*
 * Reads this app's own version code and name from the PackageManager, turning the checked
 * NameNotFoundException into a SystemException that keeps the original cause.
 */
package com.midavia.ehospital.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.midavia.ehospital.common.exception.SystemException;

public final class AppUtils {

    private AppUtils() {
    }

    public static int getVersionCode(Context context) throws SystemException {
        return packageInfo(context).versionCode;
    }

    public static String getVersionName(Context context) throws SystemException {
        return packageInfo(context).versionName;
    }

    private static PackageInfo packageInfo(Context context) throws SystemException {
        try {
            // Flag 0 requests only the basic package fields, which include both version values.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new SystemException("无法读取版本信息", e);
        }
    }
}
