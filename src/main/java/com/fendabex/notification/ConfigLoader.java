/*
 * Looks up the app's own ApplicationInfo with the GET_META_DATA flag and returns its meta-data
 * bundle. On any failure it logs the error and returns null, so callers must handle null.
 */
package com.fendabex.notification;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads the settings that ship with the app: the meta-data entries of its manifest.
 */
public class ConfigLoader {

    private static final String TAG = ConfigLoader.class.getSimpleName();

    private Context context;

    public ConfigLoader(Context context) {
        this.context = context;
    }

    /**
     * The application's manifest meta-data, or null when there is none or it cannot be read.
     */
    public Bundle load() {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData;
        } catch (Exception e) {
            Logger.error(TAG, e);
            return null;
        }
    }
}
