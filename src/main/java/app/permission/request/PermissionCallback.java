package app.permission.request;

import java.util.List;

/**
 * Receives the result of a runtime permission request, split by
 * PermissionHelper.onRequestPermissionsResult into the granted and the denied permissions.
 */
public interface PermissionCallback {

    void onGranted(int requestCode, List<String> grantPermissions);

    void onDenied(int requestCode, List<String> deniedPermissions);
}
