/*
 * Turns an installed package's application icon into a Bitmap, with BitmapUtils doing the
 * conversion from the Drawable.
 */
package com.bradarix.applock.util;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import app.fileguard.BitmapUtils;

public class AppIconLoader {

    // Returns null when the package is not installed
    public static Bitmap getAppIcon(PackageManager packageManager, String packageName) {
        try {
            // getApplicationIcon gives the system default icon for an installed app that declares
            // none, so null means only that the package is missing.
            Drawable icon = packageManager.getApplicationIcon(packageName);
            return BitmapUtils.drawableToBitmap(icon);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
