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
import com.bumptech.glide.request.RequestOptions;
import com.ixvodex.media.R;

import app.media.ImageUtils;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;
import model.VideoFolder;
import model.VideoItem;

import java.util.ArrayList;

/**
 * Video folder rows (VideoView, ListVideoActivity): a frame of the folder's first video, the
 * directory name, the video count and a menu icon. A tap reports onFolderClick, the menu icon
 * onFolderMenu.
 */
public class VideoFolderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private VideoFolderListener listener;
    private ArrayList<VideoFolder> folders = new ArrayList<>();

    /**
     * The list is kept by reference. Callers must notify the adapter after they change it.
     */
    public VideoFolderAdapter(Context context, ArrayList<VideoFolder> folders, VideoFolderListener listener) {
        this.folders = folders;
        this.context = context;
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VideoFolderViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_video_folder, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder h, int position) {
        VideoFolderViewHolder holder = (VideoFolderViewHolder) h;
        VideoFolder folder = folders.get(position);
        holder.title.setText(folder.getName());
        holder.count.setText(folder.getVideos().size() + " " + context.getString(R.string.videos));

        // The thumbnail is a frame of the first video: its content Uri when it has one, else its
        // file path. An empty folder shows the folder icon.
        if (folder.getVideos().size() > 0) {
            VideoItem first = folder.getVideos().get(0);
            Object source = first.getUri() != null ? first.getUri() : first.getPath();
            Glide.with(context).load(source)
                    .apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(ImageUtils.cornerRadius(), 0)))
                    .error(R.drawable.ic_folder_cover)
                    .into(holder.thumbnail);
        } else {
            Glide.with(context).clear(holder.thumbnail);
            holder.thumbnail.setImageResource(R.drawable.ic_folder_cover);
        }
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }


    class VideoFolderViewHolder extends RecyclerView.ViewHolder {
        private TextView title, count;
        private ImageView thumbnail, menu;

        public VideoFolderViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.txt_video_folder_name);
            count = itemView.findViewById(R.id.txt_video_folder_count);
            thumbnail = itemView.findViewById(R.id.iv_video_folder_thumb);
            menu = itemView.findViewById(R.id.btn_video_folder_more);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignores taps on rows with no valid position or beyond the current list, and
                    // repeated taps that would open the folder twice.
                    if (getAdapterPosition() < 0 || folders.size() <= getAdapterPosition()) return;
                    if (!ImageUtils.tryAcquireTap()) return;
                    if (listener != null)
                        listener.onFolderClick(folders.get(getAdapterPosition()));
                }
            });

            menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() < 0 || folders.size() <= getAdapterPosition()) return;
                    if (listener != null)
                        listener.onFolderMenu(folders.get(getAdapterPosition()));
                }
            });
        }

    }
}
