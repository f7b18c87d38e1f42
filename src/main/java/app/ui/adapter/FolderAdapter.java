/*
 * Shows MusicFolder rows with the folder's last path segment, a cover image, a track count and a
 * star that adds or removes the folder path in one playlist. That playlist is found once in the
 * constructor from Playlist.loadAll and is shared by binding and the star handler, so the star
 * state is read from and written to that same object. Row and menu taps go to a
 * FolderActionListener, while the star toggle is handled entirely inside the adapter.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.core.AppContextHolder;
import app.data.Playlist;
import model.MusicFolder;
import app.media.ImageUtils;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;
import com.bumptech.glide.Glide;
import com.ixvodex.media.R;
import com.ixvodex.media.app.App;

import java.io.File;
import java.util.ArrayList;

public class FolderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private App app;
    private FolderActionListener listener;
    private ArrayList<MusicFolder> folders = new ArrayList<>();
    /**
     * Stays null when no playlist has getId2() == -3; then stars show no image and star taps do
     * nothing.
     */
    private Playlist favoritePlaylist = null;

    public FolderAdapter(Context context, ArrayList<MusicFolder> folders, int fill, FolderActionListener listener) {
        this.folders = folders;
        this.context = context;
        app = (App) context.getApplicationContext();
        this.listener = listener;

        // Loads every playlist from the database and keeps the first one with getId2() == -3;
        // later matches are ignored.
        for (Playlist p : Playlist.loadAll(app.database.playlistDao(), context)) {
            if (p.getId2() == -3) {
                favoritePlaylist = p;
                break;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FolderViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_folder, parent, false));
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder h, int position) {
        FolderViewHolder holder = (FolderViewHolder) h;
        MusicFolder folder = folders.get(position);
        // The title holds the last path segment when the folder exists on disk, and is cleared otherwise.
        if (new File(folder.getName()).exists()) {
            holder.title.setText(new File(folder.getName()).getName());
        } else {
            holder.title.setText("");
        }

        // The primary image is a per-folder PNG under the app files dir, named from the folder
        // path with every slash turned into an underscore, e.g. /sdcard/Music gives
        // img/ext_folder__sdcard_Music.png; both Glide caches are skipped so a rewritten file
        // shows on the next bind. ImageUtils.albumThumbnailPath supplies a thumbnail request Glide
        // can show until the primary loads, and both use the same rounded corners.
        Glide.with(context).load(AppContextHolder.getContext().getFilesDir().getPath() + "/img/ext_folder_" + folder.getName().replaceAll("/", "_") + ".png").diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).skipMemoryCache(true).apply(com.bumptech.glide.request.RequestOptions.bitmapTransform(new RoundedCornersTransformation(ImageUtils.cornerRadius(), 0))).thumbnail(Glide.with(context).load(ImageUtils.albumThumbnailPath(folder.getName())).apply(com.bumptech.glide.request.RequestOptions.bitmapTransform(new RoundedCornersTransformation(ImageUtils.cornerRadius(), 0)))).into(holder.cover);

        // The count is the size of the folder's audio list followed by the track_cap text, e.g.
        // "12 " plus that string.
        holder.count.setText(folder.getAudioList().size() + " " + context.getString(R.string.track_cap));

        // The star is bound from containsExtItem for the folder path: filled and tinted with
        // accentColor when present, an untinted outline otherwise.
        if (favoritePlaylist == null) {
            holder.favoriteToggle.setImageDrawable(null);
        } else {
            if (favoritePlaylist.containsExtItem(context, folder.getName())) {
                holder.favoriteToggle.setImageResource(R.drawable.star_fill);
                holder.favoriteToggle.setColorFilter(ContextCompat.getColor(context, R.color.accentColor), PorterDuff.Mode.SRC_IN);
            } else {
                holder.favoriteToggle.setImageResource(R.drawable.star);
                holder.favoriteToggle.clearColorFilter();
            }
        }
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }


    class FolderViewHolder extends RecyclerView.ViewHolder {
        private TextView title, count;
        private ImageView cover, menu, favoriteToggle;

        public FolderViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() < 0 || folders.size() <= getAdapterPosition()) return;
                    if (listener != null)
                        listener.onFolderClicked(folders.get(getAdapterPosition()));
                }
            });
            title = itemView.findViewById(R.id.track_title);
            // The layout's track_artist view carries the track count, and item_badge acts as the
            // menu button.
            count = itemView.findViewById(R.id.track_artist);
            cover = itemView.findViewById(R.id.item_image);
            menu = itemView.findViewById(R.id.item_badge);
            favoriteToggle = itemView.findViewById(R.id.favorite);

            // The menu button reports through onFolderLongClicked; no long-click listener is
            // installed on the row itself.
            menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() < 0 || folders.size() <= getAdapterPosition())
                        return;
                    if (listener != null)
                        listener.onFolderLongClicked(folders.get(getAdapterPosition()));
                }
            });

            favoriteToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Membership is re-checked at tap time rather than taken from the drawn icon,
                    // so the toggle follows the playlist even if the icon is out of date.
                    if (getAdapterPosition() < 0 || folders.size() <= getAdapterPosition())
                        return;
                    String path = folders.get(getAdapterPosition()).getName();
                    if (favoritePlaylist != null) {
                        if (favoritePlaylist.containsExtItem(context, path)) {
                            // Icon, toast and tint change together with the playlist edit and
                            // match what onBindViewHolder would draw, so the row needs no notify
                            // call.
                            favoriteToggle.setImageResource(R.drawable.star);
                            favoritePlaylist.removeExtItem(context, path);
                            Toast.makeText(context, context.getString(R.string.unfavorite), Toast.LENGTH_SHORT).show();
                            favoriteToggle.clearColorFilter();
                        } else {
                            favoriteToggle.setImageResource(R.drawable.star_fill);
                            favoritePlaylist.addExtItem(context, path);
                            Toast.makeText(context, context.getString(R.string.favorite), Toast.LENGTH_SHORT).show();
                            favoriteToggle.setColorFilter(ContextCompat.getColor(context, R.color.accentColor), PorterDuff.Mode.SRC_IN);
                        }
                    }
                }
            });
        }

    }
}
