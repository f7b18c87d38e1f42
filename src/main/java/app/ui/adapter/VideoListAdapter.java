/*
 * Binds video items to rows with thumbnail, title and a line combining duration and date, and
 * reports row taps by position and more-button taps by item to a VideoActionListener. The remove
 * icon's visibility is fixed for the adapter by the constructor flag and applied once to each view
 * holder it creates. The list is the caller's own, and getItemCount dereferences it, so it must
 * not be null.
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
import com.ixvodex.media.R;
import com.ixvodex.media.app.App;

import model.VideoItem;
import util.AppLog;
import util.DateUtils;

import java.util.ArrayList;

public class VideoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<VideoItem> items;
    private App app;

    private VideoActionListener listener;

    /**
     * The default true is always overwritten by the constructor argument.
     */
    private boolean showDeleteButton = true;

    public VideoListAdapter(Context context, ArrayList<VideoItem> video, VideoActionListener listener, boolean showDeleteBtn) {
        this.items = video;
        this.context = context;
        this.app = (App) this.context.getApplicationContext();
        this.listener = listener;
        this.showDeleteButton = showDeleteBtn;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        VideoViewHolder viewHolder = (VideoViewHolder) holder;
        VideoItem item = items.get(position);
        viewHolder.titleView.setText(item.getDisplayName());

        // A content Uri takes priority and is also logged; without one the thumbnail loads from
        // the file path.
        if(item.getUri() != null){
            AppLog.log(item.getUri().toString());
            Glide.with(context).load(item.getUri()).into(viewHolder.thumbnailView);
        }else {
            Glide.with(context).load(item.getPath()).into(viewHolder.thumbnailView);
        }

        // The duration is divided by 1000 and cast to int, e.g. 3723000 becomes 3723, then joined
        // to the formatted date with " - ".
        viewHolder.durationView.setText(DateUtils.formatDuration((int) (item.getDuration()/1000))+" - "+DateUtils.formatDate(item.getDate()));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VideoViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(2131558463, parent, false));
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    class VideoViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbnailView, removeIcon;
        private ImageView moreButton;
        private TextView titleView;
        private TextView durationView;

        public VideoViewHolder(@NonNull View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() < 0) return;
                    // The row tap passes the position rather than the item, so the listener must
                    // index this same list.
                    if(items.size()>getAdapterPosition() && listener != null)
                        listener.onItemClick(getAdapterPosition());
                }
            });
            moreButton = itemView.findViewById(2131362096);
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() < 0) return;
                    if(items.size()>getAdapterPosition() && listener != null)
                        listener.onItemMoreClick(items.get(getAdapterPosition()));
                }
            });
            thumbnailView = itemView.findViewById(2131362098);
            titleView = itemView.findViewById(2131362100);
            durationView = itemView.findViewById(R.id.txt_time);
            removeIcon = itemView.findViewById(R.id.btn_remove);
            // Visibility is set when the holder is created, which works because the flag does not
            // change after construction.
            if(showDeleteButton)
                removeIcon.setVisibility(View.VISIBLE);
            else
                removeIcon.setVisibility(View.GONE);
            moreButton = itemView.findViewById(2131362096);
        }
    }
}
