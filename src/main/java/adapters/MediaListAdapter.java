package adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import ph.talrolor.instasave.R;
import ph.talrolor.instasave.util.AppData;
import ph.talrolor.instasave.util.MediaItem2;

/**
 * Thumbnails of a media list; a tap opens the preview on the tapped item through
 * AppData.mediaItems (this same list, so the preview's deletes reach it) and AppData.currentIndex.
 */
class MediaListAdapter extends RecyclerView.Adapter<MediaListAdapter.Holder> {
    private final Context context;
    private final ArrayList<MediaItem2> items;
    private final Class<?> preview;

    MediaListAdapter(Context context, ArrayList<MediaItem2> items, Class<?> preview) {
        this.context = context;
        this.items = items;
        this.preview = preview;
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView thumb;

        Holder(View view) {
            super(view);
            thumb = view.findViewById(R.id.thumb);
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_media, parent, false);
        // In a grid a cell takes its column's width; in the strip it keeps the layout's own.
        if (((RecyclerView) parent).getLayoutManager() instanceof GridLayoutManager) view.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Glide.with(context).load(items.get(position).getUri()).centerCrop().into(holder.thumb);
        holder.itemView.setOnClickListener(v -> {
            AppData.mediaItems = items;
            AppData.currentIndex = holder.getAdapterPosition();
            context.startActivity(new Intent(context, preview));
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
