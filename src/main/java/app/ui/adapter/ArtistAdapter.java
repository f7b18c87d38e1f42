/*
 * Binds MusicFolder artists to grid cells and passes taps to a FolderMenuListener.
 * onBindViewHolder fills the name and track count, then picks the cover source by checking for a
 * saved file under the artist name, falling back to the library's artist art map. The holder's
 * click handlers read the adapter's list and listener when the tap happens. They check the
 * position against the list's current size before indexing, so a tap on a row being removed or
 * still pending an update is dropped.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ixvodex.media.R;
import com.ixvodex.media.setting.DataHolderNew;

import app.core.AppContextHolder;
import app.media.ImageUtils;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;
import model.MusicFolder;

import java.io.File;
import java.util.ArrayList;

/**
 * Artist cells of the two-column grids (ArtistListView, ArtistActivity): cover, name, track count and
 * a menu icon. A tap reports onFolderOpened, the menu icon onFolderMenu.
 */
public class ArtistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private FolderMenuListener listener;
    /**
     * The constructor replaces this empty list with the caller's list, so the adapter reads the
     * caller's list itself. Changes to it must be followed by a notify call before the grid shows
     * them.
     */
    private ArrayList<MusicFolder> artists = new ArrayList<>();

    /**
     * The listener may be null: both click handlers check it before calling, and a tap with no
     * listener does nothing.
     */
    public ArtistAdapter(Context context, ArrayList<MusicFolder> artists, FolderMenuListener listener) {
        this.artists = artists;
        this.context = context;
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ArtistViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_artist, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder h, int position) {
        ArtistViewHolder holder = (ArtistViewHolder) h;
        MusicFolder artist = artists.get(position);
        holder.title.setText(artist.getName());
        // The count is the folder's audio list size followed by the tracks string, so an artist
        // with 7 songs shows "7 " plus that string.
        holder.count.setText(artist.getAudioList().size() + " " + context.getString(R.string.tracks));

        // A cover picked through the group menu is stored as files/img/ext_artist_<name>.png and
        // wins; caches are off because it can be rewritten under the same name. Otherwise the
        // artist art of the library map is used. The album thumbnail file of the same name shows
        // while it loads.
        String extPath = AppContextHolder.getContext().getFilesDir().getPath() + "/img/ext_artist_" + artist.getName() + ".png";
        // The file check runs on every bind, so a cover saved after the last bind appears on the
        // next notify without extra state.
        if (new File(extPath).exists()) {
            Glide.with(context).load(extPath).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
                    .apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(ImageUtils.cornerRadius(), 0)))
                    .thumbnail(Glide.with(context).load(ImageUtils.albumThumbnailFile(artist.getName()))
                            .apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(ImageUtils.cornerRadius(), 0))))
                    .error(R.drawable.ic_album_art_empty)
                    .into(holder.cover);
        } else {
            // The map is looked up by artist name on each bind; if this load fails, the
            // ic_album_art_empty drawable replaces the cover.
            Glide.with(context).load(DataHolderNew.getFolderArtByArtist().get(artist.getName()))
                    .apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(ImageUtils.cornerRadius(), 0)))
                    .thumbnail(Glide.with(context).load(ImageUtils.albumThumbnailFile(artist.getName()))
                            .apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(ImageUtils.cornerRadius(), 0))))
                    .error(R.drawable.ic_album_art_empty)
                    .into(holder.cover);
        }
    }

    @Override
    public int getItemCount() {
        // The count comes straight from the shared list, so it changes as soon as the caller
        // changes that list.
        return artists.size();
    }


    class ArtistViewHolder extends RecyclerView.ViewHolder {
        private TextView title, count;
        private ImageView cover, menu;

        /**
         * Views are looked up once per holder. The listeners set here stay with the holder across
         * rebinds and find their item through getAdapterPosition at tap time.
         */
        public ArtistViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.txt_artist_name);
            count = itemView.findViewById(R.id.txt_artist_count);
            cover = itemView.findViewById(R.id.iv_artist_cover);
            menu = itemView.findViewById(R.id.btn_artist_more);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignores taps on rows with no valid position or beyond the current list, and
                    // repeated taps that would open the artist twice.
                    if (getAdapterPosition() < 0 || artists.size() <= getAdapterPosition()) return;
                    if (!ImageUtils.tryAcquireTap()) return;
                    if (listener != null)
                        listener.onFolderOpened(artists.get(getAdapterPosition()));
                }
            });

            // The menu icon checks the position but skips the tap guard, so each repeated menu tap
            // reaches onFolderMenu.
            menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() < 0 || artists.size() <= getAdapterPosition()) return;
                    if (listener != null)
                        listener.onFolderMenu(artists.get(getAdapterPosition()));
                }
            });
        }

    }
}
