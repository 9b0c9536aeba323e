package app.permission.request;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import com.bradarix.applock.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions over ActivityCompat and ContextCompat: checks, requests, the rationale
 * dialog, the way to the app's system settings, and the split of a result into granted and denied.
 */
public class PermissionHelper {

    /** Whether every one of the permissions is granted. */
    public static boolean hasPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Whether one of the denied permissions was denied for good ("don't ask again"): the system
     * offers no rationale for it any more, so only the app's settings screen can grant it.
     */
    public static boolean hasAlwaysDeniedPermission(Activity activity, List<String> deniedPermissions) {
        for (String permission : deniedPermissions) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The way to the app's details screen in the system settings. show() opens it with
     * startActivityForResult, so the result comes back to onActivityResult with requestCode.
     */
    public static SettingDialog settingDialog(Activity activity, int requestCode) {
        return new SettingDialog(activity, requestCode);
    }

    public static PermissionRequest newRequest(Activity activity) {
        return new PermissionRequest(activity);
    }

    /**
     * A dialog, not yet shown, that explains the request: OK resumes it, Cancel cancels it, and so
     * does dismissing the dialog.
     */
    public static AlertDialog rationaleDialog(Activity activity, final RationaleRequest request) {
        return new AlertDialog.Builder(activity)
                .setMessage(R.string.permission_rationale_storage)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.resume();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.cancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        request.cancel();
                    }
                })
                .create();
    }

    /**
     * Splits a result into the granted and the denied permissions and reports each non-empty part.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions,
                                                  int[] grantResults, PermissionCallback callback) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        if (!granted.isEmpty()) {
            callback.onGranted(requestCode, granted);
        }
        if (!denied.isEmpty()) {
            callback.onDenied(requestCode, denied);
        }
    }

    public static final class SettingDialog {

        private final Activity activity;
        private final int requestCode;

        private SettingDialog(Activity activity, int requestCode) {
            this.activity = activity;
            this.requestCode = requestCode;
        }

        public void show() {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.getPackageName(), null));
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
