/*
 * Binds Playlist objects to rows of the same item layout as the audio list, showing name, track
 * count, a cover and a menu badge. onBindViewHolder picks the cover and the count source from
 * getId2(): the values -1, -2, -3 and 1 get fixed drawables, while other playlists try a stored
 * cover path, then a generated thumbnail, then an album thumbnail looked up by track id. Row taps
 * and badge taps go to a PlaylistActionListener, and the list is the caller's ArrayList held by
 * reference.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.data.Playlist;
import app.media.ImageUtils;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;
import com.bumptech.glide.Glide;
import com.ixvodex.media.R;
import com.ixvodex.media.app.App;

import java.util.ArrayList;

public class PlaylistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private App app;
    private PlaylistActionListener listener;
    private ArrayList<Playlist> playlists = new ArrayList<>();
    /**
     * Decides badge visibility on each bind; it starts true.
     */
    private boolean showBadge = true;

    public PlaylistAdapter(Context context, ArrayList<Playlist> playlists, PlaylistActionListener listener) {
        this.playlists = playlists;
        this.context = context;
        app = (App) context.getApplicationContext();
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PlaylistViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_audio_list, parent, false));
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder h, int position) {
        PlaylistViewHolder holder = (PlaylistViewHolder) h;
        Playlist song = playlists.get(position);
        holder.title.setText(song.getName());
        // For getId2() of -1, -2 and -3 the count comes from getExtItemCount with the tracks_cap
        // string, and the covers are plain drawables without rounded corners.
        if (song.getId2() == -1) {
            Glide.with(context).load(R.drawable.favorite).into(holder.cover);
            holder.count.setText(song.getExtItemCount(context) + " " + context.getString(R.string.tracks_cap));
        } else if (song.getId2() == -2) {
            Glide.with(context).load(R.drawable.folder_add).into(holder.cover);
            holder.count.setText(song.getExtItemCount(context) + " " + context.getString(R.string.tracks_cap));
        } else if (song.getId2() == -3) {
            Glide.with(context).load(R.drawable.folder_add_fill_withe).into(holder.cover);
            holder.count.setText(song.getExtItemCount(context) + " " + context.getString(R.string.tracks_cap));
        } else if (song.getId2() == 1) {
            Glide.with(context).load(R.drawable.default_art).into(holder.cover);
            holder.count.setText(song.getAudioList().size() + " " + context.getString(R.string.track_cap));
        } else {
            holder.count.setText(song.getAudioList().size() + " " + context.getString(R.string.track_cap));
            // An empty cover path, null or "", falls through to the bitmap from getThumbnail; only
            // a non-null, non-recycled bitmap is handed to Glide.
            if (TextUtils.isEmpty(song.getCoverPath())) {
                Bitmap bitmap = song.getThumbnail(context);
                if (bitmap != null && !bitmap.isRecycled()) {
                    Glide.with(context).load(bitmap).apply(com.bumptech.glide.request.RequestOptions.bitmapTransform(new RoundedCornersTransformation(ImageUtils.cornerRadius(), 0))).into(holder.cover);
                } else {
                    // Without a usable thumbnail, the first entry of getIds() picks the album
                    // thumbnail, e.g. ids {42, 7} load for 42; an empty array falls back to
                    // getId2() itself.
                    if (song.getIds().length > 0)
                        ImageUtils.loadAlbumThumbnail(context, song.getIds()[0], holder.cover, true);
                    else
                        ImageUtils.loadAlbumThumbnail(context, song.getId2(), holder.cover, true);
                }
            } else {
                // A stored cover path is loaded with both Glide caches skipped, so replacing the
                // image file at the same path shows on the next bind.
                Glide.with(context).load(song.getCoverPath()).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).skipMemoryCache(true).apply(com.bumptech.glide.request.RequestOptions.bitmapTransform(new RoundedCornersTransformation(ImageUtils.cornerRadius(), 0))).into(holder.cover);
            }
        }

        if (showBadge) {
            holder.badge.setVisibility(View.VISIBLE);
        } else {
            holder.badge.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return playlists.size();
    }


    class PlaylistViewHolder extends RecyclerView.ViewHolder {
        private TextView title, count;
        private ImageView cover, badge;

        public PlaylistViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A -1 position during removal, or an index past a list that has shrunk, ends
                    // the tap with no callback.
                    if (getAdapterPosition() < 0 || playlists.size() <= getAdapterPosition()) return;
                    if (listener != null)
                        listener.onPlaylistClicked(playlists.get(getAdapterPosition()));
                }
            });
            title = itemView.findViewById(R.id.track_title);
            count = itemView.findViewById(R.id.track_artist);
            cover = itemView.findViewById(R.id.item_image);
            badge = itemView.findViewById(R.id.item_badge);

            // The badge passes itself as v to onPlaylistMenu, giving the listener the tapped view
            // along with the playlist.
            badge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() < 0 || playlists.size() <= getAdapterPosition())
                        return;
                    if (listener != null)
                        listener.onPlaylistMenu(v, playlists.get(getAdapterPosition()));
                }
            });
        }

    }
}
