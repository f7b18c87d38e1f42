/*
 * Shows music folder entries with name, cover, song count and a checkbox, and flips each folder's
 * selected flag in place when its row or checkbox is tapped. Covers depend on folder type: albums
 * and artists prefer an image file saved under the app files directory by folder name and
 * otherwise load from a DataHolderNew map keyed by name, each with an album thumbnail preview,
 * while favourites use a tinted drawable. Every toggle passes the folder plus the row's and cover
 * view's coordinates to a CategorySelectListener. The folder list is the caller's own and is
 * changed through setSelected.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.ixvodex.media.R;
import com.ixvodex.media.app.App;
import com.ixvodex.media.setting.DataHolderNew;

import app.core.AppContextHolder;
import app.media.ImageUtils;
import model.MusicFolder;

import java.io.File;
import java.util.ArrayList;

public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<MusicFolder> categories = new ArrayList<>();
    private App app;
    private CategorySelectListener listener;

    public CategoryAdapter(Context context, ArrayList<MusicFolder> items, CategorySelectListener listener) {
        this.categories = items;
        this.context = context;
        this.app = (App) this.context.getApplicationContext();
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        CategoryViewHolder viewHolder = (CategoryViewHolder) holder;
        MusicFolder item = categories.get(position);
        viewHolder.nameView.setText(item.getName());
        // Clears any tint a recycled cover view kept from a favourites row, since only type 1 sets
        // one.
        viewHolder.coverView.clearColorFilter();
        // type 3: album, type 2: artist, type 1: favorites
        if(item.getType() == 3){
            // The folder name is inserted verbatim, e.g. a folder named Blue gives the files
            // directory path followed by /img/ext_album_Blue.png.
            String path = AppContextHolder.getContext().getFilesDir().getPath()+"/img/ext_album_"+item.getName()+".png";
            // A saved file is loaded with Glide's disk and memory caches skipped, so a replaced
            // file at the same path is read again instead of served from cache.
            if(new File(path).exists()){
                ((RequestBuilder) ((RequestBuilder) Glide.with(context)
                        .load(new File(path))
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)).skipMemoryCache(true))
                        .thumbnail(Glide.with(context).load(ImageUtils.albumThumbnailFile(item.getName())))
                        .into(viewHolder.coverView);
            }else{
                // Without a saved file the cover comes from the album art map keyed by folder
                // name, and Glide shows the thumbnail request while the main one loads.
                Glide.with(context).load(DataHolderNew.getFolderArtByAlbum().get(item.getName()))
                        .thumbnail(Glide.with(context).load(ImageUtils.albumThumbnailFile(item.getName())))
                        .into(viewHolder.coverView);
            }
        }else if(item.getType() == 2){
            // Same scheme as albums with an ext_artist_ prefix; the thumbnail still comes from
            // albumThumbnailFile with the artist name.
            String path = AppContextHolder.getContext().getFilesDir().getPath()+"/img/ext_artist_"+item.getName()+".png";
            if(new File(path).exists()){
                ((RequestBuilder) ((RequestBuilder) Glide.with(context)
                        .load(new File(path))
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)).skipMemoryCache(true))
                        .thumbnail(Glide.with(context).load(ImageUtils.albumThumbnailFile(item.getName())))
                        .into(viewHolder.coverView);
            }else{
                // Falls back to the artist art map keyed by folder name, with the same thumbnail
                // preview.
                Glide.with(context).load(DataHolderNew.getFolderArtByArtist().get(item.getName()))
                        .thumbnail(Glide.with(context).load(ImageUtils.albumThumbnailFile(item.getName())))
                        .into(viewHolder.coverView);
            }
        }else if(item.getType() == 1){
            // SRC_IN replaces the drawable's colours with the colour resource while keeping its
            // alpha shape.
            viewHolder.coverView.setImageResource(2131231210);
            viewHolder.coverView.setColorFilter(ContextCompat.getColor(context,2131099758), PorterDuff.Mode.SRC_IN);
        }
        // The count is the number of audio entries followed by a string resource, e.g. 12 entries
        // gives "12 " plus that string.
        viewHolder.countView.setText(item.getAudioList().size()+" "+context.getString(2131820831));
        // Setting the box from the stored flag keeps a recycled row from showing the previous
        // folder's check state.
        viewHolder.checkBox.setChecked(item.isSelected());
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CategoryViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(2131558430, parent, false));
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private TextView countView;
        private ImageView coverView;
        private AppCompatCheckBox checkBox;

        public CategoryViewHolder(@NonNull View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() < 0) return;
                    if(categories.size()>getAdapterPosition()){
                        // The flag is flipped before the listener runs, so the listener sees the
                        // new state.
                        categories.get(getAdapterPosition()).setSelected(!categories.get(getAdapterPosition()).isSelected());
                        // Coordinates passed are the row's X and Y within its parent and the cover
                        // view's X and Y within its own parent.
                        if(listener != null)
                            listener.onCategorySelected(categories.get(getAdapterPosition()), v.getX(),
                                    v.getY(), v.findViewById(2131361901).getX(), v.findViewById(2131361901).getY());
                        // A row tap does not toggle the checkbox by itself, so it is set from the
                        // model here.
                        checkBox.setChecked(categories.get(getAdapterPosition()).isSelected());
                    }
                }
            });
            nameView = itemView.findViewById(R.id.txt_name);
            countView = itemView.findViewById(R.id.txt_count);
            // The cover view id is looked up again in both click handlers to read its coordinates.
            coverView = itemView.findViewById(2131361901);
            checkBox = itemView.findViewById(R.id.cb_playlist);
            // Clicking the checkbox toggles its own checked state, so this handler only flips the
            // model, and it reads coordinates from itemView because v is the checkbox.
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() < 0) return;
                    if(categories.size()>getAdapterPosition()){
                        categories.get(getAdapterPosition()).setSelected(!categories.get(getAdapterPosition()).isSelected());
                       if(listener != null)
                            listener.onCategorySelected(categories.get(getAdapterPosition()), itemView.getX(),
                                    itemView.getY(), itemView.findViewById(2131361901).getX(), itemView.findViewById(2131361901).getY());
                    }
                }
            });
        }
    }
}
