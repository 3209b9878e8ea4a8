/*
 * Reads the running app's own package name and version from the package manager; a failed lookup
 * yields 0 or an empty name instead of an exception.
 */
package com.ixrovio.library.utils;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.ixrovio.library.app.BaseApp;

/**
 * The app's package name and version.
 */
public class PackageUtils {

    private PackageUtils() {
    }

    public static String getPackageName() {
        return BaseApp.getInstance().getPackageName();
    }

    public static int getVersionCode() {
        PackageInfo info = getPackageInfo();
        // versionCode is the int version field; 0 is returned when the package info could not be
        // read.
        return info == null ? 0 : info.versionCode;
    }

    /**
     * @return the version name, "" when the app has none
     */
    public static String getVersionName() {
        PackageInfo info = getPackageInfo();
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    private static PackageInfo getPackageInfo() {
        try {
            return BaseApp.getInstance().getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // NameNotFoundException becomes null, which both version getters turn into their
            // defaults.
            return null;
        }
    }
}
