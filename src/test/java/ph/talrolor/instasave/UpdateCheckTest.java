/*
 * Robolectric tests of the update check that the home screen runs after the network comes up,
 * against a local StubServer that serves files from a temporary folder. serve writes
 * updates.properties with keys prefixed by the package name, optionally writes config.properties
 * with "quick_bl=1", and sets the "instasave.api" system property to the server's URL.
 * networkComesUp opens Home, broadcasts a connectivity change and waits until AppData.quickBlock
 * is fetched. A server version of 59 or 60 shows the update dialog and 58 shows none. Without the
 * config file, quickBlock stays pending and no update check happens.
 */
package ph.talrolor.instasave;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import ph.talrolor.instasave.util.AppData;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    StubServer server;

    @Before
    public void setUp() {
        TestSupport.freshApp(true);
        PreferenceManager.getDefaultSharedPreferences(TestSupport.app()).edit().putBoolean("isFirstt", false).commit();
    }

    @After
    public void tearDown() {
        // Every test calls serve before anything else, so server is set by the time this runs.
        server.stop();
    }

    private void serve(int versionCode, int force, boolean withConfig) throws Exception {
        String pkg = TestSupport.app().getPackageName();
        // With versionCode 59 this writes "<package>.versionCode=59" and the message "Version 59
        // is out", the text the dialog test expects.
        Files.writeString(new File(data.getRoot(), "updates.properties").toPath(),
                pkg + ".versionCode=" + versionCode + "\n" + pkg + ".updateMessage=Version " + versionCode + " is out\n"
                        + pkg + ".forceUpdate=" + force + "\n" + pkg + ".appname=Quick Save\n");
        // Without this file there is nothing for the quick-block fetch to read, so
        // AppData.quickBlock stays null.
        if (withConfig) Files.writeString(new File(data.getRoot(), "config.properties").toPath(), "quick_bl=1\n");
        server = new StubServer(data.getRoot());
        // The server URL is set as a system property before Home is built, so the fetches started
        // by the broadcast use it.
        System.setProperty("instasave.api", server.url());
    }

    /** Home opens, the network comes up, and the second after it passes. */
    private HomeActivity networkComesUp(boolean fetchSucceeds) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TestSupport.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // When the fetch is meant to fail there is nothing to wait for, so a condition that is
        // already true makes idleUntil run the looper once and return.
        if (fetchSucceeds) TestSupport.idleUntil(() -> AppData.quickBlock != null);
        else TestSupport.idleUntil(() -> true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return home;
    }

    @Test
    public void newerVersionShowsTheUpdateDialogWithTheServersMessage() throws Exception {
        serve(59, 0, true);
        networkComesUp(true);
        TestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Version 59 is out", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        // A non-forced update keeps both the later and no buttons visible.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.d_later).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.d_no).getVisibility());
        assertEquals("Update Now!", ((TextView) dialog.findViewById(R.id.d_update)).getText().toString());
    }

    @Test
    public void forcedUpdateLeavesOnlyTheUpdateButton() throws Exception {
        serve(60, 1, true);
        networkComesUp(true);
        TestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A forceUpdate of 1 hides both the later and no buttons, leaving update as the only
        // choice.
        assertEquals(View.GONE, dialog.findViewById(R.id.d_later).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.d_no).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.d_update).getVisibility());
    }

    @Test
    public void versionFiftyEightShowsNothing() throws Exception {
        serve(58, 0, true);
        networkComesUp(true);
        // Waiting for updateChecked shows that the check really ran. The missing dialog is then a
        // result, not just something that has not happened yet.
        TestSupport.idleUntil(() -> ExApplication.updateChecked);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void withoutQuickBlockNoUpdateIsAskedFor() throws Exception {
        serve(59, 0, false);
        networkComesUp(false);
        // Half a second of real time gives the failing fetch time to finish, so the assertions do
        // not race it.
        Thread.sleep(500);
        TestSupport.idleUntil(() -> true);
        assertTrue(AppData.quickBlockPending);
        assertFalse(ExApplication.updateChecked);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void savedTokenWithTheUpdateKeySendsTheUserId() throws Exception {
        serve(58, 0, true);
        ExApplication.saveTokenId("token-1");
        ExApplication.setUpdateKey(true);
        networkComesUp(true);
        // With a saved token and the update key set, the server must record an inserted id. It
        // starts with the token followed by a space and contains " : API 35".
        TestSupport.idleUntil(() -> !server.insertedIds.isEmpty());
        assertTrue(server.insertedIds.get(0), server.insertedIds.get(0).startsWith("token-1 "));
        assertTrue(server.insertedIds.get(0), server.insertedIds.get(0).contains(" : API 35"));
        // Reading with a default of true means a missing key cannot pass: the flag must actually
        // be stored as false after the id is sent.
        TestSupport.idleUntil(() -> !PreferenceManager.getDefaultSharedPreferences(TestSupport.app()).getBoolean("isUpdateKey", true));
    }
}
