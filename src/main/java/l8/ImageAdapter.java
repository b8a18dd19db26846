/*
 * Pages the image preview over the shared AppData.mediaItems list. Each page is a new ImageView
 * that Glide fills at fit-centre. It is added full size to the pager and removed when the pager
 * drops it.
 */
package l8;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;

import ph.talrolor.instasave.util.AppData;

/**
 * The image preview's pages: one image of AppData.mediaItems each.
 */
public class ImageAdapter extends PagerAdapter {
    private final Activity activity;

    public ImageAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // Read live from the shared list each time, so removals change the page count.
        return AppData.mediaItems.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(activity);
        Glide.with(activity).load(AppData.mediaItems.get(position).getUri()).fitCenter().into(imageView);
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /** Pages of deleted items go. */
    @Override
    public int getItemPosition(Object object) {
        // Every page counts as changed, so notifyDataSetChanged rebuilds all pages, not only the
        // deleted one's.
        return POSITION_NONE;
    }
}
