/*
 * Lists the videos of one media bucket in a three-column grid, or shows an empty view when none
 * exist. onCreateView inflates the layout, starts a banner ad and runs LoadVideosTask. The task
 * resets the shared AppData.videos list on the main thread, fills it from a MediaStore query in
 * the background, then installs the adapter on the main thread. The adapter and the newest created
 * fragment live in static fields, and onResume refreshes the adapter when it exists.
 */
package media.fragments;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import adapters.VideoAdapter;

import ph.talrolor.instasave.R;
import ph.talrolor.instasave.util.AppData;
import ph.talrolor.instasave.util.MediaFileUtil;
import ph.talrolor.instasave.util.VideoItem;

public class VideoFragment extends Fragment {
    /**
     * Static, so every instance shares it; it stays null until a load finds at least one video.
     */
    static VideoAdapter adapter;
    public static VideoFragment instance;
    Cursor cursor;
    public RecyclerView recyclerView;
    LinearLayout emptyView;

    public class LoadVideosTask extends AsyncTask<Void, Void, Boolean> {
        public LoadVideosTask() {
        }

        /**
         * Always returns true; onPostExecute decides from the list size, not from this value.
         */
        protected Boolean doInBackground(Void... voidArr) {
            queryVideos("PInsta Video");
            return true;
        }

        public void onPostExecute(Boolean bool) {
            super.onPostExecute(bool);
            // A detached fragment would make requireContext throw, so nothing is updated.
            if (!isAdded()) return;
            if (AppData.videos.size() > 0) {
                GridLayoutManager gridLayoutManager = new GridLayoutManager(requireContext(), 3);
                VideoFragment.adapter = new VideoAdapter(requireContext());
                recyclerView.setAdapter(VideoFragment.adapter);
                recyclerView.setLayoutManager(gridLayoutManager);
                return;
            }
            // Zero loaded videos hides the grid and shows the empty view instead.
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clearing on the main thread before the query keeps earlier results from adding up
            // across loads.
            if (AppData.videos != null) {
                AppData.videos.clear();
            } else {
                AppData.videos = new ArrayList<>();
            }

        }
    }

    /**
     * Besides id, path and title, each row's duration is read as a string. Results are newest
     * first.
     */
    private void queryVideos(String bucketNameToDisplay) {
        this.cursor = recyclerView.getContext().getContentResolver().query(MediaFileUtil.getVideosUri(), null, "bucket_display_name = ? ", new String[]{bucketNameToDisplay}, "date_added DESC");
        if (this.cursor.getCount() > 0) {
            // Each pass first moves off the before-first position, so N rows give N items.
            for (int i = 0; i < this.cursor.getCount(); i++) {
                this.cursor.moveToNext();
                VideoItem videoItem = new VideoItem(Long.valueOf(this.cursor.getLong(this.cursor.getColumnIndexOrThrow("_id"))), this.cursor.getString(this.cursor.getColumnIndexOrThrow("_data")), this.cursor.getString(this.cursor.getColumnIndexOrThrow("duration")), this.cursor.getString(this.cursor.getColumnIndexOrThrow("title")));
                AppData.videos.add(videoItem);
            }
        }
        this.cursor.close();
    }

    public static VideoFragment getInstance() {
        return instance;
    }

    /**
     * Only this factory updates the static instance that getInstance returns.
     */
    public static VideoFragment newInstance() {
        instance = new VideoFragment();
        return instance;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public VideoFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.videofragment, container, false);
        ((AdView) view.findViewById(R.id.adView)).loadAd(new AdRequest.Builder().build());
        this.recyclerView = view.findViewById(R.id.rc_video);
        this.emptyView = view.findViewById(R.id.noDataFound);
        // If starting the task throws IllegalArgumentException, the stack trace is printed and the
        // bare view is returned.
        try {
            new LoadVideosTask().execute();
            return view;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return view;
        }
    }
}
