/*
 * Lists fonts as the same sample text rendered in each font. On a tap, it hands the chosen adapter
 * position to the hosting AddTextActivity. The adapter is the single click listener for all cards,
 * and each card's tag carries its holder back to onClick so the tapped row can be identified at
 * tap time.
 */
package app.gallery;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import ph.talrolor.instasave.R;
import ph.talrolor.instasave.grid.AddTextActivity;

public class FontAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    public static class FontViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public CardView cardView;

        public FontViewHolder(View itemView) {
            super(itemView);
        }
    }

    private Context context;
    String[] fonts;

    public FontAdapter(Context context, String[] fonts) {
        this.context = context;
        this.fonts = fonts;
    }

    @Override
    public int getItemCount() {
        return fonts != null ? fonts.length : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FontViewHolder viewHolder = (FontViewHolder) holder;
        // Each entry is a path inside the app's assets; a new Typeface is created from it on every
        // bind.
        Typeface tf = Typeface.createFromAsset(this.context.getAssets(), this.fonts[position]);
        viewHolder.nameView.setTypeface(tf);
        viewHolder.nameView.setText("Sample Text");
        // The tag is the holder itself, whose adapter position onClick reads when the tap happens.
        viewHolder.cardView.setTag(viewHolder);
        viewHolder.cardView.setOnClickListener(this);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(this.context);
        View view = inflater.inflate(R.layout.font_type, parent, false);
        FontViewHolder viewHolder = new FontViewHolder(view);
        // View lookups happen here, after the constructor, so nameView and cardView are filled
        // only for holders made by this method.
        viewHolder.nameView = view.findViewById(R.id.txtFonts);
        viewHolder.cardView = view.findViewById(R.id.card_view);
        return viewHolder;
    }

    @Override
    public void onClick(View view) {
        // The context must be an AddTextActivity. selectedFontPosition is set before applyFont,
        // and both use the holder's adapter position.
        FontViewHolder viewHolder = (FontViewHolder) view.getTag();
        ((AddTextActivity) this.context).selectedFontPosition = viewHolder.getAdapterPosition();
        ((AddTextActivity) this.context).applyFont(viewHolder.getAdapterPosition());
    }
}
