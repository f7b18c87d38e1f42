/*
 * Binds a list of audio records to recycler rows showing title, artist, album art and duration,
 * and forwards taps on a row, its more button or its artist label to an AudioActionListener. The
 * adapter keeps a reference to the caller's list rather than a copy, so changes the caller makes
 * to that list are what later binds and taps read. The mode given to the constructor is read both
 * when binding and when creating view holders, so mode 2 drops the artist marker and the artist
 * click handler together.
 */
package app.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvodex.media.R;
import com.ixvodex.media.app.App;
import com.ixvodex.media.media.AudioData;

import app.media.ImageUtils;
import util.DateUtils;

import java.io.File;
import java.util.ArrayList;

public class AudioListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * The empty list here is replaced by the constructor argument, which may be null; getItemCount
     * treats null as zero rows.
     */
    private ArrayList<AudioData> audios = new ArrayList<>();
    private App app;
    private AudioActionListener listener;
    /**
     * Display mode; only the value 2 is tested anywhere in this class.
     */
    private int mode;

    public AudioListAdapter(int mode, Context context, ArrayList<AudioData> audios, AudioActionListener listener) {
        this.context = context;
        this.mode = mode;
        // The cast requires the given context to belong to an application whose class is App.
        this.app = (App) this.context.getApplicationContext();
        this.listener = listener;
        this.audios = audios;
    }

    @Override
    public int getItemCount() {
        // A null list reports no rows, so onBindViewHolder is never reached with it.
        return audios == null? 0 : audios.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        AudioViewHolder viewHolder = (AudioViewHolder) holder;
        AudioData data = audios.get(position);

        // A null entry returns early without touching any of the row's views.
        if(data == null) return;

        // With no display name the title falls back to the last segment of the data path, e.g. a
        // data value of /music/a/song.mp3 shows song.mp3.
        if(TextUtils.isEmpty(data.getDisplayName())){
            viewHolder.titleView.setText(new File(data.getData()).getName());
        }else {
            viewHolder.titleView.setText(data.getDisplayName());
        }

        // in mode 2 the artist is shown without the link marker and is not clickable
        if(mode != 2){
            viewHolder.artistView.setText(data.getArtist()+" >");
        }else {
            viewHolder.artistView.setText(data.getArtist());
        }
        // The art size is a dimension resource resolved to pixels for the current screen density.
        ImageUtils.loadAlbumArt(context, data, viewHolder.artView, context.getResources()
                .getDimensionPixelSize(2131166104));

        // The duration is divided by 1000 before formatting, e.g. 215000 becomes 215; integer
        // division drops any remainder.
        viewHolder.durationView.setText(DateUtils.formatDuration(data.getDuration()/1000));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AudioViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(2131558651, parent, false));
    }

    class AudioViewHolder extends RecyclerView.ViewHolder {
        private ImageView artView, moreButton;
        private TextView titleView, artistView;
        private TextView durationView;

        public AudioViewHolder(@NonNull View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is negative while the row has no settled position, such
                    // as during removal, so the tap is ignored.
                    if (getAdapterPosition() < 0) return;
                    // The size check skips a position beyond a list that has shrunk since layout,
                    // and a missing listener makes the tap a no-op.
                    if(audios.size()>getAdapterPosition() && listener != null)
                        listener.onItemClick(audios.get(getAdapterPosition()));
                }
            });
            artView = itemView.findViewById(R.id.iv_art);
            titleView = itemView.findViewById(2131362928);
            artistView = itemView.findViewById(R.id.txt_artist);
            // Artist taps are wired only outside mode 2, matching the plain artist text that
            // onBindViewHolder sets in that mode.
            if(mode != 2)
                artistView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getAdapterPosition() < 0) return;
                        if(audios.size()>getAdapterPosition() && listener != null)
                            listener.onArtistClick(audios.get(getAdapterPosition()));
                    }
                });
            moreButton = itemView.findViewById(2131362925);
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() < 0) return;
                    if(audios.size()>getAdapterPosition() && listener != null)
                        listener.onMoreClick(audios.get(getAdapterPosition()));
                }
            });
            durationView = itemView.findViewById(R.id.txt_duration);
        }
    }
}
