package ph.talrolor.instasave.grid;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.gallery.GridShareAdapter;
import ph.talrolor.instasave.R;
import ph.talrolor.instasave.util.MediaFileUtil;
import ph.talrolor.instasave.util.MediaItem2;

/**
 * An album's tiles in their grid, numbered so the last tile is posted first; a tap sends that tile
 * to Instagram.
 */
public class GridShareActivity extends AppCompatActivity {
    static GridShareActivity instance;
    final ArrayList<MediaItem2> tiles = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grid_share);
        instance = this;
        String albumName = getIntent().getStringExtra("albumname");
        ((TextView) findViewById(R.id.txtAlbumName)).setText(albumName);
        findViewById(R.id.btnBack).setOnClickListener(v -> finish());
        RecyclerView grid = findViewById(R.id.rv_grid);
        grid.setLayoutManager(new GridLayoutManager(this, 3));
        GridShareAdapter adapter = new GridShareAdapter(this, tiles, getResources().getDisplayMetrics().widthPixels);
        grid.setAdapter(adapter);
        // The album is read on AsyncTask's serial executor, after the grid maker's tile tasks queued
        // before it, so that a new album is read whole.
        new AsyncTask<Void, Void, ArrayList<MediaItem2>>() {
            @Override
            protected ArrayList<MediaItem2> doInBackground(Void... voids) {
                // Tiles are named 9Grid_1, 9Grid_2, ... in row-major order; they are taken in that
                // order up to the first missing number.
                Map<String, File> byNumber = new HashMap<>();
                File[] files = new File(MediaFileUtil.storageDir, albumName).listFiles();
                for (File file : files == null ? new File[0] : files) {
                    byNumber.put(file.getName().replaceAll("\\..*$", ""), file);
                }
                ArrayList<MediaItem2> album = new ArrayList<>();
                for (int number = 1; byNumber.containsKey("9Grid_" + number); number++) {
                    File tile = byNumber.get("9Grid_" + number);
                    album.add(new MediaItem2((long) number, tile.getAbsolutePath(), tile.getName()));
                }
                return album;
            }

            @Override
            protected void onPostExecute(ArrayList<MediaItem2> album) {
                tiles.addAll(album);
                adapter.notifyDataSetChanged();
            }
        }.execute();
    }

    /** Sends the tile to Instagram when it is installed; else the toast and its store page. */
    public static void selectImage(String path) {
        GridShareActivity activity = instance;
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage("com.instagram.android");
        if (launch != null) {
            Uri uri = MediaFileUtil.getContentUri(activity, new File(path));
            activity.startActivity(new Intent(Intent.ACTION_SEND).setType("image/*")
                    .putExtra(Intent.EXTRA_STREAM, uri).setPackage("com.instagram.android"));
            return;
        }
        Toast.makeText(activity, "You need to install Instagram App First!", Toast.LENGTH_SHORT).show();
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.instagram.android"))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
