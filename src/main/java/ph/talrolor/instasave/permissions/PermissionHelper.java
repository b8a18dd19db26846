/*
 * Asks only for the permissions not yet granted, and reports success at once when none are
 * missing. Otherwise a RequestFragment carries the missing names, rationale, titles and listener.
 * Adding it to the activity triggers the system request from onAttach. The result callback removes
 * the fragment and then reports. The activity must be a FragmentActivity for the fragment to be
 * added.
 */
package ph.talrolor.instasave.permissions;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

/**
 * Asks for runtime permissions and tells the listener the outcome. When some are missing, a
 * headless fragment asks for them (after the rationale under the info title, when the user denied
 * them before); when the user denies any, a dialog with the warning title and the rationale comes
 * first, then the listener hears of the denial.
 */
public class PermissionHelper {
    /**
     * Tag of the headless fragment in the fragment manager.
     */
    private static final String TAG = "permission-request";

    public static void requestPermissions(Activity activity, String[] permissions, String rationale,
                                          PermissionDialogBuilder dialog, PermissionListener listener) {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            listener.onPermissionGranted();
            return;
        }
        // The fragment gets its inputs through fields before it is added, since onAttach reads
        // them.
        RequestFragment fragment = new RequestFragment();
        fragment.permissions = missing.toArray(new String[0]);
        fragment.rationale = rationale;
        fragment.dialog = dialog;
        fragment.listener = listener;
        for (String permission : missing) {
            // One permission that needs a rationale is enough to show the dialog once for the
            // whole set.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                // Asked before and denied: the rationale under the info title comes first.
                new AlertDialog.Builder(activity)
                        .setTitle(dialog.infoTitle)
                        .setMessage(rationale)
                        .setPositiveButton(android.R.string.ok, (d, which) -> fragment.attachTo(activity))
                        .setNegativeButton(android.R.string.cancel, (d, which) -> listener.onPermissionDenied(activity, missing))
                        .show();
                // The request waits on the dialog: OK adds the fragment, and Cancel reports every
                // missing permission as denied without asking the system.
                return;
            }
        }
        fragment.attachTo(activity);
    }

    public static class RequestFragment extends Fragment {
        String[] permissions;
        String rationale;
        PermissionDialogBuilder dialog;
        PermissionListener listener;

        /**
         * Adds the fragment synchronously, so onAttach and the system request run before this
         * returns; the cast fails for an activity that isn't a FragmentActivity.
         */
        void attachTo(Activity activity) {
            ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction().add(this, TAG).commitNowAllowingStateLoss();
        }

        @Override
        public void onAttach(@NonNull android.content.Context context) {
            super.onAttach(context);
            // A fragment recreated by the system has no fields set, so it asks for nothing. 41 is
            // its request code, which the result callback doesn't check.
            if (permissions != null) requestPermissions(permissions, 41);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] names, @NonNull int[] results) {
            ArrayList<String> denied = new ArrayList<>();
            // results line up with names by index; only the entries not granted are collected.
            for (int i = 0; i < names.length; i++) {
                if (results[i] != PackageManager.PERMISSION_GRANTED) denied.add(names[i]);
            }
            // Read before removal, since a removed fragment no longer has its activity.
            Activity activity = getActivity();
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            // A recreated fragment, or one whose activity is gone, reports nothing.
            if (activity == null || listener == null) return;
            if (denied.isEmpty()) {
                listener.onPermissionGranted();
            } else {
                // This dialog can't be cancelled, so OK is the way out, and it reports only the
                // names that were denied.
                new AlertDialog.Builder(activity)
                        .setTitle(dialog.warningTitle)
                        .setMessage(rationale)
                        .setPositiveButton(android.R.string.ok, (d, which) -> listener.onPermissionDenied(activity, denied))
                        .setCancelable(false)
                        .show();
            }
        }
    }

    /**
     * Holds the two dialog titles: infoTitle heads the rationale shown before asking, and
     * warningTitle the one shown after a denial.
     */
    public static class PermissionDialogBuilder {
        String infoTitle;
        String warningTitle;

        public PermissionDialogBuilder setInfoTitle(String infoTitle) {
            this.infoTitle = infoTitle;
            return this;
        }

        public PermissionDialogBuilder setWarningTitle(String warningTitle) {
            this.warningTitle = warningTitle;
            return this;
        }
    }
}
