/*
 * A single test that boots the app as a device would and reports what appears, with no assertions.
 * Both system properties point the app's network reads at the stub server before any activity
 * exists. The launcher class comes from the package manager rather than being named in the test,
 * so the manifest decides what starts. The stubs are shut down only after the screen is captured.
 */
package ph.talrolor.instasave;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubs.MediaStoreProvider;
import stubs.StubServer;

/**
 * The app's start in Robolectric, its host here (README: "Start the app"): the stub server and the
 * media store come up, Robolectric creates the Application from the manifest, and the launcher
 * activity starts as Android starts it. The screen's texts are printed and a PNG of it saved to
 * target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        StubServer server = new StubServer(new File("stubs/data"));
        System.setProperty("instasave.api", server.url());
        // The trailing slash is removed because the post fetcher appends a path that already
        // starts with one.
        System.setProperty("instasave.posts", server.url().replaceAll("/$", ""));
        // Registered under the media authority, so the app's media store queries reach this stub.
        MediaStoreProvider store = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        TestSupport.startProviders();

        Intent launch = TestSupport.app().getPackageManager().getLaunchIntentForPackage(TestSupport.app().getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Runs five seconds of virtual main-thread time, so posted and delayed work finishes
        // before the screen is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        View root = activity.getWindow().getDecorView();
        System.out.println("Started " + launcher.getSimpleName() + "; the screen shows:");
        printTexts(root);
        // Drawn at the size the decor view got from layout, so the PNG matches the laid-out
        // screen.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
        store.shutdown();
        server.stop();
    }

    private static void printTexts(View view) {
        // A hidden view skips its whole subtree, so only texts a user could see are printed,
        // depth-first in child order.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
