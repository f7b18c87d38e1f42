/*
 * Lists background images with a fixed built-in entry at position 0 followed by each file from
 * ImageUtils.listBackgroundImages, marking one file as selected. selectedIndex counts files, not
 * adapter positions, so file i appears at position i+1. A tap on the built-in entry goes to
 * onHeaderClick, while a file tap records the file's index, reports the file and rebinds every row
 * so the mark moves.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.ixvodex.media.R;
import com.ixvodex.media.app.App;

import app.media.ImageUtils;

import java.io.File;
import java.util.ArrayList;

public class FileListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<File> files = new ArrayList<>();
    private App app;
    private FileSelectListener listener;
    /**
     * Index into files, not an adapter position; starting at 0 marks the first file until changed.
     */
    private int selectedIndex = 0;

    public FileListAdapter(Context context, FileSelectListener listener) {
        this.context = context;
        this.app = (App) this.context.getApplicationContext();
        this.listener = listener;
        // The file list is filled only here; no method in this class reloads it.
        files.addAll(ImageUtils.listBackgroundImages());
    }

    /**
     * Linear search by exact path string: an unmatched path leaves the selection unchanged, and
     * with duplicate paths the first match wins. No notify is sent, so the caller must refresh the
     * list.
     */
    public void selectPath(String path){
        for(File f : files){
            if(f.getPath().equals(path)){
                selectedIndex = files.indexOf(f);
                break;
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        FileViewHolder viewHolder = (FileViewHolder) holder;

        // position 0 shows the built-in drawable, files start at position 1
        if(position == 0){
            // The built-in entry gets an 8 pixel corner radius like the file rows.
            Glide.with(context).load(2131231065).apply(RequestOptions.bitmapTransform(new RoundedCorners(8))).into(viewHolder.thumbnailView);
            // The built-in entry always gets its own fixed icon, independent of selectedIndex.
            viewHolder.checkView.setImageResource(2131231583);
        }else {
            // Positions are shifted by one for the built-in entry, e.g. position 3 shows
            // files.get(2).
            File item = files.get(position - 1);
            Glide.with(context).load(item).apply(RequestOptions.bitmapTransform(new RoundedCorners(8))).into(viewHolder.thumbnailView);
            if(selectedIndex == position - 1){
                viewHolder.checkView.setImageResource(2131231584);
            }else {
                // Unselected rows clear the icon so a recycled holder does not keep an old mark.
                viewHolder.checkView.setImageDrawable(null);
            }
        }


    }

    /**
     * Sets the file index directly with no bounds check and no notify; the caller must refresh.
     */
    public void setSelectedIndex(int index){
        selectedIndex = index;
    }

    @Override
    public int getItemCount() {
        // One extra row for the built-in entry, so an empty file list still shows one row.
        return files.size()+1;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FileViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(2131558458, parent, false));
    }

    class FileViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbnailView;
        private ImageView checkView;

        public FileViewHolder(@NonNull View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() < 0) return;
                    if(getAdapterPosition() == 0){
                        listener.onHeaderClick();
                    }else {
                        // The index is stored before the callback, and notifyDataSetChanged then
                        // rebinds all rows so the previous mark is cleared.
                        selectedIndex = getAdapterPosition() - 1;
                        listener.onFileClick(files.get(getAdapterPosition() - 1));
                        notifyDataSetChanged();
                    }
                }
            });
            thumbnailView = itemView.findViewById(2131362063);
            checkView = itemView.findViewById(R.id.iv_selected);

        }
    }
}
