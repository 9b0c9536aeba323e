package app.permission.request;

/**
 * A permission request held back while its rationale is shown: resume() asks the system,
 * cancel() reports every permission of the request as denied.
 */
public class RationaleRequest {

    private final PermissionRequest request;

    RationaleRequest(PermissionRequest request) {
        this.request = request;
    }

    public void resume() {
        request.request();
    }

    public void cancel() {
        request.cancel();
    }
}
