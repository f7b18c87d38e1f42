package app.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvodex.media.R;

import app.media.ImageUtils;
import model.PlayingItem;

import java.util.ArrayList;

/**
 * Rows of the play queue (QueueView, PlayingListActicity). The row at the current position gets
 * the accent title and a play/pause mark that follows setPlaying. A tap reports onItemClick, the
 * check box onSelectionToggle (the listener flips the item), and touching the handle onStartDrag.
 */
public class PlayingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private PlayingAdapterListener listener;
    private ArrayList<PlayingItem> items = new ArrayList<>();
    private int currentPosition = -1;
    private boolean playing = false;

    /**
     * The list is kept by reference. Callers must notify the adapter after they change it.
     */
    public PlayingAdapter(Context context, ArrayList<PlayingItem> items, PlayingAdapterListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    /**
     * Whether the current track plays; shown on the current row after the next bind.
     */
    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    /**
     * The queue position of the current track; -1 marks no row.
     */
    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    /**
     * Moves one item of the shared list and animates the move. Called for each step of a drag
     * after the service queue was moved the same way.
     */
    public void moveItem(int from, int to) {
        if (from < 0 || to < 0 || from >= items.size() || to >= items.size()) return;
        items.add(to, items.remove(from));
        notifyItemMoved(from, to);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PlayingViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_playing, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder h, int position) {
        PlayingViewHolder holder = (PlayingViewHolder) h;
        PlayingItem item = items.get(position);
        holder.title.setText(item.getAudioData().getDisplayName());
        holder.artist.setText(item.getAudioData().getArtist());
        ImageUtils.loadAlbumArt(context, item.getAudioData(), holder.art,
                context.getResources().getDimensionPixelSize(R.dimen.image_size_40));

        // Every branch sets the mark and colour, because rows are reused.
        if (position == currentPosition) {
            holder.title.setTextColor(ContextCompat.getColor(context, R.color.accentColor));
            holder.state.setVisibility(View.VISIBLE);
            holder.state.setImageResource(playing ? R.drawable.ic_play_white : R.drawable.ic_pause_white);
        } else {
            holder.title.setTextColor(ContextCompat.getColor(context, R.color.colorTitle));
            holder.state.setVisibility(View.GONE);
        }
        // Binding the box from the model stops recycled rows from showing another item's state.
        holder.checkBox.setChecked(item.isSelected());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    class PlayingViewHolder extends RecyclerView.ViewHolder {
        private TextView title, artist;
        private ImageView art, state;
        private AppCompatCheckBox checkBox;
        private View dragHandle;

        @SuppressLint("ClickableViewAccessibility")
        public PlayingViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.txt_playing_title);
            artist = itemView.findViewById(R.id.txt_playing_artist);
            art = itemView.findViewById(R.id.iv_playing_art);
            state = itemView.findViewById(R.id.iv_playing_state);
            checkBox = itemView.findViewById(R.id.cb_playing_select);
            dragHandle = itemView.findViewById(R.id.btn_playing_drag);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignores taps on rows with no valid position or beyond the current list.
                    if (getAdapterPosition() < 0 || items.size() <= getAdapterPosition()) return;
                    if (listener != null)
                        listener.onItemClick(getAdapterPosition());
                }
            });

            // The box has toggled itself already; the listener flips the item and notifies, and
            // the rebind sets the box from the item again.
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() < 0 || items.size() <= getAdapterPosition()) return;
                    if (listener != null)
                        listener.onSelectionToggle(getAdapterPosition());
                }
            });

            // Touching the handle starts a drag at once, without the long press the row needs.
            dragHandle.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                        if (listener != null)
                            listener.onStartDrag(PlayingViewHolder.this);
                        return true;
                    }
                    return false;
                }
            });
        }

    }
}
