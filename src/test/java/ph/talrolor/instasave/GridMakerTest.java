/*
 * Drives the grid maker screen under Robolectric with native graphics. Each test starts from a
 * fresh app and passes a 90×60 white PNG, stored in the media store, to CreateGridActivity as the
 * "uri" extra. Tests click pattern thumbnails, colour swatches, the sticker and text controls and
 * the create button. They then check cell backgrounds, layout parameters, started intents and the
 * tiles written to the media store. The save test swaps the AsyncTask executor for a list so it
 * can run queued tasks in a chosen order around opening the share screen, and AddTextActivity is
 * also tested on its own for the result it returns.
 */
package ph.talrolor.instasave;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import ph.talrolor.instasave.grid.AddTextActivity;
import ph.talrolor.instasave.grid.CreateGridActivity;
import ph.talrolor.instasave.grid.GridShareActivity;
import ph.talrolor.instasave.util.MediaFileUtil;
import sticker.StickerView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GridMakerTest {
    /**
     * Rebuilt by setUp before every test, so no grid state carries from one test into the next.
     */
    CreateGridActivity grid;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshApp(true);
        // A plain white photo gives every tile the same background, so a tile whose centre pixel
        // differs from tile 1 can only differ because of the pattern fill.
        Bitmap photo = Bitmap.createBitmap(90, 60, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.WHITE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = TestSupport.addMedia(MediaFileUtil.imageDir, "photo.png", "image/png", png.toByteArray());
        // setup() drives the activity through create, start and resume, so its views exist and can
        // be clicked straight away.
        grid = Robolectric.buildActivity(CreateGridActivity.class, new Intent().putExtra("uri", uri.toString())).setup().get();
    }

    /**
     * Clicks create, types the name into the dialog's album field and confirms, then calls
     * idleUntil with a condition that is already met; the dialog is returned for callers that need
     * it.
     */
    private AlertDialog nameAlbum(String name) {
        grid.findViewById(R.id.create).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.album)).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idleUntil(() -> true);
        return dialog;
    }

    /**
     * A view with no background counts as transparent; any other background is cast to
     * ColorDrawable, so a different drawable type would throw here.
     */
    private static int color(View cell) {
        return cell.getBackground() == null ? Color.TRANSPARENT : ((ColorDrawable) cell.getBackground()).getColor();
    }

    @Test
    public void twoRowPatternSavesSixTilesInRowMajorOrderAndTheShareScreenListsThemAll() throws Exception {
        grid.findViewById(R.id.img_ptn_5).performClick();
        // The tile size below comes from the container's laid-out size, so the test waits until it
        // has a nonzero height.
        TestSupport.idleUntil(() -> grid.findViewById(R.id.rel_size_view).getHeight() > 0);
        View container = grid.findViewById(R.id.rel_size_view);
        // Pattern 5 is three columns by two rows, so each tile is a third of the width and half
        // the height; a 1080×720 container gives 360×360 tiles, and integer division drops any
        // remainder.
        int tileWidth = container.getWidth() / 3, tileHeight = container.getHeight() / 2;
        // AsyncTasks wait in this queue and run one by one in order, as on AsyncTask's serial executor.
        List<Runnable> queued = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(queued::add);
        nameAlbum("a");
        // Only the first queued task runs before the share screen is built; the rest stay pending
        // until after it exists.
        queued.remove(0).run();
        shadowOf(Looper.getMainLooper()).idle();

        // The share screen opens while the tiles are still queued, and lists the whole album.
        Intent share = shadowOf(grid).getNextStartedActivity();
        assertEquals(GridShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("a", share.getStringExtra("albumname"));
        // Building GridShareActivity before draining the queue checks that its list ends up
        // counting all six tiles, not only those finished when it opened.
        RecyclerView shared = Robolectric.buildActivity(GridShareActivity.class, share).setup().get().findViewById(R.id.rv_grid);
        while (!queued.isEmpty()) queued.remove(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(6, shared.getAdapter().getItemCount());

        List<Bitmap> tiles = new ArrayList<>();
        // Reads back the album's bucket sorted by display name; the checks below rely on that
        // order matching row-major tile order.
        try (Cursor cursor = grid.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                "bucket_display_name = ?", new String[]{"a"}, "_display_name")) {
            while (cursor.moveToNext()) {
                tiles.add(BitmapFactory.decodeFile(cursor.getString(cursor.getColumnIndexOrThrow("_data"))));
            }
        }
        assertEquals(6, tiles.size());
        for (Bitmap tile : tiles) {
            assertEquals(tileWidth, tile.getWidth());
            assertEquals(tileHeight, tile.getHeight());
        }
        // Pattern 5 fills the middle column: tiles 2 and 5 in row-major order.
        int plain = tiles.get(0).getPixel(tileWidth / 2, tileHeight / 2);
        for (int i = 0; i < 6; i++) {
            // Row-major index is row*3 + column, so the middle column is index 1 in row 0 and
            // index 4 in row 1.
            boolean filled = i == 1 || i == 4;
            assertEquals("tile " + (i + 1), filled, tiles.get(i).getPixel(tileWidth / 2, tileHeight / 2) != plain);
        }
    }

    @Test
    public void emptyAlbumNameOnlyShowsTheToast() {
        // An empty name must stop at the toast, with no activity started.
        nameAlbum("");
        assertEquals("Enter Your Album Name!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(grid).getNextStartedActivity());
    }

    @Test
    public void patternsFillTheirCellsAndAPresetColourRepaintsThem() {
        grid.findViewById(R.id.img_ptn_6).performClick();
        // Pattern 6 uses the 3×3 layout and hides the 3×1 one.
        assertEquals(View.VISIBLE, grid.findViewById(R.id.relfor3x3).getVisibility());
        assertEquals(View.GONE, grid.findViewById(R.id.relfor3x1).getVisibility());
        int fill = grid.getResources().getColor(R.color.dd);
        int[] cells = {R.id.imgcon_three1, R.id.imgcon_three2, R.id.imgcon_three3, R.id.imgcon_three4, R.id.imgcon_three5,
                R.id.imgcon_three6, R.id.imgcon_three7, R.id.imgcon_three8, R.id.imgcon_three9};
        // Pattern 6 is a checkerboard: cells 1, 3, 5, 7 and 9 take R.color.dd and the even cells
        // keep no background.
        boolean[] filled = {true, false, true, false, true, false, true, false, true};
        for (int i = 0; i < 9; i++) {
            assertEquals("cell " + (i + 1), filled[i] ? fill : Color.TRANSPARENT, color(grid.findViewById(cells[i])));
        }

        // Swatch 5 repaints cell 1, a filled cell, with its preset colour and moves the selection
        // marker from swatch 1 to swatch 5.
        grid.findViewById(R.id.rel_setcolor5).performClick();
        assertEquals(Color.parseColor("#78EA281E"), color(grid.findViewById(R.id.imgcon_three1)));
        assertEquals(View.VISIBLE, grid.findViewById(R.id.imgcon_colorselect5).getVisibility());
        assertEquals(View.GONE, grid.findViewById(R.id.imgcon_colorselect1).getVisibility());

        grid.findViewById(R.id.img_ptn_1).performClick();
        assertEquals(View.VISIBLE, grid.findViewById(R.id.relfor3x1).getVisibility());
        // Pattern 1 is one row of three square cells, so the container height is a third of the
        // screen width; a 1080 px wide screen gives 360.
        assertEquals(grid.getResources().getDisplayMetrics().widthPixels / 3, ((RelativeLayout.LayoutParams) grid.findViewById(R.id.rel_size_view).getLayoutParams()).height);
    }

    /**
     * Only StickerView children placed directly in the grid container are collected, in child
     * order, so index 0 is the one added first.
     */
    private List<StickerView> stickers() {
        List<StickerView> found = new ArrayList<>();
        RelativeLayout container = grid.findViewById(R.id.rel_size_view);
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof StickerView) found.add((StickerView) container.getChildAt(i));
        }
        return found;
    }

    @Test
    public void listStickerAndTextStickerComeOverTheGridOneInEditAtATime() {
        grid.findViewById(R.id.imgcon_sticker).performClick();
        RecyclerView list = grid.findViewById(R.id.recycler);
        // The sticker list binds its items after layout, so the test waits for position 0 before
        // clicking its frame.
        TestSupport.idleUntil(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.framelayout).performClick();
        TestSupport.idleUntil(() -> stickers().size() == 1);

        grid.findViewById(R.id.imgcon_txt).performClick();
        Intent addText = shadowOf(grid).getNextStartedActivity();
        assertEquals(AddTextActivity.class.getName(), addText.getComponent().getClassName());
        // Hands back the result AddTextActivity would return, with a font path inside the app's
        // assets.
        shadowOf(grid).receiveResult(addText, Activity.RESULT_OK, new Intent()
                .putExtra("text", "Hello").putExtra("color", Color.RED).putExtra("font", "fonts/DejaVuSans.ttf"));

        List<StickerView> stickers = stickers();
        assertEquals(2, stickers.size());
        // Adding the text sticker leaves only the newest sticker in edit mode.
        assertFalse(stickers.get(0).isInEdit());
        assertTrue(stickers.get(1).isInEdit());
        // A width over 30 px shows that the text was rendered into the sticker's bitmap.
        assertTrue(stickers.get(1).getBitmap().getWidth() > 30);
    }

    @Test
    public void addTextReturnsTheTextColourAndChosenFont() throws Exception {
        // Built with no caller, so only its own result code and extras are checked.
        AddTextActivity addText = Robolectric.buildActivity(AddTextActivity.class).setup().get();
        ((EditText) addText.findViewById(R.id.txtInput)).setText("Hi");
        RecyclerView fonts = addText.findViewById(R.id.rvFonts);
        TestSupport.idleUntil(() -> fonts.findViewHolderForAdapterPosition(1) != null);
        // Picking position 1 rather than 0 shows that the returned font follows the user's choice.
        fonts.findViewHolderForAdapterPosition(1).itemView.performClick();
        addText.findViewById(R.id.btnTextDone).performClick();

        Intent result = shadowOf(addText).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(addText).getResultCode());
        assertEquals("Hi", result.getStringExtra("text"));
        // The font extra is the assets path of the second name listed under fonts, matching
        // adapter position 1.
        assertEquals("fonts/" + addText.getAssets().list("fonts")[1], result.getStringExtra("font"));
        assertTrue(result.hasExtra("color"));
    }
}
