/*
 * Shows a grid of square image cells, each with a countdown number, and highlights one selected
 * cell. A tap on a cell stores its adapter position as selectedPosition, passes that image's path
 * to the static GridShareActivity.selectImage, and rebinds every row. Rebinding lets
 * onBindViewHolder recolour each overlay relative to the new selection.
 */
package app.gallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

import ph.talrolor.instasave.R;
import ph.talrolor.instasave.grid.GridShareActivity;
import ph.talrolor.instasave.util.MediaItem2;

public class GridShareAdapter extends RecyclerView.Adapter<GridShareAdapter.GridViewHolder> {
    private List<MediaItem2> images;
    private Context context;
    /**
     * Starts at 0, so the first cell is highlighted before any tap.
     */
    int selectedPosition = 0;
    /**
     * Width in pixels, used to size cells in onCreateViewHolder.
     */
    int screenWidth;

    class GridViewHolder extends RecyclerView.ViewHolder {
        protected ImageView imageView;
        protected TextView numberView;
        LinearLayout transparentOverlay;
        FrameLayout cellView;

        public GridViewHolder(View v) {
            super(v);
            this.imageView = v.findViewById(R.id.img);
            this.numberView = v.findViewById(R.id.txtNumber);
            this.transparentOverlay = v.findViewById(R.id.lay_trans);
            this.cellView = v.findViewById(R.id.cell);
            this.cellView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setSelectedPosition(getAdapterPosition());
                    // The path is read from the list with the adapter position at tap time.
                    GridShareActivity.selectImage(images.get(getAdapterPosition()).getPath());
                    notifyDataSetChanged();
                }
            });
        }
    }

    public GridShareAdapter(Context context, List<MediaItem2> images, int screenWidth) {
        this.images = images;
        this.context = context;
        this.screenWidth = screenWidth;
    }

    @Override
    public int getItemCount() {
        return images != null ? images.size() : 0;
    }

    @Override
    public void onBindViewHolder(GridViewHolder viewHolder, int position) {
        Glide.with(this.context).load(this.images.get(position).getPath()).apply(new RequestOptions().placeholder(R.drawable.image_placeholder).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop()).into(viewHolder.imageView);
        // Numbers count down so the last cell shows 1
        viewHolder.numberView.setText("" + (this.images.size() - position));
        // The overlay colour depends on where the row sits relative to the selection. With
        // selectedPosition 2, rows 0 and 1 get normal, row 2 gets selectgrid, and rows 3 and up
        // get selected.
        if (this.selectedPosition == position) {
            viewHolder.transparentOverlay.setBackgroundColor(this.context.getResources().getColor(R.color.selectgrid));
        } else if (this.selectedPosition < position) {
            viewHolder.transparentOverlay.setBackgroundColor(this.context.getResources().getColor(R.color.selected));
        } else {
            viewHolder.transparentOverlay.setBackgroundColor(this.context.getResources().getColor(R.color.normal));
        }
    }

    @Override
    public GridViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflated without a parent, so root layout attributes from the XML are not applied; the
        // cell size is set below instead.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_grid, null);
        GridViewHolder viewHolder = new GridViewHolder(view);
        // Square cell of screenWidth / 3 pixels per side, using integer division. For example,
        // 1080 gives 360 by 360, and 1000 gives 333.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(this.screenWidth / 3, this.screenWidth / 3);
        viewHolder.cellView.setLayoutParams(params);
        return viewHolder;
    }

    /**
     * Only stores the index; callers must trigger a rebind, as the cell click does with
     * notifyDataSetChanged.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }
}
