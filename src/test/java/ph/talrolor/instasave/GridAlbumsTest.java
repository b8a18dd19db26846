/*
 * Tests of the grid album screens, each run on a fresh app. saveAlbum writes empty tiles through
 * the media store into folders under the album root, so the list, delete and share screens all
 * read the same rows and folders. The list screen is checked for order, deletion and opening an
 * album by name, and the picker result for reaching the grid maker. The share screen is checked
 * for tile numbering, what a tap sends, the overlay colours it leaves, and the fallback when the
 * target app is missing.
 */
package ph.talrolor.instasave;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.gallery.MediaUtils;
import ph.talrolor.instasave.grid.CreateGridActivity;
import ph.talrolor.instasave.grid.GridCreationActivity;
import ph.talrolor.instasave.grid.GridShareActivity;
import ph.talrolor.instasave.util.MediaFileUtil;

@RunWith(RobolectricTestRunner.class)
public class GridAlbumsTest {
    @Before
    public void setUp() {
        TestSupport.freshApp(true);
    }

    /** Saves an album's tiles as the grid maker does: through the media store, into 9Grid Albums/<name>. */
    private static void saveAlbum(String name, int tiles) throws Exception {
        File folder = new File(MediaFileUtil.storageDir, name);
        for (int i = 1; i <= tiles; i++) {
            File tile = new File(folder, "9Grid_" + i + ".jpg");
            // The row must exist before getContentUri looks it up by path; opening and closing an
            // output stream on it writes an empty tile through the provider.
            MediaUtils.addToMediaStore(TestSupport.app(), tile, "image/*", folder.getAbsolutePath());
            TestSupport.app().getContentResolver().openOutputStream(MediaFileUtil.getContentUri(TestSupport.app(), tile)).close();
        }
    }

    private static int rows(String bucket) {
        // Counts image rows whose folder name is the album's; deletion is checked in the store
        // this way.
        try (Cursor cursor = TestSupport.app().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                "bucket_display_name = ?", new String[]{bucket}, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void savedAlbumsAreListedAndDeleteRemovesOneEverywhere() throws Exception {
        saveAlbum("beach", 3);
        saveAlbum("city", 6);
        GridCreationActivity albums = Robolectric.buildActivity(GridCreationActivity.class).setup().get();
        RecyclerView list = albums.findViewById(R.id.rv_albums);
        // Waits until position 1 is bound, so both albums are laid out before counting.
        TestSupport.idleUntil(() -> list.findViewHolderForAdapterPosition(1) != null);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("beach", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.al_name)).getText());

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.al_delete).performClick();
        TestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 1);
        // Deleting beach removes its folder and all 3 of its rows, while city's 6 rows stay.
        assertFalse(new File(MediaFileUtil.storageDir, "beach").exists());
        assertEquals(0, rows("beach"));
        assertEquals(6, rows("city"));

        // Holders are rebound after the removal, so the test waits again before reaching position
        // 0.
        TestSupport.idleUntil(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.card_view).performClick();
        Intent open = shadowOf(albums).getNextStartedActivity();
        assertEquals(GridShareActivity.class.getName(), open.getComponent().getClassName());
        // city has moved to position 0, and its name travels as the albumname extra.
        assertEquals("city", open.getStringExtra("albumname"));
    }

    @Test
    public void pickedPhotoOpensTheGridMaker() {
        GridCreationActivity albums = Robolectric.buildActivity(GridCreationActivity.class).setup().get();
        albums.findViewById(R.id.btnNewGrid).performClick();
        Intent pick = shadowOf(albums).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Feeds the picker's result back; the URI must reach the grid maker unchanged as a string
        // extra.
        shadowOf(albums).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent grid = shadowOf(albums).getNextStartedActivity();
        assertEquals(CreateGridActivity.class.getName(), grid.getComponent().getClassName());
        assertEquals("content://media/external/images/media/7", grid.getStringExtra("uri"));
    }

    private GridShareActivity share(String album) {
        return Robolectric.buildActivity(GridShareActivity.class, new Intent().putExtra("albumname", album)).setup().get();
    }

    private static int overlay(RecyclerView grid, int position) {
        return ((ColorDrawable) grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.lay_trans).getBackground()).getColor();
    }

    @Test
    public void tilesAreNumberedSoTheLastPostsFirstAndATapSendsThatTileToInstagram() throws Exception {
        saveAlbum("city", 6);
        // An activity with a launcher filter under that package makes the package manager report
        // the app as installed.
        shadowOf(TestSupport.app().getPackageManager()).addActivityIfNotPresent(new ComponentName("com.instagram.android", "com.instagram.Main"));
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(TestSupport.app().getPackageManager()).addIntentFilterForActivity(new ComponentName("com.instagram.android", "com.instagram.Main"), launcher);
        GridShareActivity share = share("city");
        RecyclerView grid = share.findViewById(R.id.rv_grid);
        TestSupport.idleUntil(() -> grid.findViewHolderForAdapterPosition(5) != null);
        for (int i = 0; i < 6; i++) {
            // Labels count down: with 6 tiles, position 0 reads 6 and position 5 reads 1.
            assertEquals(String.valueOf(6 - i), ((TextView) grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.txtNumber)).getText());
        }

        // Position 2 is labelled 4 but must send 9Grid_3.jpg, so files follow adapter order while
        // labels run backwards.
        grid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.cell).performClick();
        Intent sent = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.instagram.android", sent.getPackage());
        // The stream must equal the tile's row URI as getContentUri finds it by path.
        assertEquals(MediaFileUtil.getContentUri(share, new File(MediaFileUtil.storageDir, "city/9Grid_3.jpg")), sent.getParcelableExtra(Intent.EXTRA_STREAM));

        // The tap rebinds the grid, so the test waits for the last cell again.
        TestSupport.idleUntil(() -> grid.findViewHolderForAdapterPosition(5) != null);
        int normal = share.getResources().getColor(R.color.normal), selected = share.getResources().getColor(R.color.selected);
        // After a tap on position 2, the cells before it stay normal, the tapped one takes
        // selectgrid, and every later one takes selected.
        int[] expected = {normal, normal, share.getResources().getColor(R.color.selectgrid), selected, selected, selected};
        for (int i = 0; i < 6; i++) assertEquals("cell " + i, expected[i], overlay(grid, i));
    }

    @Test
    public void withoutInstagramATapShowsTheToastAndItsStorePage() throws Exception {
        // No target app is registered here, so a tap has nothing to send to.
        saveAlbum("city", 3);
        GridShareActivity share = share("city");
        RecyclerView grid = share.findViewById(R.id.rv_grid);
        TestSupport.idleUntil(() -> grid.findViewHolderForAdapterPosition(0) != null);
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cell).performClick();
        assertEquals("You need to install Instagram App First!", ShadowToast.getTextOfLatestToast());
        // Besides the toast, the tap opens the target app's store page.
        assertEquals("market://details?id=com.instagram.android", shadowOf(share).getNextStartedActivity().getDataString());
    }
}
