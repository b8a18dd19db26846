/*
 * The two outcomes a permission request reports; a denial carries the names not granted.
 */
package ph.talrolor.instasave.permissions;

import android.content.Context;

import java.util.ArrayList;

public interface PermissionListener {
    void onPermissionGranted();

    void onPermissionDenied(Context context, ArrayList<String> deniedPermissions);
}
