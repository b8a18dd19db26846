/*
 * Shows the photo passed in the "uri" extra next to a grid three cells wide and one, two or three
 * rows high, lets the user tint chosen cells, add text and sticker overlays, and saves the grid as
 * separate JPEG tiles into a new album. Pattern and colour taps both end in selectPattern, which
 * sets rows, cols and the container height and then paints every cell of the visible layout either
 * transparent or with the current color. Text from AddTextActivity and stickers from the assets
 * folder both pass through the shared MediaUtils.previewBitmap into addStickerView, which stacks a
 * StickerView over the grid container. Saving runs from the create button through the album
 * dialog, createAlbum and SaveGridTask into gridSave, which captures the container, cuts it into
 * rows by cols pieces and writes each piece from its own background task before GridShareActivity
 * is opened.
 */
package ph.talrolor.instasave.grid;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.OpacityBar;
import com.larswerkman.holocolorpicker.SVBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import ph.talrolor.instasave.R;
import ph.talrolor.instasave.customview.MobEditView;
import ph.talrolor.instasave.util.MediaFileUtil;

import app.gallery.FilterAdapter;
import app.gallery.MediaUtils;

import sticker.StickerView;

import com.google.android.gms.ads.AdRequest;

/**
 * Serves as the OnClickListener for the create button, the four tab buttons and the two
 * colour-dialog buttons wired in bindViews; swatch rows and pattern thumbnails use the two
 * listener fields further down instead, and every path through onClick ends with
 * photoView.refreshZoom().
 */
public class CreateGridActivity extends Activity implements View.OnClickListener {


    /**
     * View references filled in by bindViews: the colorRow fields are the tappable swatch rows,
     * the colorSelectIcon fields the check marks shown on the chosen row, and the grid cell fields
     * the cells of the three grid layouts whose backgrounds the applyPattern methods repaint.
     */
    private RelativeLayout colorRow10;
    private RelativeLayout colorRow8;
    private RelativeLayout colorRow9;
    private ImageView colorSelectIcon1;
    private ImageView colorSelectIcon10;
    private ImageView colorSelectIcon2;
    private ImageView colorSelectIcon3;
    private ImageView colorSelectIcon4;
    private ImageView colorSelectIcon5;
    private ImageView colorSelectIcon6;
    private ImageView colorSelectIcon7;
    private ImageView colorSelectIcon8;
    private ImageView colorSelectIcon9;
    private RelativeLayout colorRow1;
    private RelativeLayout colorRow11;
    private RelativeLayout colorRow2;
    private RelativeLayout colorRow3;
    private RelativeLayout colorRow4;
    private RelativeLayout colorRow5;
    private RelativeLayout colorRow6;
    private RelativeLayout colorRow7;
    private ImageView colorSelectIcon11;
    private ImageView colorSwatch1;
    private ImageView colorSwatch10;
    private ImageView colorSwatch2;
    private ImageView colorSwatch3;
    private ImageView colorSwatch4;
    private ImageView colorSwatch5;
    private ImageView colorSwatch6;
    private ImageView colorSwatch7;
    private ImageView colorSwatch8;
    private ImageView colorSwatch9;
    private ImageView createButton;
    private ImageView frameButton;
    private ImageView grid3x1Cell1;
    private ImageView grid3x1Cell2;
    private ImageView grid3x1Cell3;
    private ImageView grid3x2Cell1;
    private ImageView grid3x2Cell2;
    private ImageView grid3x2Cell3;
    private ImageView grid3x2Cell4;
    private ImageView grid3x2Cell5;
    private ImageView grid3x2Cell6;
    private ImageView grid3x3Cell1;
    private ImageView grid3x3Cell2;
    private ImageView grid3x3Cell3;
    private ImageView grid3x3Cell4;
    private ImageView grid3x3Cell5;
    private ImageView grid3x3Cell6;
    private ImageView grid3x3Cell7;
    private ImageView grid3x3Cell8;
    private ImageView grid3x3Cell9;
    /**
     * Pattern thumbnails; those numbered 10 to 16 are declared further down, and each thumbnail's
     * id is mapped to its pattern number in patternClickListener.
     */
    private ImageView patternIcon1;
    private ImageView patternIcon17;
    private ImageView patternIcon18;
    private ImageView patternIcon19;
    private ImageView patternIcon2;
    private ImageView patternIcon20;
    private ImageView patternIcon21;
    private ImageView patternIcon22;
    private ImageView patternIcon23;
    private ImageView patternIcon24;
    private ImageView patternIcon25;
    private ImageView patternIcon26;
    private ImageView patternIcon27;
    private ImageView patternIcon28;
    private ImageView patternIcon29;
    private ImageView patternIcon3;
    private ImageView patternIcon30;
    private ImageView patternIcon31;
    private ImageView patternIcon32;
    private ImageView patternIcon33;
    private ImageView patternIcon4;
    private ImageView patternIcon5;
    private ImageView patternIcon6;
    private ImageView patternIcon7;
    private ImageView patternIcon8;
    private ImageView patternIcon9;
    private RelativeLayout colorDialogLayout;
    private AppCompatButton chooseColorButton;
    private AppCompatButton closeDialogButton;

    private RecyclerView recyclerView;
    private LinearLayout stickerButtonBar, textButtonBar, colorButtonBar, imagesButtonBar;
    private ImageView stickerButton, textButton, colorButton;
    /**
     * Display size read once in onCreate; screenWidth alone sizes the grid container, one third of
     * it per row, so the cells come out square on a portrait screen.
     */
    int screenWidth = 0, screenHeight = 0;
    private HorizontalScrollView stickerScroll;
    /**
     * The one StickerView in edit mode, or null until the first sticker is added; touches on the
     * grid or the photo and the create button switch its edit mode off.
     */
    private StickerView activeSticker;
    private LinearLayout bottomBar;
    private RelativeLayout dividerThreeLayout, dividerTwoLayout, verticalDividerLayout, sizeMakerLayout;
    private RelativeLayout gridContainer, colorPickLayout, grid3x3Layout, grid3x2Layout, grid3x1Layout, recycleLayout;
    private ImageView colorPickerIcon;
    /**
     * Check mark of the chosen swatch; hideAndShow hides it before showing the new one, so
     * onCreate sets it to the first swatch's icon and it must never be null afterwards.
     */
    ImageView selectedColorView;
    /**
     * Thumbnail that currently carries the highlight background; highlightPattern clears it before
     * highlighting the new one, so onCreate sets it to patternIcon1 before any tap can arrive.
     */
    ImageView selectedPattern;
    private ImageView patternIcon14, patternIcon15, patternIcon16, patternIcon10, patternIcon11, patternIcon12, patternIcon13;
    private ImageView watermarkView;
    /**
     * Last pattern number passed to selectPattern; colour changes call selectPattern with it again
     * so the coloured cells repaint with the new value.
     */
    int patternIndex = 1;
    /**
     * ARGB value painted into the coloured cells of a pattern; it is read only while an
     * applyPattern method runs, so changing it has no visible effect until the pattern is applied
     * again.
     */
    int color;
    private LinearLayout topBar;
    ColorPicker colorPicker;
    SVBar svBar;
    OpacityBar opacityBar;
    private ImageView backButton;
    private TouchImageView photoView;
    /**
     * Grid shape set by the applyLayout methods: rows is 1, 2 or 3 and cols is always 3 there, and
     * gridSave divides the captured height by rows and the width by cols to size each tile.
     */
    int rows, cols;
    /**
     * albumRoot is the storage directory taken from MediaFileUtil in onCreate; albumPath becomes
     * albumRoot plus "/" plus the name typed in the album dialog and is where gridSave writes the
     * tiles.
     */
    String albumPath, albumRoot;
    String albumName;
    /**
     * Cell count of the current layout, 3, 6 or 9, kept equal to rows times cols by the
     * applyLayout methods and passed to gridSave by SaveGridTask.
     */
    int cellCount = 3;
    RelativeLayout.LayoutParams gridParams;
    ProgressDialog progressDialog;
    /**
     * Stickers currently inside gridContainer, in list order; addStickerView appends, onDelete
     * removes, and onBringToFront moves an entry to the end of the list.
     */
    private ArrayList<View> stickerViews;
    /**
     * Position a sticker held just before onBringToFront moved it to the end of stickerViews.
     */
    int stickerIndex = 0;
    private View dialogView;

    FilterAdapter stickerAdapter;
    /**
     * Asset URIs produced by listStickerAssets; left null when the listing throws in onCreate, and
     * loadSticker indexes into it.
     */
    String[] stickers;

    /**
     * True for 1.5 seconds after a first back press; only a press inside that window closes the
     * colour dialog or leaves the screen.
     */
    boolean backPressed = false;
    boolean saved;
    SharedPreferences prefs;
    String tag = "ctn";
    // Running number used in the names of the saved tiles
    int fileCounter = 0;

    /**
     * Decodes an asset given by its path relative to the assets root, such as "strickers/a.png";
     * an IOException from open is swallowed and null is returned, and BitmapFactory also returns
     * null for data it cannot decode, so callers test the result as loadSticker does.
     */
    public static Bitmap loadAssetBitmap(Context context, String name) {
        AssetManager assets = context.getAssets();
        InputStream inputStream = null;
        Bitmap bitmap = null;
        try {
            inputStream = assets.open(name);
            bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
        } catch (IOException ignored) {
        }

        return bitmap;
    }

    /**
     * Renders a view into a new ARGB_8888 bitmap of the view's current size: the background
     * drawable is painted first, or plain white when the view has none, and then draw() paints the
     * view and its children on top. The size comes from getWidth and getHeight, so the view must
     * already be laid out; with a width or height of 0, Bitmap.createBitmap throws
     * IllegalArgumentException.
     */
    public static Bitmap captureView(View v) {
        Bitmap bmp = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        Drawable bgDrawable = v.getBackground();
        if (bgDrawable != null)
            bgDrawable.draw(canvas);
        else
            canvas.drawColor(Color.WHITE);
        v.draw(canvas);

        return bmp;
    }

    private String[] listStickerAssets() throws IOException {
        String[] list = getAssets().list("strickers");
        for (int i = 0; i < list.length; i++) {
            list[i] = "file:///android_asset/strickers/" + list[i];
        }
        return list;
    }

    /**
     * Flips the soft keyboard between shown and hidden; the album dialog calls it from both
     * buttons to reverse the forced show made by setKeyboardVisible(true) when the create button
     * was tapped.
     */
    public static void toggleKeyboard(Activity context) {
        ((InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
    }

    /**
     * Asks for the album name that createAlbum uses as a folder under albumRoot; the input is a
     * MobEditView from the custom_alert_layout and gets focus straight away so typing can start at
     * once.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void showCreateAlbumDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(CreateGridActivity.this, R.style.MyAlertDialogStyle);
        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        dialogView = inflater.inflate(R.layout.custom_alert_layout, null);
        builder.setView(dialogView);
        final MobEditView albumInput = dialogView.findViewById(R.id.album);
        albumInput.requestFocus();

        builder.setPositiveButton("Create", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The dialog is cancelled before the name is checked, so an empty name only shows
                // the toast and the user has to tap create again to reopen the dialog.
                dialog.cancel();
                if (albumInput.getText().length() > 0) {
                    // A non-empty name goes straight to createAlbum, which either reports a clash
                    // or starts SaveGridTask; the keyboard toggle that follows closes the keyboard
                    // opened by the create button.
                    createAlbum(albumInput.getText().toString());
                    toggleKeyboard(CreateGridActivity.this);
                    dialog.dismiss();
                } else {
                    Toast.makeText(CreateGridActivity.this, "Enter Your Album Name!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                toggleKeyboard(CreateGridActivity.this);
            }
        });

        // The dialog is created and shown in one step and is not kept in a field; the buttons
        // reach the input only through the final albumInput captured above.
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Keeps at most one sticker in edit mode: the previous one, if any, is switched off before the
     * new one is stored and switched on, so the argument must not be null.
     */
    private void setActiveSticker(StickerView stickerView) {
        if (activeSticker != null) {
            activeSticker.setInEdit(false);
        }
        activeSticker = stickerView;
        activeSticker.setInEdit(true);
    }

    // Cuts the captured grid into rows x cols tiles and saves each tile in the background
    private void gridSave(RelativeLayout gridContainer, int cellCount) {
        // The capture is taken at the container's current size, so it includes the visible cell
        // backgrounds, any stickers added to gridContainer and whatever else the container draws.
        Bitmap gridBitmap = captureView(gridContainer);

        // The copy is requested at exactly the captured width and height, so the tile offsets
        // worked out from gridBitmap's dimensions below fit it unchanged.
        final Bitmap original = Bitmap.createScaledBitmap(gridBitmap, gridBitmap.getWidth(), gridBitmap.getHeight(), true);
        // Integer division: a 1080 by 720 capture with rows 2 and cols 3 gives pieces of 360 by
        // 360; with a width of 1081 the pieces stay 360 wide and the last column of pixels falls
        // in no tile.
        int pieceHeight = gridBitmap.getHeight() / rows;
        int pieceWidth = gridBitmap.getWidth() / cols;

        int yCord = 0;
        // x counts rows and y counts columns, while xCoord moves across by pieceWidth and yCord
        // moves down by pieceHeight, so tiles are queued row by row from left to right: for the
        // 1080 by 720 case the origins are (0,0), (360,0), (720,0), (0,360), (360,360) and
        // (720,360).
        for (int x = 0; x < rows; x++) {

            int xCoord = 0;

            for (int y = 0; y < cols; y++) {

                // The running coordinates are copied into finals because the anonymous task reads
                // them later, after xCoord and yCord have already moved on; i is the tile's left
                // edge and j its top edge.
                final int i = xCoord;
                final int j = yCord;

                // Each tile gets its own AsyncTask; with the default serial executor of execute()
                // these tasks run one after another in the order they were queued.
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... voids) {
                        try {
                            // Cuts a pieceWidth by pieceHeight rectangle out of the copy; because
                            // every offset is a whole multiple of the piece size, i plus
                            // pieceWidth never passes the copy's width, and the same holds for j
                            // and the height.
                            Bitmap bmp = Bitmap.createBitmap(original, i, j, pieceWidth, pieceHeight);

                            // The pre-increment numbers files from one above the current
                            // fileCounter, so a counter at 0 makes the first tile 9Grid_1.jpg and
                            // the next one 9Grid_2.jpg.
                            File toSaveFile = new File(albumPath, "9Grid_" + ++fileCounter + ".jpg");
                            // The media store entry gets albumPath with the "/storage/emulated/0/"
                            // prefix removed, so a path like "/storage/emulated/0/Pictures/Trip"
                            // is passed as "Pictures/Trip".
                            MediaUtils.addToMediaStore(CreateGridActivity.this, toSaveFile, "image/*", albumPath.replace("/storage/emulated/0/",""));
                            OutputStream fOutputStream = null;
                            // Above Android 9 the bytes go through the content resolver to the Uri
                            // MediaFileUtil finds for the file; on Android 9 and below they are
                            // written straight to the file with a FileOutputStream.
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                                try {
                                    fOutputStream = getContentResolver().openOutputStream(MediaFileUtil.getContentUri(CreateGridActivity.this, toSaveFile));
                                } catch (NullPointerException e) {
                                    // When getContentUri throws NullPointerException, the stream
                                    // is opened on the Uri MediaUtils stored from its most recent
                                    // insert instead.
                                    fOutputStream = getContentResolver().openOutputStream(MediaUtils.lastInsertedUri);
                                }
                            } else {
                                fOutputStream = new FileOutputStream(toSaveFile);
                            }
                            // The tile is a JPEG, as its name says, at quality 100. saved is
                            // overwritten by every tile, so it only reflects the last tile that
                            // was written.
                            saved = bmp.compress(Bitmap.CompressFormat.JPEG, 100, fOutputStream);
                            fOutputStream.flush();
                            fOutputStream.close();
                        } catch (Exception e) {
                            // Any exception for this tile, including a failed open or compress, is
                            // only printed; the other tile tasks carry on with their own pieces.
                            e.printStackTrace();
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);

                    }
                }.execute();

                // Moves the left edge one piece to the right for the next column; xCoord is reset
                // to 0 at the start of each row.
                xCoord = xCoord + pieceWidth;
            }

            // Moves the top edge down one piece once all columns of the row have been queued.
            yCord = yCord + pieceHeight;

        }
        // The counter is set back to 0 once every tile task has been queued.
        fileCounter = 0;
    }

    /**
     * Wraps MediaUtils.previewBitmap in a new StickerView, so a caller must store the bitmap there
     * first, as loadSticker and onActivityResult do. The view fills gridContainer and is therefore
     * part of the captured grid; it is added to stickerViews and made the active sticker.
     */
    private void addStickerView() {
        final StickerView stickerView = new StickerView(this);
        stickerView.setBitmap(MediaUtils.previewBitmap);
        stickerView.setOperationListener(new StickerView.StickerOperationListener() {
            @Override
            public void onDelete() {
                // Removing from both the list and the container keeps stickerViews matching the
                // views that will be captured when the grid is saved.
                stickerViews.remove(stickerView);
                gridContainer.removeView(stickerView);
            }

            @Override
            public void onBringToFront(StickerView stickerView) {
                // Moves the sticker to the end of stickerViews only; with [A, B, C] and B tapped,
                // current is 1, removal leaves [A, C] and the add at index 2 gives [A, C, B],
                // while a sticker already last returns at once.
                int current = stickerViews.indexOf(stickerView);
                if (current == stickerViews.size() - 1) {
                    return;
                }
                stickerIndex = current;
                StickerView sticker = (StickerView) stickerViews.remove(current);
                stickerViews.add(stickerViews.size(), sticker);
            }

            @Override
            public void onSelect(StickerView stickerView) {
                // Selection hands edit mode from the old active sticker to the tapped one and
                // publishes its bitmap through MediaUtils.thumbnailBitmap; activeSticker is
                // already set here because addStickerView made this or an earlier sticker active.
                activeSticker.setInEdit(false);
                activeSticker = stickerView;
                activeSticker.setInEdit(true);
                MediaUtils.thumbnailBitmap = activeSticker.getBitmap();
            }
        });
        // MATCH_PARENT on both sides lets the sticker view cover the whole grid container, so it
        // can take touches anywhere over the grid.
        ViewGroup.LayoutParams layoutParams =
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        gridContainer.addView(stickerView, layoutParams);
        stickerViews.add(stickerView);
        // The new sticker becomes the active one only after it is in both the container and the
        // list.
        setActiveSticker(stickerView);
    }

    /**
     * Must run after setContentView: it looks up every view in the layout and attaches the click
     * listeners, and onCreate relies on the fields it fills, such as patternIcon1 and
     * colorSelectIcon1, right after it returns.
     */
    private void bindViews() {
        createButton = findViewById(R.id.create);

        svBar = findViewById(R.id.svbar);
        opacityBar = findViewById(R.id.opacitybar);
        // The opacity bar starts at 90 before the picker is linked to it in onCreate.
        opacityBar.setOpacity(90);
        colorPicker = findViewById(R.id.picker);
        photoView = findViewById(R.id.touch_imageview);
        topBar = findViewById(R.id.laytop);
        backButton = findViewById(R.id.back);

        sizeMakerLayout = findViewById(R.id.rel_size_maker);
        gridContainer = findViewById(R.id.rel_size_view);
        grid3x3Layout = findViewById(R.id.relfor3x3);
        grid3x3Cell1 = findViewById(R.id.imgcon_three1);
        grid3x3Cell2 = findViewById(R.id.imgcon_three2);
        grid3x3Cell3 = findViewById(R.id.imgcon_three3);
        grid3x3Cell4 = findViewById(R.id.imgcon_three4);
        grid3x3Cell5 = findViewById(R.id.imgcon_three5);
        grid3x3Cell6 = findViewById(R.id.imgcon_three6);

        grid3x3Cell7 = findViewById(R.id.imgcon_three7);
        grid3x3Cell8 = findViewById(R.id.imgcon_three8);
        grid3x3Cell9 = findViewById(R.id.imgcon_three9);
        dividerThreeLayout = findViewById(R.id.rel_divider_3);

        grid3x2Layout = findViewById(R.id.relfor3x2);
        grid3x2Cell1 = findViewById(R.id.imgcon_two1);
        grid3x2Cell2 = findViewById(R.id.imgcon_two2);
        grid3x2Cell3 = findViewById(R.id.imgcon_two3);
        grid3x2Cell4 = findViewById(R.id.imgcon_two4);
        grid3x2Cell5 = findViewById(R.id.imgcon_two5);
        grid3x2Cell6 = findViewById(R.id.imgcon_two6);
        dividerTwoLayout = findViewById(R.id.rel_divider_2);

        grid3x1Layout = findViewById(R.id.relfor3x1);
        grid3x1Cell1 = findViewById(R.id.imgcon_one1);
        grid3x1Cell2 = findViewById(R.id.imgcon_one2);
        grid3x1Cell3 = findViewById(R.id.imgcon_one3);

        verticalDividerLayout = findViewById(R.id.rel_devider_varticle);
        watermarkView = findViewById(R.id.imgcon_watermark);

        bottomBar = findViewById(R.id.rel_bottom);
        colorPickLayout = findViewById(R.id.reltiv_colorselect);

        colorRow1 = findViewById(R.id.rel_setcolor1);
        colorSwatch1 = findViewById(R.id.relcolor1);
        colorSelectIcon1 = findViewById(R.id.imgcon_colorselect1);

        colorRow2 = findViewById(R.id.rel_setcolor2);
        colorSwatch2 = findViewById(R.id.relcolor2);
        colorSelectIcon2 = findViewById(R.id.imgcon_colorselect2);

        colorRow3 = findViewById(R.id.rel_setcolor3);
        colorSwatch3 = findViewById(R.id.relcolor3);
        colorSelectIcon3 = findViewById(R.id.imgcon_colorselect3);

        colorRow4 = findViewById(R.id.rel_setcolor4);
        colorSwatch4 = findViewById(R.id.relcolor4);
        colorSelectIcon4 = findViewById(R.id.imgcon_colorselect4);

        colorRow5 = findViewById(R.id.rel_setcolor5);
        colorSwatch5 = findViewById(R.id.relcolor5);
        colorSelectIcon5 = findViewById(R.id.imgcon_colorselect5);

        colorRow6 = findViewById(R.id.rel_setcolor6);
        colorSwatch6 = findViewById(R.id.relcolor6);
        colorSelectIcon6 = findViewById(R.id.imgcon_colorselect6);

        colorRow7 = findViewById(R.id.rel_setcolor7);
        colorSwatch7 = findViewById(R.id.relcolor7);
        colorSelectIcon7 = findViewById(R.id.imgcon_colorselect7);

        colorRow8 = findViewById(R.id.rel_setcolor8);
        colorSwatch8 = findViewById(R.id.relcolor8);
        colorSelectIcon8 = findViewById(R.id.imgcon_colorselect8);

        colorRow9 = findViewById(R.id.rel_setcolor9);
        colorSwatch9 = findViewById(R.id.relcolor9);
        colorSelectIcon9 = findViewById(R.id.imgcon_colorselect9);

        colorRow10 = findViewById(R.id.rel_setcolor10);
        colorRow11 = findViewById(R.id.rel_setcolor11);

        colorSwatch10 = findViewById(R.id.relcolor10);
        colorSelectIcon10 = findViewById(R.id.imgcon_colorselect10);
        colorSelectIcon11 = findViewById(R.id.imgcon_colorselect11);
        colorPickerIcon = findViewById(R.id.coloricon);

        stickerScroll = findViewById(R.id.hsv_images);

        // Ten swatch rows and the custom-colour icon share colorClickListener, which tells them
        // apart by view id; the create button goes to the activity's onClick.
        colorRow1.setOnClickListener(colorClickListener);
        colorRow2.setOnClickListener(colorClickListener);
        colorRow3.setOnClickListener(colorClickListener);
        colorRow4.setOnClickListener(colorClickListener);
        colorRow5.setOnClickListener(colorClickListener);
        colorRow6.setOnClickListener(colorClickListener);
        colorRow7.setOnClickListener(colorClickListener);
        colorRow8.setOnClickListener(colorClickListener);
        colorRow9.setOnClickListener(colorClickListener);
        colorRow10.setOnClickListener(colorClickListener);
        createButton.setOnClickListener(this);
        colorPickerIcon.setOnClickListener(colorClickListener);

        patternIcon1 = findViewById(R.id.img_ptn_1);
        patternIcon2 = findViewById(R.id.img_ptn_2);
        patternIcon3 = findViewById(R.id.img_ptn_3);
        patternIcon4 = findViewById(R.id.img_ptn_4);
        patternIcon5 = findViewById(R.id.img_ptn_5);
        patternIcon6 = findViewById(R.id.img_ptn_6);
        patternIcon7 = findViewById(R.id.img_ptn_7);
        patternIcon8 = findViewById(R.id.img_ptn_8);
        patternIcon9 = findViewById(R.id.img_ptn_9);
        patternIcon10 = findViewById(R.id.img_ptn_10);
        patternIcon11 = findViewById(R.id.img_ptn_11);
        patternIcon12 = findViewById(R.id.img_ptn_12);
        patternIcon13 = findViewById(R.id.img_ptn_13);
        patternIcon14 = findViewById(R.id.img_ptn_14);
        patternIcon15 = findViewById(R.id.img_ptn_15);
        patternIcon16 = findViewById(R.id.img_ptn_16);
        patternIcon17 = findViewById(R.id.img_ptn_17);
        patternIcon18 = findViewById(R.id.img_ptn_18);
        patternIcon19 = findViewById(R.id.img_ptn_19);
        patternIcon20 = findViewById(R.id.img_ptn_20);
        patternIcon21 = findViewById(R.id.img_ptn_21);
        patternIcon22 = findViewById(R.id.img_ptn_22);
        patternIcon23 = findViewById(R.id.img_ptn_23);
        patternIcon24 = findViewById(R.id.img_ptn_24);
        patternIcon25 = findViewById(R.id.img_ptn_25);
        patternIcon26 = findViewById(R.id.img_ptn_26);
        patternIcon27 = findViewById(R.id.img_ptn_27);
        patternIcon28 = findViewById(R.id.img_ptn_28);
        patternIcon29 = findViewById(R.id.img_ptn_29);
        patternIcon30 = findViewById(R.id.img_ptn_30);
        patternIcon31 = findViewById(R.id.img_ptn_31);
        patternIcon32 = findViewById(R.id.img_ptn_32);
        patternIcon33 = findViewById(R.id.img_ptn_33);

        // All thumbnails share one listener that turns the tapped view's id into a pattern number.
        patternIcon1.setOnClickListener(patternClickListener);
        patternIcon2.setOnClickListener(patternClickListener);
        patternIcon3.setOnClickListener(patternClickListener);
        patternIcon4.setOnClickListener(patternClickListener);
        patternIcon5.setOnClickListener(patternClickListener);
        patternIcon6.setOnClickListener(patternClickListener);
        patternIcon7.setOnClickListener(patternClickListener);
        patternIcon8.setOnClickListener(patternClickListener);
        patternIcon9.setOnClickListener(patternClickListener);
        patternIcon10.setOnClickListener(patternClickListener);
        patternIcon11.setOnClickListener(patternClickListener);
        patternIcon12.setOnClickListener(patternClickListener);
        patternIcon13.setOnClickListener(patternClickListener);
        patternIcon14.setOnClickListener(patternClickListener);
        patternIcon15.setOnClickListener(patternClickListener);
        patternIcon16.setOnClickListener(patternClickListener);
        patternIcon17.setOnClickListener(patternClickListener);
        patternIcon18.setOnClickListener(patternClickListener);
        patternIcon19.setOnClickListener(patternClickListener);
        patternIcon20.setOnClickListener(patternClickListener);
        patternIcon21.setOnClickListener(patternClickListener);
        patternIcon22.setOnClickListener(patternClickListener);
        patternIcon23.setOnClickListener(patternClickListener);
        patternIcon24.setOnClickListener(patternClickListener);
        patternIcon25.setOnClickListener(patternClickListener);
        patternIcon26.setOnClickListener(patternClickListener);
        patternIcon27.setOnClickListener(patternClickListener);
        patternIcon28.setOnClickListener(patternClickListener);
        patternIcon29.setOnClickListener(patternClickListener);
        patternIcon30.setOnClickListener(patternClickListener);
        patternIcon31.setOnClickListener(patternClickListener);
        patternIcon32.setOnClickListener(patternClickListener);
        patternIcon33.setOnClickListener(patternClickListener);

        recycleLayout = findViewById(R.id.reltiv_recycle);
        recyclerView = findViewById(R.id.recycler);
        // Stickers are shown in a single horizontal row; the adapter is attached only when the
        // sticker tab is opened.
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        imagesButtonBar = findViewById(R.id.reltiv_bt_images);
        frameButton = findViewById(R.id.imgcon_frame);
        frameButton.setOnClickListener(this);

        colorButtonBar = findViewById(R.id.reltiv_bt_color);
        colorButton = findViewById(R.id.imgcon_colo);
        colorButton.setOnClickListener(this);

        textButtonBar = findViewById(R.id.reltiv_bt_text);
        textButton = findViewById(R.id.imgcon_txt);
        textButton.setOnClickListener(this);

        stickerButtonBar = findViewById(R.id.reltiv_bt_sticker);
        stickerButton = findViewById(R.id.imgcon_sticker);
        stickerButton.setOnClickListener(this);

        // colorDialogLayout holds the ColorPicker with its SV and opacity bars; bt_choose_clor
        // applies the picked colour and bt_closedialog hides the dialog without changing anything.
        colorDialogLayout = findViewById(R.id.rel_colordialog);
        chooseColorButton = findViewById(R.id.bt_choose_clor);
        closeDialogButton = findViewById(R.id.bt_closedialog);

        chooseColorButton.setOnClickListener(this);
        closeDialogButton.setOnClickListener(this);


    }

    /**
     * Maps each thumbnail id to the pattern with the same number and applies it; an id not listed
     * here only reaches the refreshZoom call.
     */
    View.OnClickListener patternClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.img_ptn_33:
                    selectPattern(33);
                    break;
                case R.id.img_ptn_32:
                    selectPattern(32);
                    break;
                case R.id.img_ptn_31:
                    selectPattern(31);
                    break;
                case R.id.img_ptn_30:
                    selectPattern(30);
                    break;
                case R.id.img_ptn_29:
                    selectPattern(29);
                    break;
                case R.id.img_ptn_28:
                    selectPattern(28);
                    break;
                case R.id.img_ptn_27:
                    selectPattern(27);
                    break;
                case R.id.img_ptn_26:
                    selectPattern(26);
                    break;

                case R.id.img_ptn_25:
                    selectPattern(25);
                    break;
                case R.id.img_ptn_24:
                    selectPattern(24);
                    break;
                case R.id.img_ptn_23:
                    selectPattern(23);
                    break;
                case R.id.img_ptn_22:
                    selectPattern(22);
                    break;
                case R.id.img_ptn_21:
                    selectPattern(21);
                    break;
                case R.id.img_ptn_20:
                    selectPattern(20);
                    break;
                case R.id.img_ptn_19:
                    selectPattern(19);
                    break;
                case R.id.img_ptn_18:
                    selectPattern(18);
                    break;
                case R.id.img_ptn_17:
                    selectPattern(17);
                    break;
                case R.id.img_ptn_16:
                    selectPattern(16);
                    break;
                case R.id.img_ptn_15:
                    selectPattern(15);
                    break;
                case R.id.img_ptn_14:
                    selectPattern(14);
                    break;
                case R.id.img_ptn_13:
                    selectPattern(13);
                    break;
                case R.id.img_ptn_12:
                    selectPattern(12);
                    break;
                case R.id.img_ptn_11:
                    selectPattern(11);
                    break;
                case R.id.img_ptn_10:
                    selectPattern(10);
                    break;
                case R.id.img_ptn_9:
                    selectPattern(9);
                    break;
                case R.id.img_ptn_8:
                    selectPattern(8);
                    break;
                case R.id.img_ptn_7:
                    selectPattern(7);
                    break;
                case R.id.img_ptn_6:
                    selectPattern(6);
                    break;
                case R.id.img_ptn_5:
                    selectPattern(5);
                    break;
                case R.id.img_ptn_4:
                    selectPattern(4);
                    break;
                case R.id.img_ptn_3:
                    selectPattern(3);
                    break;
                case R.id.img_ptn_2:
                    selectPattern(2);
                    break;
                case R.id.img_ptn_1:
                    selectPattern(1);
                    break;
            }
            // Runs after every tap here, since selectPattern may change the grid container's
            // height.
            photoView.refreshZoom();
        }
    };

    /**
     * Moves the check mark to the tapped swatch, sets color to that swatch's fixed ARGB value and
     * reapplies the current pattern so its coloured cells repaint. The custom-colour icon instead
     * opens colorDialogLayout and leaves color unchanged until a colour is confirmed there.
     */
    View.OnClickListener colorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rel_setcolor1:
                    hideAndShow(selectedColorView, colorSelectIcon1);
                    selectedColorView = colorSelectIcon1;
                    // Color.parseColor reads the #AARRGGBB string, so each preset carries its own
                    // alpha together with the colour.
                    color = Color.parseColor("#78FFFFFF");
                    break;
                case R.id.rel_setcolor2:
                    hideAndShow(selectedColorView, colorSelectIcon2);
                    selectedColorView = colorSelectIcon2;
                    color = Color.parseColor("#78EAB31E");
                    break;
                case R.id.rel_setcolor3:
                    hideAndShow(selectedColorView, colorSelectIcon3);
                    selectedColorView = colorSelectIcon3;
                    color = Color.parseColor("#78D91EEA");
                    break;
                case R.id.rel_setcolor4:
                    hideAndShow(selectedColorView, colorSelectIcon4);
                    selectedColorView = colorSelectIcon4;
                    color = Color.parseColor("#7849EA1E");
                    break;
                case R.id.rel_setcolor5:
                    hideAndShow(selectedColorView, colorSelectIcon5);
                    selectedColorView = colorSelectIcon5;
                    color = Color.parseColor("#78EA281E");
                    break;
                case R.id.rel_setcolor6:
                    hideAndShow(selectedColorView, colorSelectIcon6);
                    selectedColorView = colorSelectIcon6;
                    color = Color.parseColor("#78D0EA1E");
                    break;
                case R.id.rel_setcolor7:
                    hideAndShow(selectedColorView, colorSelectIcon7);
                    selectedColorView = colorSelectIcon7;
                    color = Color.parseColor("#78581285");
                    break;
                case R.id.rel_setcolor8:
                    hideAndShow(selectedColorView, colorSelectIcon8);
                    selectedColorView = colorSelectIcon8;
                    color = Color.parseColor("#784B000C");
                    break;
                case R.id.rel_setcolor9:
                    hideAndShow(selectedColorView, colorSelectIcon9);
                    selectedColorView = colorSelectIcon9;
                    color = Color.parseColor("#78004650");
                    break;
                case R.id.rel_setcolor10:
                    hideAndShow(selectedColorView, colorSelectIcon10);
                    selectedColorView = colorSelectIcon10;
                    color = Color.parseColor("#781ED0EA");
                    break;
                // Only the check mark moves here; color is replaced later by onClick when
                // bt_choose_clor is tapped, and reapplying the pattern below still uses the old
                // value.
                case R.id.coloricon:
                    hideAndShow(selectedColorView, colorSelectIcon11);
                    selectedColorView = colorSelectIcon11;
                    colorDialogLayout.setVisibility(View.VISIBLE);
                    break;
                // An unlisted id changes neither the check mark nor color and just reapplies the
                // current pattern.
                default:
                    selectPattern(patternIndex);
                    photoView.refreshZoom();
                    return;
            }
            selectPattern(patternIndex);
            photoView.refreshZoom();
        }
    };

    /**
     * Moves the highlight background from one thumbnail to another by clearing the old one to
     * transparent and setting the showback drawable on the new one; both arguments must be
     * non-null, and passing the same view twice leaves it highlighted because the set comes last.
     */
    void highlightPattern(ImageView unHilight, ImageView hilight) {

        unHilight.setBackgroundResource(android.R.color.transparent);
        hilight.setBackgroundResource(R.drawable.showback);

    }

    /**
     * true forces the soft keyboard open with SHOW_FORCED; false hides it for the window of the
     * view that currently has focus.
     */
    public void setKeyboardVisible(boolean visible) {
        final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (visible) {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        } else {
            // Hiding needs a focused view, because the window token is taken from
            // getCurrentFocus().
            imm.hideSoftInputFromWindow(CreateGridActivity.this.getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Sets a single-row grid: rows 1, cols 3, cellCount 3, and a container as tall as a third of
     * the screen width; both divider overlays are hidden because a single row has neither.
     */
    void applyLayoutOneRow() {
        rows = 1;
        cols = 3;
        cellCount = 3;
        // The division happens before the multiplication, so a screen width of 1080 gives a height
        // of 360 here, 720 for two rows and 1080 for three, and a width of 1081 still gives 360,
        // 720 and 1080.
        gridParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, screenWidth / 3 * 1);
        gridContainer.setLayoutParams(gridParams);
        dividerTwoLayout.setVisibility(View.GONE);
        dividerThreeLayout.setVisibility(View.GONE);
        dividerThreeLayout.setVisibility(View.GONE);
        // Refreshes the drawable state and posts an invalidate so the container redraws at its new
        // size.
        gridContainer.refreshDrawableState();
        gridContainer.postInvalidate();

    }

    /**
     * Sets a two-row grid: rows 2, cols 3, cellCount 6, height two thirds of the screen width,
     * with only the two-row divider overlay visible.
     */
    void applyLayoutTwoRows() {
        rows = 2;
        cols = 3;
        cellCount = 6;
        gridParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, screenWidth / 3 * 2);
        gridContainer.setLayoutParams(gridParams);
        dividerThreeLayout.setVisibility(View.GONE);
        dividerTwoLayout.setVisibility(View.VISIBLE);
        gridContainer.refreshDrawableState();
        gridContainer.postInvalidate();
    }

    /**
     * Sets a three-row grid: rows 3, cols 3, cellCount 9, height equal to the screen width, with
     * only the three-row divider overlay visible.
     */
    void applyLayoutThreeRows() {
        rows = 3;
        cols = 3;
        cellCount = 9;
        gridParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, screenWidth / 3 * 3);
        gridContainer.setLayoutParams(gridParams);
        dividerTwoLayout.setVisibility(View.GONE);
        dividerThreeLayout.setVisibility(View.VISIBLE);
        gridContainer.refreshDrawableState();
        gridContainer.postInvalidate();
    }

    /**
     * Stores the index, moves the thumbnail highlight, applies the row layout and then paints the
     * cells. Patterns 1, 4, 7, 8 and 9 use one row, 2, 5 and 10 to 14 use two, and 3, 6 and 15 to
     * 33 use three; an index outside 1 to 33 matches no case, yet patternIndex is still stored.
     */
    void selectPattern(int index) {
        // Stored before the switch so that colour changes later reapply this same pattern through
        // patternIndex.
        patternIndex = index;

        switch (index) {
            case 1:
                // Each case calls the layout method before the paint method; the layout sets rows,
                // cols and cellCount, which gridSave reads, and the paint method shows the
                // matching cell layout.
                highlightPattern(selectedPattern, patternIcon1);
                selectedPattern = patternIcon1;
                applyLayoutOneRow();
                applyPattern1();
                break;
            case 2:
                highlightPattern(selectedPattern, patternIcon2);
                selectedPattern = patternIcon2;
                applyLayoutTwoRows();
                applyPattern2();
                break;

            case 3:
                highlightPattern(selectedPattern, patternIcon3);
                selectedPattern = patternIcon3;
                applyLayoutThreeRows();
                applyPattern3();
                break;

            case 4:
                highlightPattern(selectedPattern, patternIcon4);
                selectedPattern = patternIcon4;
                applyLayoutOneRow();
                applyPattern4();
                break;

            case 5:
                highlightPattern(selectedPattern, patternIcon5);
                applyLayoutTwoRows();
                selectedPattern = patternIcon5;
                applyPattern5();
                break;

            case 6:
                highlightPattern(selectedPattern, patternIcon6);
                selectedPattern = patternIcon6;
                applyLayoutThreeRows();
                applyPattern6();
                break;

            case 7:
                highlightPattern(selectedPattern, patternIcon7);
                selectedPattern = patternIcon7;
                applyLayoutOneRow();
                applyPattern7();
                break;

            case 8:
                highlightPattern(selectedPattern, patternIcon8);
                selectedPattern = patternIcon8;
                applyLayoutOneRow();
                applyPattern8();
                break;

            case 9:
                highlightPattern(selectedPattern, patternIcon9);
                selectedPattern = patternIcon9;
                applyLayoutOneRow();
                applyPattern9();
                break;

            case 10:
                highlightPattern(selectedPattern, patternIcon10);
                selectedPattern = patternIcon10;
                applyLayoutTwoRows();
                applyPattern10();
                break;

            case 11:
                highlightPattern(selectedPattern, patternIcon11);
                selectedPattern = patternIcon11;
                applyLayoutTwoRows();
                applyPattern11();
                break;

            case 12:
                highlightPattern(selectedPattern, patternIcon12);
                selectedPattern = patternIcon12;
                applyLayoutTwoRows();
                applyPattern12();
                break;

            case 13:
                highlightPattern(selectedPattern, patternIcon13);
                selectedPattern = patternIcon13;
                applyLayoutTwoRows();
                applyPattern13();
                break;

            case 14:
                highlightPattern(selectedPattern, patternIcon14);
                selectedPattern = patternIcon14;
                applyLayoutTwoRows();
                applyPattern14();
                break;

            case 15:
                highlightPattern(selectedPattern, patternIcon15);
                selectedPattern = patternIcon15;
                applyLayoutThreeRows();
                applyPattern15();
                break;

            case 16:
                highlightPattern(selectedPattern, patternIcon16);
                selectedPattern = patternIcon16;
                applyLayoutThreeRows();
                applyPattern16();
                break;

            case 17:
                highlightPattern(selectedPattern, patternIcon17);
                selectedPattern = patternIcon17;
                applyLayoutThreeRows();
                applyPattern17();
                break;

            case 18:
                highlightPattern(selectedPattern, patternIcon18);
                selectedPattern = patternIcon18;
                applyLayoutThreeRows();
                applyPattern18();
                break;

            case 19:
                highlightPattern(selectedPattern, patternIcon19);
                selectedPattern = patternIcon19;
                applyLayoutThreeRows();
                applyPattern19();
                break;

            case 20:
                highlightPattern(selectedPattern, patternIcon20);
                selectedPattern = patternIcon20;
                applyLayoutThreeRows();
                applyPattern20();
                break;


            case 21:
                highlightPattern(selectedPattern, patternIcon21);
                selectedPattern = patternIcon21;
                applyLayoutThreeRows();
                applyPattern21();
                break;

            case 22:
                highlightPattern(selectedPattern, patternIcon22);
                selectedPattern = patternIcon22;
                applyLayoutThreeRows();
                applyPattern22();
                break;


            case 23:
                highlightPattern(selectedPattern, patternIcon23);
                selectedPattern = patternIcon23;
                applyLayoutThreeRows();
                applyPattern23();
                break;


            case 24:
                highlightPattern(selectedPattern, patternIcon24);
                selectedPattern = patternIcon24;
                applyLayoutThreeRows();
                applyPattern24();
                break;


            case 25:
                highlightPattern(selectedPattern, patternIcon25);
                selectedPattern = patternIcon25;
                applyLayoutThreeRows();
                applyPattern25();
                break;


            case 26:
                highlightPattern(selectedPattern, patternIcon26);
                selectedPattern = patternIcon26;
                applyLayoutThreeRows();
                applyPattern26();
                break;


            case 27:
                highlightPattern(selectedPattern, patternIcon27);
                selectedPattern = patternIcon27;
                applyLayoutThreeRows();
                applyPattern27();
                break;


            case 28:
                highlightPattern(selectedPattern, patternIcon28);
                selectedPattern = patternIcon28;
                applyLayoutThreeRows();
                applyPattern28();
                break;


            case 29:
                highlightPattern(selectedPattern, patternIcon29);
                selectedPattern = patternIcon29;
                applyLayoutThreeRows();
                applyPattern29();
                break;


            case 30:
                highlightPattern(selectedPattern, patternIcon30);
                selectedPattern = patternIcon30;
                applyLayoutThreeRows();
                applyPattern30();
                break;


            case 31:
                highlightPattern(selectedPattern, patternIcon31);
                selectedPattern = patternIcon31;
                applyLayoutThreeRows();
                applyPattern31();
                break;


            case 32:
                highlightPattern(selectedPattern, patternIcon32);
                selectedPattern = patternIcon32;
                applyLayoutThreeRows();
                applyPattern32();
                break;


            case 33:
                highlightPattern(selectedPattern, patternIcon33);
                selectedPattern = patternIcon33;
                applyLayoutThreeRows();
                applyPattern33();
                break;

        }

    }

    /**
     * Clears all three cells of the one-row layout and hides the two-row and three-row layouts;
     * like every applyPattern method it writes every cell of its layout, so no colour from an
     * earlier pattern is left behind.
     */
    void applyPattern1() {
        grid3x1Cell1.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        grid3x1Cell2.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        grid3x1Cell3.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        grid3x1Layout.setVisibility(View.VISIBLE);
        grid3x2Layout.setVisibility(View.GONE);
        grid3x3Layout.setVisibility(View.GONE);
    }

    /**
     * Clears all six cells of the two-row layout and shows only that layout.
     */
    void applyPattern2() {


        grid3x2Cell1.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        grid3x2Cell2.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        grid3x2Cell3.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        grid3x2Cell4.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        grid3x2Cell5.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        grid3x2Cell6.setBackgroundColor(getResources().getColor(android.R.color.transparent));

        grid3x1Layout.setVisibility(View.GONE);
        grid3x2Layout.setVisibility(View.VISIBLE);
        grid3x3Layout.setVisibility(View.GONE);
    }

    /**
     * Clears all nine cells of the three-row layout and shows only that layout.
     */
    void applyPattern3() {

        grid3x3Cell1.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        grid3x3Cell2.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        grid3x3Cell3.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        grid3x3Cell4.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        grid3x3Cell5.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        grid3x3Cell6.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        grid3x3Cell7.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        grid3x3Cell8.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        grid3x3Cell9.setBackgroundColor(getResources().getColor(android.R.color.transparent));

        grid3x1Layout.setVisibility(View.GONE);
        grid3x2Layout.setVisibility(View.GONE);
        grid3x3Layout.setVisibility(View.VISIBLE);
    }

    /**
     * Colours cell 2 of the one-row layout with the current color and clears cells 1 and 3.
     */
    void applyPattern4() {

        grid3x1Cell1.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        grid3x1Cell2.setBackgroundColor(color);
        grid3x1Cell3.setBackgroundColor(getResources().getColor(android.R.color.transparent));

        grid3x1Layout.setVisibility(View.VISIBLE);
        grid3x2Layout.setVisibility(View.GONE);
        grid3x3Layout.setVisibility(View.GONE);
    }

    /**
     * Colours cells 2 and 5 of the two-row layout and clears the other four.
     */
    void applyPattern5() {

        grid3x2Cell1.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        grid3x2Cell2.setBackgroundColor(color);
        grid3x2Cell3.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        grid3x2Cell4.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        grid3x2Cell5.setBackgroundColor(color);
        grid3x2Cell6.setBackgroundColor(getResources().getColor(android.R.color.transparent));

        grid3x1Layout.setVisibility(View.GONE);
        grid3x2Layout.setVisibility(View.VISIBLE);
        grid3x3Layout.setVisibility(View.GONE);
    }

    /**
     * Colours cells 1, 3, 5, 7 and 9 of the three-row layout and clears the other four.
     */
    void applyPattern6() {

        grid3x3Cell1.setBackgroundColor(color);
        grid3x3Cell2.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        grid3x3Cell3.setBackgroundColor(color);
        grid3x3Cell4.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        grid3x3Cell5.setBackgroundColor(color);
        grid3x3Cell6.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        grid3x3Cell7.setBackgroundColor(color);
        grid3x3Cell8.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        grid3x3Cell9.setBackgroundColor(color);

        grid3x1Layout.setVisibility(View.GONE);
        grid3x2Layout.setVisibility(View.GONE);
        grid3x3Layout.setVisibility(View.VISIBLE);
    }

    /**
     * Colours cell 1 of the one-row layout and clears cells 2 and 3.
     */
    void applyPattern7() {

        grid3x1Cell1.setBackgroundColor(color);
        grid3x1Cell2.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        grid3x1Cell3.setBackgroundColor(getResources().getColor(android.R.color.transparent));

        grid3x1Layout.setVisibility(View.VISIBLE);
        grid3x2Layout.setVisibility(View.GONE);
        grid3x3Layout.setVisibility(View.GONE);
    }

    /**
     * Colours cells 1 and 3 of the one-row layout and clears cell 2.
     */
    void applyPattern8() {

        grid3x1Cell1.setBackgroundColor(color);
        grid3x1Cell2.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        grid3x1Cell3.setBackgroundColor(color);

        grid3x1Layout.setVisibility(View.VISIBLE);
        grid3x2Layout.setVisibility(View.GONE);
        grid3x3Layout.setVisibility(View.GONE);
    }

    /**
     * Colours cell 3 of the one-row layout and clears cells 1 and 2.
     */
    void applyPattern9() {

        grid3x1Cell1.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        grid3x1Cell2.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        grid3x1Cell3.setBackgroundColor(color);

        grid3x1Layout.setVisibility(View.VISIBLE);
        grid3x2Layout.setVisibility(View.GONE);
        grid3x3Layout.setVisibility(View.GONE);
    }

    /**
     * Colours cells 1 and 4 of the two-row layout and clears the other four.
     */
    void applyPattern10() {

        grid3x2Cell1.setBackgroundColor(color);
        grid3x2Cell2.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        grid3x2Cell3.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        grid3x2Cell4.setBackgroundColor(color);
        grid3x2Cell5.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        grid3x2Cell6.setBackgroundColor(getResources().getColor(android.R.color.transparent));

        grid3x1Layout.setVisibility(View.GONE);
        grid3x2Layout.setVisibility(View.VISIBLE);
        grid3x3Layout.setVisibility(View.GONE);
    }

    /**
     * Colours cells 3 and 6 of the two-row layout and clears the other four.
     */
    void applyPattern11() {

        grid3x2Cell1.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        grid3x2Cell2.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        grid3x2Cell3.setBackgroundColor(color);
        grid3x2Cell4.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        grid3x2Cell5.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        grid3x2Cell6.setBackgroundColor(color);

        grid3x1Layout.setVisibility(View.GONE);
        grid3x2Layout.setVisibility(View.VISIBLE);
        grid3x3Layout.setVisibility(View.GONE);
    }

    /**
     * Colours cells 1, 3, 4 and 6 of the two-row layout and clears cells 2 and 5.
     */
    void applyPattern12() {

        grid3x2Cell1.setBackgroundColor(color);
        grid3x2Cell2.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        grid3x2Cell3.setBackgroundColor(color);
        grid3x2Cell4.setBackgroundColor(color);
        grid3x2Cell5.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        grid3x2Cell6.setBackgroundColor(color);

        grid3x1Layout.setVisibility(View.GONE);
        grid3x2Layout.setVisibility(View.VISIBLE);
        grid3x3Layout.setVisibility(View.GONE);
    }

    /**
     * Colours cells 1, 3 and 5 of the two-row layout and clears cells 2, 4 and 6.
     */
    void applyPattern13() {

        grid3x2Cell1.setBackgroundColor(color);
        grid3x2Cell2.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        grid3x2Cell3.setBackgroundColor(color);
        grid3x2Cell4.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        grid3x2Cell5.setBackgroundColor(color);
        grid3x2Cell6.setBackgroundColor(getResources().getColor(android.R.color.transparent));

        grid3x1Layout.setVisibility(View.GONE);
        grid3x2Layout.setVisibility(View.VISIBLE);
        grid3x3Layout.setVisibility(View.GONE);
    }

    /**
     * Colours cells 2, 4 and 6 of the two-row layout and clears cells 1, 3 and 5.
     */
    void applyPattern14() {

        grid3x2Cell1.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        grid3x2Cell2.setBackgroundColor(color);
        grid3x2Cell3.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        grid3x2Cell4.setBackgroundColor(color);
        grid3x2Cell5.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        grid3x2Cell6.setBackgroundColor(color);

        grid3x1Layout.setVisibility(View.GONE);
        grid3x2Layout.setVisibility(View.VISIBLE);
        grid3x3Layout.setVisibility(View.GONE);
    }

    /**
     * Colours cells 1, 2, 3, 7, 8 and 9 of the three-row layout and clears cells 4, 5 and 6.
     */
    void applyPattern15() {

        grid3x3Cell1.setBackgroundColor(color);
        grid3x3Cell2.setBackgroundColor(color);
        grid3x3Cell3.setBackgroundColor(color);
        grid3x3Cell4.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        grid3x3Cell5.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        grid3x3Cell6.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        grid3x3Cell7.setBackgroundColor(color);
        grid3x3Cell8.setBackgroundColor(color);
        grid3x3Cell9.setBackgroundColor(color);

        grid3x1Layout.setVisibility(View.GONE);
        grid3x2Layout.setVisibility(View.GONE);
        grid3x3Layout.setVisibility(View.VISIBLE);
    }

    /**
     * Colours cells 1, 2 and 3 of the three-row layout and clears the other six.
     */
    void applyPattern16() {


        grid3x3Cell1.setBackgroundColor(color);
        grid3x3Cell2.setBackgroundColor(color);
        grid3x3Cell3.setBackgroundColor(color);
        grid3x3Cell4.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        grid3x3Cell5.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        grid3x3Cell6.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        grid3x3Cell7.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        grid3x3Cell8.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        grid3x3Cell9.setBackgroundColor(getResources().getColor(android.R.color.transparent));

        grid3x1Layout.setVisibility(View.GONE);
        grid3x2Layout.setVisibility(View.GONE);
        grid3x3Layout.setVisibility(View.VISIBLE);
    }

    /**
     * Colours cells 4, 5 and 6 of the three-row layout and clears the other six.
     */
    void applyPattern17() {


        grid3x3Cell1.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        grid3x3Cell2.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        grid3x3Cell3.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        grid3x3Cell4.setBackgroundColor(color);
        grid3x3Cell5.setBackgroundColor(color);
        grid3x3Cell6.setBackgroundColor(color);
        grid3x3Cell7.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        grid3x3Cell8.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        grid3x3Cell9.setBackgroundColor(getResources().getColor(android.R.color.transparent));

        grid3x1Layout.setVisibility(View.GONE);
        grid3x2Layout.setVisibility(View.GONE);
        grid3x3Layout.setVisibility(View.VISIBLE);

    }

    /**
     * Colours cells 4 to 9 of the three-row layout and clears cells 1, 2 and 3.
     */
    void applyPattern18() {

        grid3x3Cell1.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        grid3x3Cell2.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        grid3x3Cell3.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        grid3x3Cell4.setBackgroundColor(color);
        grid3x3Cell5.setBackgroundColor(color);
        grid3x3Cell6.setBackgroundColor(color);
        grid3x3Cell7.setBackgroundColor(color);
        grid3x3Cell8.setBackgroundColor(color);
        grid3x3Cell9.setBackgroundColor(color);

        grid3x1Layout.setVisibility(View.GONE);
        grid3x2Layout.setVisibility(View.GONE);
        grid3x3Layout.setVisibility(View.VISIBLE);

    }

    /**
     * Colours cells 7, 8 and 9 of the three-row layout and clears the other six.
     */
    void applyPattern19() {

        grid3x3Cell1.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        grid3x3Cell2.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        grid3x3Cell3.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        grid3x3Cell4.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        grid3x3Cell5.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        grid3x3Cell6.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        grid3x3Cell7.setBackgroundColor(color);
        grid3x3Cell8.setBackgroundColor(color);
        grid3x3Cell9.setBackgroundColor(color);

        grid3x1Layout.setVisibility(View.GONE);
        grid3x2Layout.setVisibility(View.GONE);
        grid3x3Layout.setVisibility(View.VISIBLE);

    }

    /**
     * Colours cells 3, 6 and 9 of the three-row layout and clears the other six.
     */
    void applyPattern20() {

        grid3x3Cell1.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        grid3x3Cell2.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        grid3x3Cell3.setBackgroundColor(color);
        grid3x3Cell4.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        grid3x3Cell5.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        grid3x3Cell6.setBackgroundColor(color);
        grid3x3Cell7.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        grid3x3Cell8.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        grid3x3Cell9.setBackgroundColor(color);

        grid3x1Layout.setVisibility(View.GONE);
        grid3x2Layout.setVisibility(View.GONE);
        grid3x3Layout.setVisibility(View.VISIBLE);
    }

    /**
     * Colours cells 2, 3, 5, 6, 8 and 9 of the three-row layout and clears cells 1, 4 and 7.
     */
    void applyPattern21() {

        grid3x3Cell1.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        grid3x3Cell2.setBackgroundColor(color);
        grid3x3Cell3.setBackgroundColor(color);
        grid3x3Cell4.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        grid3x3Cell5.setBackgroundColor(color);
        grid3x3Cell6.setBackgroundColor(color);
        grid3x3Cell7.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        grid3x3Cell8.setBackgroundColor(color);
        grid3x3Cell9.setBackgroundColor(color);

        grid3x1Layout.setVisibility(View.GONE);
        grid3x2Layout.setVisibility(View.GONE);
        grid3x3Layout.setVisibility(View.VISIBLE);
    }

    /**
     * Colours cells 2, 5 and 8 of the three-row layout and clears the other six.
     */
    void applyPattern22() {

        grid3x3Cell1.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        grid3x3Cell2.setBackgroundColor(color);
        grid3x3Cell3.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        grid3x3Cell4.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        grid3x3Cell5.setBackgroundColor(color);
        grid3x3Cell6.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        grid3x3Cell7.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        grid3x3Cell8.setBackgroundColor(color);
        grid3x3Cell9.setBackgroundColor(getResources().getColor(android.R.color.transparent));

        grid3x1Layout.setVisibility(View.GONE);
        grid3x2Layout.setVisibility(View.GONE);
        grid3x3Layout.setVisibility(View.VISIBLE);
    }

    /**
     * Colours cells 1, 4 and 7 of the three-row layout and clears the other six.
     */
    void applyPattern23() {

        grid3x3Cell1.setBackgroundColor(color);
        grid3x3Cell2.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        grid3x3Cell3.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        grid3x3Cell4.setBackgroundColor(color);
        grid3x3Cell5.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        grid3x3Cell6.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        grid3x3Cell7.setBackgroundColor(color);
        grid3x3Cell8.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        grid3x3Cell9.setBackgroundColor(getResources().getColor(android.R.color.transparent));


        grid3x1Layout.setVisibility(View.GONE);
        grid3x2Layout.setVisibility(View.GONE);
        grid3x3Layout.setVisibility(View.VISIBLE);
    }

    /**
     * Colours cells 1, 3, 4, 6, 7 and 9 of the three-row layout and clears cells 2, 5 and 8.
     */
    void applyPattern24() {

        grid3x3Cell1.setBackgroundColor(color);
        grid3x3Cell2.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        grid3x3Cell3.setBackgroundColor(color);
        grid3x3Cell4.setBackgroundColor(color);
        grid3x3Cell5.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        grid3x3Cell6.setBackgroundColor(color);
        grid3x3Cell7.setBackgroundColor(color);
        grid3x3Cell8.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        grid3x3Cell9.setBackgroundColor(color);


        grid3x1Layout.setVisibility(View.GONE);
        grid3x2Layout.setVisibility(View.GONE);
        grid3x3Layout.setVisibility(View.VISIBLE);
    }

    /**
     * Colours cells 2, 4, 6 and 8 of the three-row layout and clears the other five.
     */
    void applyPattern25() {

        grid3x3Cell1.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        grid3x3Cell2.setBackgroundColor(color);
        grid3x3Cell3.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        grid3x3Cell4.setBackgroundColor(color);
        grid3x3Cell5.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        grid3x3Cell6.setBackgroundColor(color);
        grid3x3Cell7.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        grid3x3Cell8.setBackgroundColor(color);
        grid3x3Cell9.setBackgroundColor(getResources().getColor(android.R.color.transparent));


        grid3x1Layout.setVisibility(View.GONE);
        grid3x2Layout.setVisibility(View.GONE);
        grid3x3Layout.setVisibility(View.VISIBLE);
    }

    /**
     * Colours every cell of the three-row layout except cell 5, which is cleared.
     */
    void applyPattern26() {


        grid3x3Cell1.setBackgroundColor(color);
        grid3x3Cell2.setBackgroundColor(color);
        grid3x3Cell3.setBackgroundColor(color);
        grid3x3Cell4.setBackgroundColor(color);
        grid3x3Cell5.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        grid3x3Cell6.setBackgroundColor(color);
        grid3x3Cell7.setBackgroundColor(color);
        grid3x3Cell8.setBackgroundColor(color);
        grid3x3Cell9.setBackgroundColor(color);

        grid3x1Layout.setVisibility(View.GONE);
        grid3x2Layout.setVisibility(View.GONE);
        grid3x3Layout.setVisibility(View.VISIBLE);
    }

    /**
     * Colours only cell 5 of the three-row layout and clears the other eight.
     */
    void applyPattern27() {


        grid3x3Cell1.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        grid3x3Cell2.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        grid3x3Cell3.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        grid3x3Cell4.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        grid3x3Cell5.setBackgroundColor(color);
        grid3x3Cell6.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        grid3x3Cell7.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        grid3x3Cell8.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        grid3x3Cell9.setBackgroundColor(getResources().getColor(android.R.color.transparent));

        grid3x1Layout.setVisibility(View.GONE);
        grid3x2Layout.setVisibility(View.GONE);
        grid3x3Layout.setVisibility(View.VISIBLE);
    }

    /**
     * Colours cells 1, 2, 4, 6, 8 and 9 of the three-row layout and clears cells 3, 5 and 7.
     */
    void applyPattern28() {


        grid3x3Cell1.setBackgroundColor(color);
        grid3x3Cell2.setBackgroundColor(color);
        grid3x3Cell3.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        grid3x3Cell4.setBackgroundColor(color);
        grid3x3Cell5.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        grid3x3Cell6.setBackgroundColor(color);
        grid3x3Cell7.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        grid3x3Cell8.setBackgroundColor(color);
        grid3x3Cell9.setBackgroundColor(color);

        grid3x1Layout.setVisibility(View.GONE);
        grid3x2Layout.setVisibility(View.GONE);
        grid3x3Layout.setVisibility(View.VISIBLE);
    }

    /**
     * Colours cells 2, 3, 4, 6, 7 and 8 of the three-row layout and clears cells 1, 5 and 9.
     */
    void applyPattern29() {


        grid3x3Cell1.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        grid3x3Cell2.setBackgroundColor(color);
        grid3x3Cell3.setBackgroundColor(color);
        grid3x3Cell4.setBackgroundColor(color);
        grid3x3Cell5.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        grid3x3Cell6.setBackgroundColor(color);
        grid3x3Cell7.setBackgroundColor(color);
        grid3x3Cell8.setBackgroundColor(color);
        grid3x3Cell9.setBackgroundColor(getResources().getColor(android.R.color.transparent));

        grid3x1Layout.setVisibility(View.GONE);
        grid3x2Layout.setVisibility(View.GONE);
        grid3x3Layout.setVisibility(View.VISIBLE);
    }

    /**
     * Colours cells 3, 6, 7, 8 and 9 of the three-row layout and clears the other four.
     */
    void applyPattern30() {


        grid3x3Cell1.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        grid3x3Cell2.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        grid3x3Cell3.setBackgroundColor(color);
        grid3x3Cell4.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        grid3x3Cell5.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        grid3x3Cell6.setBackgroundColor(color);
        grid3x3Cell7.setBackgroundColor(color);
        grid3x3Cell8.setBackgroundColor(color);
        grid3x3Cell9.setBackgroundColor(color);

        grid3x1Layout.setVisibility(View.GONE);
        grid3x2Layout.setVisibility(View.GONE);
        grid3x3Layout.setVisibility(View.VISIBLE);
    }

    /**
     * Colours cells 1, 4, 7, 8 and 9 of the three-row layout and clears the other four.
     */
    void applyPattern31() {


        grid3x3Cell1.setBackgroundColor(color);
        grid3x3Cell2.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        grid3x3Cell3.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        grid3x3Cell4.setBackgroundColor(color);
        grid3x3Cell5.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        grid3x3Cell6.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        grid3x3Cell7.setBackgroundColor(color);
        grid3x3Cell8.setBackgroundColor(color);
        grid3x3Cell9.setBackgroundColor(color);

        grid3x1Layout.setVisibility(View.GONE);
        grid3x2Layout.setVisibility(View.GONE);
        grid3x3Layout.setVisibility(View.VISIBLE);
    }

    /**
     * Colours cells 1, 2, 3, 4 and 7 of the three-row layout and clears the other four.
     */
    void applyPattern32() {


        grid3x3Cell1.setBackgroundColor(color);
        grid3x3Cell2.setBackgroundColor(color);
        grid3x3Cell3.setBackgroundColor(color);
        grid3x3Cell4.setBackgroundColor(color);
        grid3x3Cell5.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        grid3x3Cell6.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        grid3x3Cell7.setBackgroundColor(color);
        grid3x3Cell8.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        grid3x3Cell9.setBackgroundColor(getResources().getColor(android.R.color.transparent));

        grid3x1Layout.setVisibility(View.GONE);
        grid3x2Layout.setVisibility(View.GONE);
        grid3x3Layout.setVisibility(View.VISIBLE);
    }

    /**
     * Colours cells 1, 2, 3, 6 and 9 of the three-row layout and clears the other four.
     */
    void applyPattern33() {

        grid3x3Cell1.setBackgroundColor(color);
        grid3x3Cell2.setBackgroundColor(color);
        grid3x3Cell3.setBackgroundColor(color);
        grid3x3Cell4.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        grid3x3Cell5.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        grid3x3Cell6.setBackgroundColor(color);
        grid3x3Cell7.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        grid3x3Cell8.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        grid3x3Cell9.setBackgroundColor(color);

        grid3x1Layout.setVisibility(View.GONE);
        grid3x2Layout.setVisibility(View.GONE);
        grid3x3Layout.setVisibility(View.VISIBLE);
    }

    /**
     * Handles only request 111, the text screen started from the text tab, and only when it
     * returned RESULT_OK. The returned text, colour and font asset path are drawn into a bitmap
     * that becomes a new sticker; any exception along the way, such as null extras or a font asset
     * that cannot be loaded, shows a toast and adds nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 111) {
                try {
                    Bundle bundle = data.getExtras();
                    String text = bundle.getString("text");
                    // This local color is the text colour from the result and shadows the field,
                    // so the grid's cell colour is not changed.
                    int color = bundle.getInt("color");
                    String typefacePath = bundle.getString("font");

                    // The bitmap must be stored before addStickerView runs, because that method
                    // takes its picture from MediaUtils.previewBitmap.
                    MediaUtils.previewBitmap = renderTextBitmap(text, color, typefacePath);
                    addStickerView();
                } catch (Exception e) {

                    Toast.makeText(getApplicationContext(), "Add Text Again!", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Needs two presses within 1.5 seconds: the first shows a toast and arms backPressed, the
     * second either hides a visible colour dialog or leaves through super.onBackPressed(). A press
     * at 0 s and another at 1 s leaves the screen, while a press at 2 s counts as a first press
     * again.
     */
    @Override
    public void onBackPressed() {
        if (backPressed) {
            if (colorDialogLayout.getVisibility() == View.VISIBLE) {
                colorDialogLayout.setVisibility(View.GONE);
            } else {
                super.onBackPressed();
            }
        } else {
            backPressed = true;
            Toast.makeText(this, "Please Tap BACK Again To Exit!", Toast.LENGTH_SHORT).show();
            Handler handler = new Handler();
            // The delayed Runnable disarms the flag 1500 ms after the first press, whether or not
            // a second press came in between.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    backPressed = false;
                }
            }, 1500L);
        }


    }

    /**
     * The four tab buttons switch which indicator view among vframe, vcolor, vtext and vsticker is
     * visible and which bottom panel is shown, the create button opens the album dialog, and the
     * two dialog buttons apply or discard a colour picked in colorDialogLayout.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_choose_clor:
                // The picked colour becomes the cell colour and the current pattern is reapplied
                // so it shows at once; the same value then tints the custom-colour icon with
                // DST_ATOP.
                color = colorPicker.getColor();
                colorDialogLayout.setVisibility(View.GONE);
                selectPattern(patternIndex);
                colorPickerIcon.setColorFilter(colorPicker.getColor(), PorterDuff.Mode.DST_ATOP);
                break;
            case R.id.create:
                // Edit mode is switched off before the dialog opens, so the active sticker is out
                // of edit mode when the grid is later captured.
                if (activeSticker != null) {
                    activeSticker.setInEdit(false);
                }
                showCreateAlbumDialog();
                // Forces the keyboard open for the album name; each dialog button toggles it
                // again.
                setKeyboardVisible(true);
                break;

            case R.id.bt_closedialog:
                colorDialogLayout.setVisibility(View.GONE);
                break;

            // The frame tab shows stickerScroll and hides the colour panel and the sticker list.
            case R.id.imgcon_frame:
                findViewById(R.id.vframe).setVisibility(View.VISIBLE);
                findViewById(R.id.vcolor).setVisibility(View.INVISIBLE);
                findViewById(R.id.vtext).setVisibility(View.INVISIBLE);
                findViewById(R.id.vsticker).setVisibility(View.INVISIBLE);
                stickerScroll.setVisibility(View.VISIBLE);
                colorPickLayout.setVisibility(View.GONE);
                recycleLayout.setVisibility(View.GONE);
                break;

            case R.id.imgcon_colo:
                findViewById(R.id.vframe).setVisibility(View.INVISIBLE);
                findViewById(R.id.vcolor).setVisibility(View.VISIBLE);
                findViewById(R.id.vtext).setVisibility(View.INVISIBLE);
                findViewById(R.id.vsticker).setVisibility(View.INVISIBLE);
                stickerScroll.setVisibility(View.GONE);
                colorPickLayout.setVisibility(View.VISIBLE);
                recycleLayout.setVisibility(View.GONE);
                break;

            case R.id.imgcon_txt:
                findViewById(R.id.vframe).setVisibility(View.INVISIBLE);
                findViewById(R.id.vcolor).setVisibility(View.INVISIBLE);
                findViewById(R.id.vtext).setVisibility(View.VISIBLE);
                findViewById(R.id.vsticker).setVisibility(View.INVISIBLE);
                // The text screen is started with request code 111, the only code onActivityResult
                // acts on; the grid stays on screen and receives the text as a sticker when the
                // text screen returns.
                Intent intent = new Intent(CreateGridActivity.this, AddTextActivity.class);
                startActivityForResult(intent, 111);
                break;

            case R.id.imgcon_sticker:
                findViewById(R.id.vframe).setVisibility(View.INVISIBLE);
                findViewById(R.id.vcolor).setVisibility(View.INVISIBLE);
                findViewById(R.id.vtext).setVisibility(View.INVISIBLE);
                findViewById(R.id.vsticker).setVisibility(View.VISIBLE);
                stickerScroll.setVisibility(View.GONE);
                colorPickLayout.setVisibility(View.GONE);
                recycleLayout.setVisibility(View.VISIBLE);
                // The adapter is attached each time the sticker tab opens; when the asset listing
                // failed in onCreate, stickerAdapter is null and the list shows nothing.
                recyclerView.setAdapter(stickerAdapter);
                break;

        }
        photoView.refreshZoom();
    }

    /**
     * Builds the screen in a fixed order: layout, window flag, ad, view binding, default
     * selections, picker bars, screen size, the photo from the "uri" extra, the starting colour
     * and one-row layout, touch listeners and finally the sticker list.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gactivity_grid);

        // FLAG_ALT_FOCUSABLE_IM is set on the window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        prefs = getPreferences(Context.MODE_PRIVATE);

        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // bindViews has to come before the next two lines, which read the patternIcon1 and
        // colorSelectIcon1 fields it fills, and before any listener can fire.
        bindViews();
        selectedPattern = patternIcon1;
        selectedColorView = colorSelectIcon1;
        // albumRoot is fixed here, and createAlbum adds the chosen name to it.
        albumRoot = MediaFileUtil.storageDir.getAbsolutePath();

        // Linking the SV and opacity bars makes the picker's getColor() include their saturation,
        // value and opacity settings.
        colorPicker.addSVBar(svBar);
        colorPicker.addOpacityBar(opacityBar);
        stickerViews = new ArrayList<>();


        WindowManager windowManager = getWindowManager();
        final Point size = new Point();
        progressDialog = new ProgressDialog(CreateGridActivity.this);
        progressDialog.setMessage("Your Photo Creating...");

        // The screen width must be known before applyLayoutOneRow below, which sets the container
        // height from it.
        windowManager.getDefaultDisplay().getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;

        // The activity needs a "uri" string extra; without extras getExtras() returns null and
        // onCreate throws.
        String uriString = getIntent().getExtras().getString("uri");
        Uri uri = Uri.parse(uriString);
        photoView.setImageURI(uri);
        // The starting cell colour comes from the R.color.dd resource, until a swatch or the
        // picker replaces it.
        color = getResources().getColor(R.color.dd);
        // Only the layout is applied here, not selectPattern, so the thumbnail highlight and cell
        // backgrounds stay as the layout file defines them until the first tap.
        applyLayoutOneRow();

        // Any touch on the grid or on the photo takes the active sticker out of edit mode; both
        // listeners return false so the touch still reaches the view's own handling.
        gridContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (activeSticker != null) {
                    activeSticker.setInEdit(false);
                }
                return false;
            }
        });

        photoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (activeSticker != null) {
                    activeSticker.setInEdit(false);
                }
                return false;
            }
        });

        // A failed asset listing is swallowed and leaves stickers and stickerAdapter null; the
        // rest of the screen still works.
        try {
            stickers = listStickerAssets();
            stickerAdapter = new FilterAdapter(this, stickers);
        } catch (Exception ignored) {
        }
    }

    /**
     * Decodes the sticker at the given index of stickers on a background thread into
     * MediaUtils.previewBitmap, then on the main thread adds it as a sticker, or shows a toast
     * when decoding returned null. The index must be within stickers, which must have been filled
     * in onCreate.
     */
    public void loadSticker(final int index) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                MediaUtils.previewBitmap = loadAssetBitmap(CreateGridActivity.this, stickers[index].replace("file:///android_asset/", ""));
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (MediaUtils.previewBitmap != null) {
                    addStickerView();
                } else {
                    Toast.makeText(CreateGridActivity.this, "Try Again to select Your  !", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    /**
     * Draws a single line of text in the given colour and asset font at 50 px, left-aligned at x
     * 0, onto a transparent bitmap sized to fit it. For a text width of 200.3, an ascent of -46.4
     * and a descent of 12.2, the width is 200 + 30 = 230 and the height is (int)(46.4 + 12.2 +
     * 5.5) + 30 = 94.
     */
    public Bitmap renderTextBitmap(String text, int color, String fontPath) {
        float baseline;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(Typeface.createFromAsset(getAssets(), fontPath));
        paint.setTextSize(50f);
        paint.setColor(color);
        paint.setTextAlign(Paint.Align.LEFT);
        // ascent() is negative, so its negation is the distance from the top of the bitmap down to
        // the baseline; drawing at that y keeps the tallest glyphs inside the bitmap.
        baseline = -paint.ascent();
        // Adding 0.5 before the int cast rounds the width to the nearest pixel; the extra 30 px in
        // each direction lies to the right of and below the text because it is drawn from x 0.
        Bitmap image = Bitmap.createBitmap((int) (paint.measureText(text) + 0.5f) + 30, (int) (baseline + paint.descent() + 5.5f) + 30, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        canvas.drawText(text, 0, baseline, paint);
        return image;
    }

    /**
     * Used to move the swatch check mark: the old icon is set to GONE before the new one becomes
     * VISIBLE, so passing the same icon for both leaves it visible.
     */
    void hideAndShow(ImageView hide, ImageView show) {
        hide.setVisibility(View.GONE);
        show.setVisibility(View.VISIBLE);
    }

    /**
     * Records the name and builds the album folder path under albumRoot. On Android 9 and below an
     * existing folder with that name stops the save with a toast, otherwise the folder is created;
     * above Android 9 neither check nor mkdirs runs and the path is only passed on for the media
     * store writes in gridSave.
     */
    void createAlbum(String name) {
        albumName = name;
        File f = new File(albumRoot + "/" + name);

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            if (f.exists()) {
                Toast.makeText(CreateGridActivity.this, "This name already taken by another album, Choose other name.", Toast.LENGTH_SHORT).show();
                return;
            } else {
                f.mkdirs();
            }
        }
        // A name that is already taken stops here; otherwise albumPath is set and the save starts.
        albumPath = f.getAbsolutePath();
        new SaveGridTask().execute();
    }

    /**
     * Runs a save: onPreExecute shows the progress dialog and hides the three divider overlays,
     * doInBackground calls gridSave, and onPostExecute dismisses the dialog, finishes this screen
     * and opens GridShareActivity with the album name.
     */
    class SaveGridTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... voids) {
            // gridSave queues one background task per tile and returns once they are all queued;
            // the null return value is not read by onPostExecute.
            gridSave(gridContainer, cellCount);
            return null;
        }

        @Override
        protected void onPostExecute(Boolean aVoid) {
            super.onPostExecute(aVoid);
            progressDialog.dismiss();
            // GridShareActivity receives the name typed in the album dialog under "albumname".
            Intent intent = new Intent(getApplicationContext(), GridShareActivity.class);
            intent.putExtra("albumname", albumName);
            System.gc();
            // finish() is called before startActivity, so this screen is not left on the back
            // stack behind the share screen.
            CreateGridActivity.this.finish();
            startActivity(intent);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
            // The divider overlays are hidden here, on the main thread, before doInBackground
            // starts, so they are hidden by the time gridSave captures the container.
            dividerTwoLayout.setVisibility(View.GONE);
            dividerThreeLayout.setVisibility(View.GONE);
            verticalDividerLayout.setVisibility(View.GONE);
        }
    }

}
