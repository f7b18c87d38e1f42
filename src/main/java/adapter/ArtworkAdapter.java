package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ixvodex.media.R;

import app.media.ImageUtils;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import java.util.ArrayList;

/**
 * Square cells of web image results (PickFromInternetArtwork). The caller fills getItems() with
 * image URLs and notifies; a tap reports the cell's URL to the OnArtworkSelectedListener.
 */
public class ArtworkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<String> items = new ArrayList<>();
    private OnArtworkSelectedListener listener;

    public ArtworkAdapter(Context context) {
        this.context = context;
    }

    /**
     * The adapter's own list, changed in place by the caller.
     */
    public ArrayList<String> getItems() {
        return items;
    }

    public void setOnArtworkSelectedListener(OnArtworkSelectedListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ArtworkViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_artwork, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder h, int position) {
        ArtworkViewHolder holder = (ArtworkViewHolder) h;
        Glide.with(context).load(items.get(position))
                .apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(ImageUtils.cornerRadius(), 0)))
                .placeholder(R.drawable.bg_place_holder_gradient)
                .into(holder.image);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    class ArtworkViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;

        public ArtworkViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_artwork);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignores taps on cells with no valid position or beyond the current list, and
                    // a second tap while the first pick is being returned.
                    if (getAdapterPosition() < 0 || items.size() <= getAdapterPosition()) return;
                    if (!ImageUtils.tryAcquireTap()) return;
                    if (listener != null)
                        listener.onArtworkSelected(items.get(getAdapterPosition()));
                }
            });
        }

    }
}
