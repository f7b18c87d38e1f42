/*
 * Binds a list of AudioData songs to rows showing title, album art, artist and duration, and
 * forwards taps to an ArtistActionListener. The song list is the caller's own ArrayList held by
 * reference, so any change to it needs a matching notify call on the adapter. Each view holder
 * wires its three click targets once at creation, and every handler re-reads the current adapter
 * position rather than keeping the bound song, so a recycled row acts on the song it now displays.
 */
package app.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.media.ImageUtils;
import util.DateUtils;
import com.ixvodex.media.R;
import com.ixvodex.media.activity.ListMusicActivityNew;
import com.ixvodex.media.app.App;
import com.ixvodex.media.media.AudioData;

import java.util.ArrayList;

public class ArtistListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private App app;
    private ArtistActionListener listener;
    private ArrayList<AudioData> songs = new ArrayList<>();

    public ArtistListAdapter(Context context, ArrayList<AudioData> songs, ArtistActionListener listener) {
        this.songs = songs;
        this.context = context;
        app = (App) context.getApplicationContext();
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ArtistViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_audio, parent, false));
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder h, int position) {
        ArtistViewHolder holder = (ArtistViewHolder) h;
        AudioData song = songs.get(position);
        holder.title.setText(song.getDisplayName());
        ImageUtils.loadAlbumArt(context, song, holder.cover, context.getResources().getDimensionPixelSize(R.dimen.image_size_56));
        // The artist text gets a trailing " >", so artist X shows as "X >"; tapping that view
        // opens the artist listing wired in ArtistViewHolder.
        holder.artistName.setText(song.getArtist() + " >");
        // getDuration() is divided by 1000 before formatting, so 215000 is passed as 215.
        holder.duration.setText(DateUtils.formatDuration(song.getDuration() / 1000));
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }


    /**
     * Click handlers are installed once per holder; binding only refreshes the displayed content.
     */
    class ArtistViewHolder extends RecyclerView.ViewHolder {
        private TextView title, artistName, duration;
        private ImageView cover, badge;

        public ArtistViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition() returns -1 while a row is being removed or data changes
                    // await layout, and the list may have shrunk since the last bind; both cases
                    // drop the tap instead of reading a wrong or missing index.
                    if (getAdapterPosition() < 0 || songs.size() <= getAdapterPosition()) return;
                    if (listener != null)
                        listener.onSongClicked(songs.get(getAdapterPosition()));
                }
            });
            title = itemView.findViewById(R.id.track_title);
            artistName = itemView.findViewById(R.id.track_artist);
            artistName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() < 0 || songs.size() <= getAdapterPosition())
                        return;

                    AudioData song = songs.get(getAdapterPosition());
                    // Starts ListMusicActivityNew with extras type 2 and the artist name, then
                    // notifies the listener; the activity starts even when no listener is set.
                    Intent intent = new Intent(context, ListMusicActivityNew.class);
                    intent.putExtra("type", 2);
                    intent.putExtra("name", song.getArtist());
                    context.startActivity(intent);
                    if (listener != null) {
                        listener.onArtistOpened();
                    }
                }
            });
            cover = itemView.findViewById(R.id.item_image);
            badge = itemView.findViewById(R.id.item_badge);
            duration = itemView.findViewById(R.id.track_duration);

            // The badge opens the per-song menu through onSongMenu, behind the same position guard
            // as the row tap.
            badge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() < 0 || songs.size() <= getAdapterPosition())
                        return;
                    if (listener != null)
                        listener.onSongMenu(songs.get(getAdapterPosition()));
                }
            });
        }

    }
}
