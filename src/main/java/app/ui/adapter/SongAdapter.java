/*
 * Shows playing items as selectable rows with title, artist, album art and a checkbox, flipping
 * each item's selected flag in place when its row or checkbox is tapped. Each toggle passes the
 * item with the row's and artwork view's coordinates to a SongSelectListener. It inflates the same
 * layout resource as CategoryAdapter and uses the same view ids, placing the artist in the count
 * text view and the art in the cover view.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvodex.media.R;
import com.ixvodex.media.app.App;

import app.media.ImageUtils;
import model.PlayingItem;

import java.util.ArrayList;

public class SongAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<PlayingItem> songs = new ArrayList<>();
    private App app;
    private SongSelectListener listener;

    public SongAdapter(Context context, ArrayList<PlayingItem> items, SongSelectListener listener) {
        this.songs = items;
        this.context = context;
        this.app = (App) this.context.getApplicationContext();
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        SongViewHolder viewHolder = (SongViewHolder) holder;
        PlayingItem item = songs.get(position);
        // The title is the display name with no file-name fallback.
        viewHolder.titleView.setText(item.getAudioData().getDisplayName());
        // Art size is a dimension resource resolved to pixels.
        ImageUtils.loadAlbumArt(context, item.getAudioData(), viewHolder.albumView, context.getResources()
                .getDimensionPixelSize(2131166105));
        viewHolder.artistView.setText(item.getAudioData().getArtist());
        // Setting the box from the stored flag keeps a recycled row from showing another item's
        // check state.
        viewHolder.checkBox.setChecked(item.isSelected());
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SongViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(2131558430, parent, false));
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    class SongViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView artistView;
        private ImageView albumView;
        private AppCompatCheckBox checkBox;

        public SongViewHolder(@NonNull View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() < 0) return;
                    if(songs.size()>getAdapterPosition()){
                        // The flag is flipped before the listener runs, so the listener sees the
                        // new state.
                        songs.get(getAdapterPosition()).setSelected(!songs.get(getAdapterPosition()).isSelected());
                        if(listener != null)
                            listener.onSongSelected(songs.get(getAdapterPosition()), v.getX(),
                                    v.getY(), v.findViewById(2131361901).getX(), v.findViewById(2131361901).getY());
                        // A row tap does not toggle the checkbox by itself, so it is set from the
                        // model here.
                        checkBox.setChecked(songs.get(getAdapterPosition()).isSelected());
                    }
                }
            });
            titleView = itemView.findViewById(R.id.txt_name);
            artistView = itemView.findViewById(R.id.txt_count);
            // The artwork view id is looked up again in both click handlers to read its
            // coordinates.
            albumView = itemView.findViewById(2131361901);
            checkBox = itemView.findViewById(R.id.cb_playlist);
            // Clicking the checkbox toggles its own checked state, so this handler only flips the
            // model.
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() < 0) return;
                    if(songs.size()>getAdapterPosition()){
                        songs.get(getAdapterPosition()).setSelected(!songs.get(getAdapterPosition()).isSelected());
                       // Coordinates come from itemView because v here is the checkbox.
                       if(listener != null)
                            listener.onSongSelected(songs.get(getAdapterPosition()), itemView.getX(),
                                    itemView.getY(), itemView.findViewById(2131361901).getX(), itemView.findViewById(2131361901).getY());
                    }
                }
            });
        }
    }
}
