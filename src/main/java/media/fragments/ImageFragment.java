/*
 * Lists the images of one media bucket in a three-column grid, or shows an empty view when there
 * are none. onCreateView inflates the layout, starts a banner ad and launches LoadImagesTask. The
 * task clears the shared AppData.images list on the main thread, fills it from a MediaStore query
 * on a background thread, then installs the adapter back on the main thread. The newest created
 * fragment and the adapter are held in static fields, and onResume uses the adapter to refresh the
 * grid.
 */
package media.fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import adapters.ImageAdapter;
import ph.talrolor.instasave.R;
import ph.talrolor.instasave.util.AppData;
import ph.talrolor.instasave.util.MediaItem2;
import ph.talrolor.instasave.util.MediaFileUtil;

public class ImageFragment extends Fragment {
    /**
     * Shared by every instance; set once images load and read by onResume, so it stays null until
     * the first load finds images.
     */
    static ImageAdapter imageAdapter;
    /**
     * Set only by newInstance; creating the fragment through its constructor leaves this
     * unchanged.
     */
    public static ImageFragment instance;
    Cursor cursor;
    public RecyclerView recyclerView;
    LinearLayout emptyView;
    /**
     * Runs on the task's background thread. Rows come newest first, and the bucket name is bound
     * as a selection argument.
     */
    private void queryBucket(String bucketNameToDisplay) {
        this.cursor = recyclerView.getContext().getContentResolver().query(MediaFileUtil.getImagesUri(), null, "bucket_display_name = ? ", new String[]{bucketNameToDisplay}, "date_added DESC");
        if (this.cursor.getCount() > 0) {
            // The cursor starts before the first row, so each pass calls moveToNext before
            // reading; three rows give three passes and three items.
            for (int i = 0; i < this.cursor.getCount(); i++) {
                this.cursor.moveToNext();
                AppData.images.add(new MediaItem2(this.cursor.getLong(this.cursor.getColumnIndexOrThrow("_id")), this.cursor.getString(this.cursor.getColumnIndexOrThrow("_data")), this.cursor.getString(this.cursor.getColumnIndexOrThrow("title"))));
            }
        }
        // Closed even when the query returned no rows.
        this.cursor.close();
    }

    public static ImageFragment getInstance() {
        return instance;
    }

    public static ImageFragment newInstance() {
        instance = new ImageFragment();
        return instance;
    }

    public class LoadImagesTask extends AsyncTask<Void, Void, Boolean> {
        SweetAlertDialog progressDialog;


        public LoadImagesTask() {
        }

        /**
         * Always reports true; the result passed to onPostExecute is not used to choose between
         * the grid and the empty view.
         */
        public Boolean doInBackground(Void... voidArr) {
            queryBucket("PInsta Image");
            return true;
        }

        public void onPostExecute(Boolean bool) {
            super.onPostExecute(bool);
            // If the fragment is no longer attached, requireContext would throw, so the result is
            // dropped.
            if (!isAdded()) return;
            if (AppData.images.size() > 0) {
                SafeGridLayoutManager gridLayoutManager = new SafeGridLayoutManager(requireContext(), 3);
                ImageFragment.imageAdapter = new ImageAdapter(requireContext());
                recyclerView.setAdapter(ImageFragment.imageAdapter);
                recyclerView.setLayoutManager(gridLayoutManager);
                return;
            }
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new SweetAlertDialog(requireContext(), SweetAlertDialog.PROGRESS_TYPE);
            progressDialog.getProgressHelper().setBarColor(requireContext().getResources().getColor(R.color.colorPrimary));
            progressDialog.setTitleText("Loading");
            progressDialog.setCancelable(false);
            // Runs before doInBackground, so every load starts from an empty list rather than
            // adding to an earlier one.
            if (AppData.images == null) {
                AppData.images = new ArrayList<>();
            } else {
                AppData.images.clear();
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (imageAdapter != null) {
            imageAdapter.notifyDataSetChanged();
        }
    }

    public ImageFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.imagefragment, container, false);
        ((AdView) view.findViewById(R.id.adView)).loadAd(new AdRequest.Builder().build());
        this.recyclerView = view.findViewById(R.id.rc_image);
        this.emptyView = view.findViewById(R.id.noDataFound);
        // An IllegalArgumentException from starting the task is printed, and the view is still
        // returned, without a grid or an empty view.
        try {
            new LoadImagesTask().execute();
            return view;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return view;
        }
    }

    /**
     * Grid layout manager that stops one kind of layout failure from crashing the list.
     */
    private static class SafeGridLayoutManager extends GridLayoutManager {

        public SafeGridLayoutManager(Context context, int spanCount) {

            super(context, spanCount);

        }

        /**
         * Turns off predictive item animations for this grid.
         */
        @Override
        public boolean supportsPredictiveItemAnimations() {

            return false;

        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {

            // An IndexOutOfBoundsException thrown during layout is logged and swallowed, so that
            // layout pass ends early instead of crashing.
            try {

                super.onLayoutChildren(recycler, state);

            } catch (IndexOutOfBoundsException e) {

                Log.e("error", "Inconsistency detected");

            }

        }

    }
}
