package app.permission.request;

/**
 * Called by PermissionRequest.send() instead of asking the system when a permission needs
 * an explanation first. The implementation shows it and then resumes or cancels the request.
 */
public interface RationaleCallback {

    void onShowRationale(int requestCode, RationaleRequest request);
}
