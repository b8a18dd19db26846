package adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import ph.talrolor.instasave.R;
import ph.talrolor.instasave.util.AppData;
import ph.talrolor.instasave.util.MediaItem2;

/**
 * Thumbnails of a media list; a tap opens the preview on the tapped item through
 * AppData.mediaItems and AppData.currentIndex.
 */
class MediaListAdapter extends RecyclerView.Adapter<MediaListAdapter.Holder> {
    private final Context context;
    private final List<? extends MediaItem2> items;
    private final Class<?> preview;

    MediaListAdapter(Context context, List<? extends MediaItem2> items, Class<?> preview) {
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
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_media, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Glide.with(context).load(items.get(position).getUri()).centerCrop().into(holder.thumb);
        holder.itemView.setOnClickListener(v -> {
            AppData.mediaItems = new ArrayList<>(items);
            AppData.currentIndex = holder.getAdapterPosition();
            context.startActivity(new Intent(context, preview));
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
