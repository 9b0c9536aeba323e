package app.permission.request;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

/**
 * One runtime permission request, built with requestCode, permission and
 * rationale and started with send(). The system answers through the activity's
 * onRequestPermissionsResult, which hands on to
 * PermissionHelper.onRequestPermissionsResult.
 */
public class PermissionRequest {

    private final Activity activity;
    private int requestCode;
    private String[] permissions = new String[0];
    private RationaleCallback rationaleCallback;

    PermissionRequest(Activity activity) {
        this.activity = activity;
    }

    public PermissionRequest requestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public PermissionRequest permission(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public PermissionRequest rationale(RationaleCallback rationaleCallback) {
        this.rationaleCallback = rationaleCallback;
        return this;
    }

    /**
     * Asks the system for the permissions, or first hands a RationaleRequest to the
     * rationale callback when one of them was denied before and should be explained.
     */
    public void send() {
        if (rationaleCallback != null && shouldShowRationale()) {
            rationaleCallback.onShowRationale(requestCode, new RationaleRequest(this));
        } else {
            request();
        }
    }

    private boolean shouldShowRationale() {
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    void request() {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /** Delivers a result in which every permission is denied, as the system would. */
    void cancel() {
        int[] grantResults = new int[permissions.length];
        for (int i = 0; i < grantResults.length; i++) {
            grantResults[i] = PackageManager.PERMISSION_DENIED;
        }
        if (activity instanceof ActivityCompat.OnRequestPermissionsResultCallback) {
            ((ActivityCompat.OnRequestPermissionsResultCallback) activity)
                    .onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
