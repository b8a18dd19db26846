/*
 * Feeds a RecyclerView with album rows and, while a network connection is available, marks some
 * positions as native ad rows. getItemViewType picks the type per position. onCreateViewHolder
 * builds an album row and, for ad rows, also starts a native ad load whose result fills the row's
 * ad container. onBindViewHolder sets the album name. Card and delete taps go to the static
 * GridCreationActivity.instance, which must be set before any tap, using the album at the holder's
 * current adapter position.
 */
package app.gallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import ph.talrolor.instasave.R;
import ph.talrolor.instasave.grid.GridCreationActivity;
import ph.talrolor.instasave.util.AppData;

public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder> {
    /**
     * Both listeners are attached once per holder, so a recycled holder acts on whatever position
     * it is bound to when tapped.
     */
    public class AlbumViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout adContainer;
        public TextView nameView;
        public ImageView deleteButton;
        public CircleImageView thumbView;
        public CardView cardView;

        public AlbumViewHolder(View itemView) {
            super(itemView);
            this.adContainer = itemView.findViewById(R.id.lay_ads);
            this.nameView = itemView.findViewById(R.id.al_name);
            this.thumbView = itemView.findViewById(R.id.al_thumb);
            this.cardView = itemView.findViewById(R.id.card_view);
            this.deleteButton = itemView.findViewById(R.id.al_delete);

            this.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The album is looked up when the click happens, by the holder's adapter
                    // position, not captured at bind time.
                    MediaItem item = albums.get(AlbumViewHolder.this.getAdapterPosition());
                    GridCreationActivity.instance.deleteAlbum(item);
                }
            });
            this.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GridCreationActivity.instance.openAlbum(albums.get(AlbumViewHolder.this.getAdapterPosition()).path);
                }
            });
        }
    }

    private List<MediaItem> albums;
    /**
     * View-type codes matched in onCreateViewHolder: 0 for an ad row, 1 for an album row.
     */
    int adViewType = 0;
    int itemViewType = 1;
    private Context context;

    public AlbumAdapter(List<MediaItem> albums, Context context) {
        this.albums = albums;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return albums == null ? 0 : albums.size();
    }

    // When online, every third row after the first hosts a native ad
    @Override
    public int getItemViewType(int position) {
        // Connectivity is queried on every call. Online, position 6 gives 6 % 3 == 0 and returns
        // adViewType, position 4 returns itemViewType, and position 0 is excluded by the second
        // test.
        if (MediaUtils.isNetworkAvailable(this.context)) {
            if (position % 3 == 0 && position != 0) {
                return this.adViewType;
            }
            return this.itemViewType;
        }
        return this.itemViewType;
    }

    @Override
    public void onBindViewHolder(AlbumAdapter.AlbumViewHolder holder, int position) {
        // Ad rows also get the album name at their position, since both row types use the
        // item_album layout.
        MediaItem album = this.albums.get(position);
        holder.nameView.setText(album.getPath());
    }

    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        AlbumViewHolder holder;
        if (viewType == this.adViewType) {
            final RelativeLayout adLayout = new RelativeLayout(this.context);
            adLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            // The second argument is the ad unit id from string resource nt; the load starts
            // before the holder is even built.
            AdLoader.Builder builder = new AdLoader.Builder(this.context, this.context.getResources().getString(R.string.nt));
            builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                @Override
                public void onNativeAdLoaded(NativeAd nativeAd) {
                    // Runs when an ad arrives. Casting the context means this adapter must be
                    // built with a GridCreationActivity, and removeAllViews leaves only the newest
                    // ad in the wrapper.
                    NativeAdView adView = (NativeAdView) ((GridCreationActivity) AlbumAdapter.this.context).getLayoutInflater().inflate(R.layout.ad_app_install, null);
                    AppData.populateNativeAd(AlbumAdapter.this.context, nativeAd, adView);
                    adLayout.removeAllViews();
                    adLayout.addView(adView);
                }
            }).build().loadAd(new AdRequest.Builder().build());
            holder = new AlbumViewHolder(LayoutInflater.from(this.context).inflate(R.layout.item_album, parent, false));
            // Checked again here; if offline at this moment, the wrapper is never attached to the
            // row.
            if (MediaUtils.isNetworkAvailable(this.context)) {
                holder.adContainer.setVisibility(View.VISIBLE);
                holder.adContainer.addView(adLayout);
            }
        } else {
            holder = new AlbumViewHolder(LayoutInflater.from(this.context).inflate(R.layout.item_album, parent, false));
        }
        return holder;
    }
}
