/*
 * Lists each subfolder of MediaFileUtil.storageDir as an album, reloading on every resume. The
 * new-grid button picks an image through the system content chooser. An OK result with a URI
 * starts CreateGridActivity with that URI as a string.
 */
package ph.talrolor.instasave.grid;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import app.gallery.AlbumAdapter;
import app.gallery.MediaItem;
import app.gallery.MediaUtils;
import ph.talrolor.instasave.R;
import ph.talrolor.instasave.util.MediaFileUtil;

/**
 * The saved grid albums (the folders under 9Grid Albums): open one, delete one, or start a new
 * grid from a picked photo.
 */
public class GridCreationActivity extends AppCompatActivity {
    /**
     * Set in onCreate to the latest instance, so static callers can reach it.
     */
    public static GridCreationActivity instance;
    /**
     * Request code that ties the image pick to onActivityResult.
     */
    static final int PICK_PHOTO = 7;
    /**
     * Shared with the adapter; it is filled in place and never replaced.
     */
    final ArrayList<MediaItem> albums = new ArrayList<>();
    AlbumAdapter adapter;
    RecyclerView albumList;
    View emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grid_creation);
        instance = this;
        albumList = findViewById(R.id.rv_albums);
        emptyView = findViewById(R.id.txtNoAlbum);
        albumList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new AlbumAdapter(albums, this);
        albumList.setAdapter(adapter);
        findViewById(R.id.btnBack).setOnClickListener(v -> finish());
        findViewById(R.id.btnNewGrid).setOnClickListener(v ->
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_PHOTO));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here shows changes made while another screen was on top, such as a newly saved
        // grid.
        loadAlbums();
    }

    void loadAlbums() {
        albums.clear();
        // Only subfolders count as albums. A null listing, from a missing or unreadable folder,
        // yields no albums.
        File[] folders = MediaFileUtil.storageDir.listFiles(File::isDirectory);
        if (folders != null) {
            // Files sort by path, and these share a parent, so albums list in name order.
            Arrays.sort(folders);
            for (File folder : folders) {
                // Each album item holds only the folder name, which deleteAlbum and openAlbum
                // resolve against storageDir.
                albums.add(new MediaItem(folder.getName()));
            }
        }
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(albums.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** The album's tiles leave the media store and the disk, then its folder goes. */
    public void deleteAlbum(MediaItem album) {
        File folder = new File(MediaFileUtil.storageDir, album.getPath());
        File[] tiles = folder.listFiles();
        if (tiles != null) {
            for (File tile : tiles) {
                // Removes the media store entry first, then the file itself.
                MediaUtils.deleteFromMediaStore(this, tile, "image/*");
                tile.delete();
            }
        }
        // A folder deletes only when empty, so a tile that failed to delete leaves it in place.
        folder.delete();
        loadAlbums();
    }

    public void openAlbum(String path) {
        startActivity(new Intent(this, GridShareActivity.class).putExtra("albumname", path));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_PHOTO && resultCode == RESULT_OK && data != null && data.getData() != null) {
            startActivity(new Intent(this, CreateGridActivity.class).putExtra("uri", data.getData().toString()));
        }
    }
}
