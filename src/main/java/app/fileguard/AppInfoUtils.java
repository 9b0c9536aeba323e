package app.fileguard;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppInfoUtils {

    /** The app's label, or the package name when the package is not installed. */
    public static String getAppName(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            return pm.getApplicationInfo(packageName, 0).loadLabel(pm).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return packageName;
        }
    }
}
