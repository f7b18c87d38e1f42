/*
 * Binds AudioData songs to compact rows showing title, artist and a cover, and reports row taps to
 * an AudioClickListener. The cover comes from one of three sources chosen per bind: a Glide load
 * of the song's album art path, a content-resolver thumbnail on Android 10 and later, or
 * ImageUtils.loadAlbumArtById as the fallback. The list is the caller's ArrayList kept by
 * reference, and only whole-row taps are handled.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.media.ImageUtils;
import com.bumptech.glide.Glide;
import com.ixvodex.media.R;
import com.ixvodex.media.app.App;
import com.ixvodex.media.media.AudioData;

import java.util.ArrayList;

public class AudioListAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private App app;
    private AudioClickListener listener;
    private ArrayList<AudioData> songs = new ArrayList<>();

    public AudioListAdapter2(Context context, ArrayList<AudioData> songs, AudioClickListener listener) {
        this.songs = songs;
        this.context = context;
        app = (App) context.getApplicationContext();
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AudioViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_audio_list, parent, false));
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder h, int position) {
        AudioViewHolder holder = (AudioViewHolder) h;
        AudioData song = songs.get(position);
        holder.title.setText(song.getDisplayName());
        holder.artist.setText(song.getArtist());

        // With no album art path (null or empty), any Glide request still attached to this
        // recycled ImageView is cleared first so it cannot finish later and overwrite the
        // thumbnail set below.
        if (TextUtils.isEmpty(song.getAlbumArt())) {
            Glide.with(context).clear(holder.cover);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                try {
                    // loadThumbnail exists from API 29 (Q); it reads the song's content URI at the
                    // image_size_40 dimension in both directions and blocks until the bitmap is
                    // ready.
                    Bitmap bitmap = context.getContentResolver().loadThumbnail(Uri.parse(song.getUri()), new Size(context.getResources().getDimensionPixelSize(R.dimen.image_size_40), context.getResources().getDimensionPixelSize(R.dimen.image_size_40)), null);
                    if (bitmap != null && !bitmap.isRecycled()) {
                        holder.cover.setImageBitmap(bitmap);
                    } else {
                        // A null or recycled bitmap is turned into an exception so it shares the
                        // catch path with a failed load and falls back to the id-based album art
                        // lookup.
                        throw new RuntimeException("bitmap error");
                    }
                } catch (Exception e) {
                    ImageUtils.loadAlbumArtById(context, song.getId(), holder.cover);
                }
            } else {
                ImageUtils.loadAlbumArtById(context, song.getId(), holder.cover);
            }
        } else {
            // Album art paths load with both Glide caches skipped, so each bind re-reads the file,
            // and default_art shows until it arrives.
            Glide.with(context).load(song.getAlbumArt())
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).skipMemoryCache(true).placeholder(R.drawable.default_art).into(holder.cover);
        }

    }

    @Override
    public int getItemCount() {
        return songs.size();
    }


    class AudioViewHolder extends RecyclerView.ViewHolder {
        private TextView title, artist;
        private ImageView cover, badge;

        public AudioViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A position of -1, or one past a list that has shrunk, ends the tap without a
                    // callback.
                    if (getAdapterPosition() < 0 || songs.size() <= getAdapterPosition()) return;
                    if (listener != null)
                        listener.onSongClicked(songs.get(getAdapterPosition()));
                }
            });
            title = itemView.findViewById(R.id.track_title);
            artist = itemView.findViewById(R.id.track_artist);
            cover = itemView.findViewById(R.id.item_image);
            badge = itemView.findViewById(R.id.item_badge);
            // The badge is hidden and gets no click handler, so only the row tap reaches the
            // listener.
            badge.setVisibility(View.GONE);
        }

    }
}
