/*
 * Stand-in for the EasyPermissions library, which is not served in a version for the support
 * library: the members the app calls, over the support library's permission calls.
 */
package pub.devrel.easypermissions;

import android.app.Activity;

/**
 * A request for permissions: the activity asking, its request code, the permissions and the
 * rationale shown first when the user has turned the request down before.
 */
public final class PermissionRequest {
    final Activity activity;
    final int requestCode;
    final String[] perms;
    final String rationale;

    private PermissionRequest(Activity activity, int requestCode, String[] perms, String rationale) {
        this.activity = activity;
        this.requestCode = requestCode;
        this.perms = perms;
        this.rationale = rationale;
    }

    public static final class Builder {
        private final Activity activity;
        private final int requestCode;
        private final String[] perms;
        private String rationale;

        public Builder(Activity activity, int requestCode, String... perms) {
            this.activity = activity;
            this.requestCode = requestCode;
            this.perms = perms;
        }

        public Builder setRationale(String rationale) {
            this.rationale = rationale;
            return this;
        }

        public PermissionRequest build() {
            return new PermissionRequest(activity, requestCode, perms, rationale);
        }
    }
}
