/*
 * Binds MusicFolder albums to grid cells and passes taps to a FolderMenuListener. onBindViewHolder
 * fills the name and track count, then picks the cover source by checking for a saved file under
 * the album name, falling back to the library art map. The holder's click handlers read the
 * adapter's list and listener when the tap happens. They check the position against the list's
 * current size before indexing, so a tap during a pending update or removal is dropped instead of
 * reading a stale or out-of-range item.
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
 * Album cells of the two-column grids (AlbumListView, AlbumActivity): cover, name, track count and
 * a menu icon. A tap reports onFolderOpened, the menu icon onFolderMenu.
 */
public class AlbumListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private FolderMenuListener listener;
    /**
     * The constructor replaces this empty list with the caller's list, so the adapter reads the
     * caller's list itself. Changes to it must be followed by a notify call before RecyclerView
     * sees them.
     */
    private ArrayList<MusicFolder> albums = new ArrayList<>();

    /**
     * The listener may be null: both click handlers check it, and a tap with no listener does
     * nothing.
     */
    public AlbumListAdapter(Context context, ArrayList<MusicFolder> albums, FolderMenuListener listener) {
        this.albums = albums;
        this.context = context;
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AlbumViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_album, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder h, int position) {
        AlbumViewHolder holder = (AlbumViewHolder) h;
        MusicFolder album = albums.get(position);
        holder.title.setText(album.getName());
        // The count is the folder's audio list size followed by the tracks string, so an album of
        // 12 songs shows "12 " plus that string.
        holder.count.setText(album.getAudioList().size() + " " + context.getString(R.string.tracks));

        // A cover picked through the group menu is stored as files/img/ext_album_<name>.png and
        // wins; caches are off because it can be rewritten under the same name. Otherwise the
        // album art of the library map is used. The album thumbnail file shows while it loads.
        String extPath = AppContextHolder.getContext().getFilesDir().getPath() + "/img/ext_album_" + album.getName() + ".png";
        // The file check runs on every bind, so a cover saved after the last bind shows up on the
        // next notify without any extra bookkeeping.
        if (new File(extPath).exists()) {
            Glide.with(context).load(extPath).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
                    .apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(ImageUtils.cornerRadius(), 0)))
                    .thumbnail(Glide.with(context).load(ImageUtils.albumThumbnailFile(album.getName()))
                            .apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(ImageUtils.cornerRadius(), 0))))
                    .error(R.drawable.default_art)
                    .into(holder.cover);
        } else {
            // The map is looked up by album name on each bind; if this load fails, the default_art
            // error drawable replaces the cover.
            Glide.with(context).load(DataHolderNew.getFolderArtByAlbum().get(album.getName()))
                    .apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(ImageUtils.cornerRadius(), 0)))
                    .thumbnail(Glide.with(context).load(ImageUtils.albumThumbnailFile(album.getName()))
                            .apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(ImageUtils.cornerRadius(), 0))))
                    .error(R.drawable.default_art)
                    .into(holder.cover);
        }
    }

    @Override
    public int getItemCount() {
        // The count comes straight from the shared list, so it changes as soon as the caller
        // changes the list.
        return albums.size();
    }


    class AlbumViewHolder extends RecyclerView.ViewHolder {
        private TextView title, count;
        private ImageView cover, menu;

        /**
         * Views are looked up once per holder. The listeners set here stay with the holder across
         * rebinds and find their item through getAdapterPosition at tap time, not through a bound
         * position.
         */
        public AlbumViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.txt_album_name);
            count = itemView.findViewById(R.id.txt_album_count);
            cover = itemView.findViewById(R.id.iv_album_cover);
            menu = itemView.findViewById(R.id.btn_album_more);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignores taps on rows with no valid position or beyond the current list, and
                    // repeated taps that would open the album twice.
                    if (getAdapterPosition() < 0 || albums.size() <= getAdapterPosition()) return;
                    if (!ImageUtils.tryAcquireTap()) return;
                    if (listener != null)
                        listener.onFolderOpened(albums.get(getAdapterPosition()));
                }
            });

            // The menu icon checks the position but not the tap guard, so each repeated menu tap
            // reaches onFolderMenu.
            menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() < 0 || albums.size() <= getAdapterPosition()) return;
                    if (listener != null)
                        listener.onFolderMenu(albums.get(getAdapterPosition()));
                }
            });
        }

    }
}
