/*
 * Reads the values that describe this device straight from the platform on every call and keeps no
 * state. The token comes from Settings.Secure, the name, board and OS version from the Build
 * constants, and the app version from the package manager, the last two through the application
 * context held by TermiusApplication.
 */
package com.server.auditor.ssh.client.synchronization.api.models;

import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.server.auditor.ssh.client.app.TermiusApplication;

/**
 * Describes this device for the server.
 */
public class MobileDeviceHelper {

    // Stable for this device and app install.
    public String getToken() {
        return Settings.Secure.getString(TermiusApplication.getTermiusAppContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getType() {
        return "android";
    }

    public String getName() {
        // Example: manufacturer "M" and model "X1" give "M X1"; there is no check for a model that
        // already starts with the manufacturer.
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public String getSubName() {
        return Build.BOARD;
    }

    public String getAppVersion() {
        try {
            // Flag 0 asks the package manager for the basic package info only, which holds
            // versionName.
            return TermiusApplication.getTermiusAppContext().getPackageManager()
                    .getPackageInfo(TermiusApplication.getTermiusAppContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package gives an empty string instead of the exception.
            return "";
        }
    }
}
