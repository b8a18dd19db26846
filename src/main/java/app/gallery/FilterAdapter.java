/*
 * Shows a row of images loaded with Glide from URI strings. On a tap, it asks the hosting
 * CreateGridActivity to loadSticker for that row's adapter position, then rebinds every row. The
 * adapter itself is the single click listener, and each card's tag points back to its holder so
 * onClick can recover the position.
 */
package app.gallery;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import ph.talrolor.instasave.R;
import ph.talrolor.instasave.grid.CreateGridActivity;

public class FilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    public static class FilterViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public CardView cardView;

        public FilterViewHolder(View itemView) {
            super(itemView);
        }
    }

    private Context context;
    String[] filterUris;

    public FilterAdapter(Context context, String[] filterUris) {
        this.context = context;
        this.filterUris = filterUris;
    }

    @Override
    public int getItemCount() {
        return filterUris != null ? filterUris.length : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates FilterViewHolder instances.
        FilterViewHolder viewHolder = (FilterViewHolder) holder;
        viewHolder.cardView.setTag(viewHolder);
        viewHolder.cardView.setOnClickListener(this);
        Glide.with(this.context).load(Uri.parse(this.filterUris[position])).into(viewHolder.imageView);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(this.context);
        View view = inflater.inflate(R.layout.filter_row, parent, false);
        FilterViewHolder viewHolder = new FilterViewHolder(view);
        // Views are looked up here rather than in the holder constructor, so the fields stay null
        // for any holder built another way.
        viewHolder.imageView = view.findViewById(R.id.ivframe);
        viewHolder.cardView = view.findViewById(R.id.framelayout);
        return viewHolder;
    }

    @Override
    public void onClick(View view) {
        FilterViewHolder viewHolder = (FilterViewHolder) view.getTag();
        ((CreateGridActivity) this.context).loadSticker(viewHolder.getAdapterPosition());
        notifyDataSetChanged();
    }
}
