/*
 * Lists play-history entries, each bound to its song's artwork and name plus the formatted play
 * time. The list passed to the constructor is kept as the backing store, so the caller's later
 * edits show once the adapter is notified. Row taps and menu-button taps report only the adapter
 * position to the ItemActionListener, as onItemClick and onItemRemove, after checking that the
 * position still falls inside the list.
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

import com.ixvodex.media.R;
import com.ixvodex.media.app.App;
import com.ixvodex.media.media.AudioData;

import app.data.HistoryEntity;
import app.media.ImageUtils;
import util.DateUtils;

import java.util.ArrayList;

public class RecentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<HistoryEntity> items = new ArrayList<>();
    private Context context;
    private App app;
    private ItemActionListener listener;

    public RecentAdapter(Context context,ArrayList<HistoryEntity> historyEntities, ItemActionListener listener) {
        // The field's initial empty list is replaced by the caller's list object itself.
        this.items = historyEntities;
        this.context = context;
        this.app = (App) context.getApplicationContext();
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        RecentViewHolder recentViewHolder = (RecentViewHolder) holder;
        HistoryEntity recent = items.get(position);
        AudioData song = recent.getAudioData();
        // An entry whose song is missing shows the default icon and an empty title, but still
        // shows its date.
        if(song != null) {
            ImageUtils.loadAlbumArt(context, song, recentViewHolder.artwork, context.getResources().getDimensionPixelSize(R.dimen.float_btn_shuffle));
            recentViewHolder.title.setText(song.getDisplayName());
        }else {
            recentViewHolder.artwork.setImageResource(R.drawable.ic_default_song);
            recentViewHolder.title.setText("");
        }
        // DateUtils formats the history time as yyyy-MM-dd HH:mm:ss.
        recentViewHolder.date.setText(DateUtils.formatDate(recent.getTime(),"yyyy-MM-dd HH:mm:ss"));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RecentViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recent, parent, false));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class RecentViewHolder extends RecyclerView.ViewHolder {
        private TextView title, date;
        private ImageView artwork, menuButton;

        public RecentViewHolder(@NonNull View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Position -1 means the holder is no longer tied to an item, for example
                    // during a layout change; the size check also drops taps on rows whose item
                    // was removed before the adapter was notified.
                    if (getAdapterPosition() < 0) {
                        return;
                    }
                    if (items.size() > getAdapterPosition()) {
                        if (listener != null) {
                            listener.onItemClick(getAdapterPosition());
                        }
                    }
                }
            });
            title = itemView.findViewById(R.id.tv_title);
            date = itemView.findViewById(R.id.tv_subtitle);
            artwork = itemView.findViewById(R.id.iv_thumbnail);
            menuButton = itemView.findViewById(R.id.iv_media_menu);
            menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() < 0) {
                        return;
                    }
                    if (items.size() > getAdapterPosition()) {
                        if (listener != null) {
                            // The menu button acts as a remove action and passes the position, so
                            // the listener gets the index rather than the entry.
                            listener.onItemRemove(getAdapterPosition());
                        }
                    }
                }
            });
            // The overflow icon is set in code for every row.
            menuButton.setImageResource(R.drawable.ic_more_vert);
        }
    }
}
