/*
 * Robolectric tests of the splash screen's start button and where it leads. The button gets its
 * click listener only once five seconds of looper time have passed. A tap with media permissions
 * creates three folders under the external "PInstaSave" directory and opens Help, or Home once the
 * "isHelpshowp" preference is true. When permissions are denied, a warning dialog leads to a toast
 * and a permission request, and the splash stays open.
 */
package ph.talrolor.instasave;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Before
    public void setUp() {
        // Permissions are not granted here, so the denial test starts without them and the other
        // tests grant them explicitly.
        TestSupport.freshApp(false);
    }

    private SplashActivity launch() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    @Test
    public void tapAfterFiveSecondsWithPermissionsMakesFoldersAndOpensHelp() {
        shadowOf(TestSupport.app()).grantPermissions(TestSupport.MEDIA_PERMISSIONS);
        SplashActivity splash = launch();
        // Advancing the looper clock by five seconds lets the delayed step that attaches the
        // button's listener run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        splash.findViewById(R.id.circularButton1).performClick();

        File root = new File(Environment.getExternalStorageDirectory(), "PInstaSave");
        for (String folder : new String[]{"9Grid Albums", "PInsta Image", "PInsta Video"}) {
            assertTrue(folder, new File(root, folder).isDirectory());
        }
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), next.getComponent().getClassName());
        // The splash finishes after handing over to the next screen.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void afterHelpWasSeenTheTapOpensHome() {
        shadowOf(TestSupport.app()).grantPermissions(TestSupport.MEDIA_PERMISSIONS);
        PreferenceManager.getDefaultSharedPreferences(TestSupport.app()).edit().putBoolean("isHelpshowp", true).commit();
        SplashActivity splash = launch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        splash.findViewById(R.id.circularButton1).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tapsBeforeFiveSecondsAreIgnored() {
        shadowOf(TestSupport.app()).grantPermissions(TestSupport.MEDIA_PERMISSIONS);
        // Animation frames wait for the clock, so the clock moves only as the test says.
        ShadowChoreographer.setPaused(true);
        SplashActivity splash = launch();
        // 4900 ms is 100 ms short of five seconds, so the listener is not attached yet and the
        // click below starts nothing. The next 100 ms reaches 5000 ms and attaches it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        View button = splash.findViewById(R.id.circularButton1);
        assertFalse(button.hasOnClickListeners());
        button.performClick();
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(button.hasOnClickListeners());
    }

    @Test
    public void deniedPermissionsShowTheToastAndStay() {
        SplashActivity splash = launch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        splash.findViewById(R.id.circularButton1).performClick();
        // Idling runs the permission request that the tap posted, so the shadow has recorded it.
        shadowOf(Looper.getMainLooper()).idle();

        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertNotNull(request);
        // Every requested permission is answered as denied.
        int[] denied = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        // The warning dialog's positive button is what leads to the toast and the new permission
        // request.
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(splash.permissionMessage, ShadowToast.getTextOfLatestToast());
        assertEquals(request.requestedPermissions.length, 3);
        // Exactly one activity is started, carrying the system permission-request action, and the
        // splash itself does not finish.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(splash).getNextStartedActivity().getAction());
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());
    }
}
