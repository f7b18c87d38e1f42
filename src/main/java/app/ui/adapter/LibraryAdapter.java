/*
 * Lays out up to five media sections as one flat list in which each section contributes a header
 * followed by its visible rows. View types encode both role and section: even type 2k is the
 * header of section k and odd type 2k+1 is a row of it, so viewType / 2 picks the section
 * everywhere. getItemViewType walks the running total of headers plus visible counts, and
 * sectionOffset subtracts the same total to get a row's index within its section; binding and both
 * click handlers depend on the two agreeing. Header taps flip a section's expanded flag and
 * rebind, while row and menu taps go to the LibraryListener according to the item's class.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.alnolor.base.view.TextViewExt;
import com.ixvodex.media.R;
import com.ixvodex.media.app.App;
import com.ixvodex.media.media.AudioData;
import com.ixvodex.media.setting.DataHolderNew;

import app.core.AppContextHolder;
import app.data.HistoryEntity;
import app.data.Playlist;
import app.media.ImageUtils;
import model.MusicFolder;
import section.MediaSection;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;
import util.DateUtils;

import java.io.File;
import java.util.ArrayList;

public class LibraryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Filled from outside. A section's place in this list fixes its view types (2k and 2k+1), and
     * getItemViewType reads the counts of at most the first four entries.
     */
    public ArrayList<MediaSection> sections = new ArrayList<>();
    private LibraryListener listener;
    private App app;

    public LibraryAdapter(Context context) {
        this.context = context;
        this.app = (App) context.getApplicationContext();
    }

    // Turns an adapter position into an index inside the section of the given item view type
    private int sectionOffset(int position, int adapterPosition) {
        // The first argument is a row view type. The offset is the adapter position of that
        // section's first row: one header for each section up to and including this one, plus the
        // visible rows of every earlier section. For example, with 3 visible rows in section 0,
        // type 3 gives an offset of 2 + 3 = 5, so adapter position 6 maps to index 1. Any other
        // value leaves the offset at 0.
        int offset = 0;
        switch (position) {
            case 1:
                offset = 1;
                break;
            case 3:
                offset = 2 + sections.get(0).getVisibleCount();
                break;
            case 5:
                offset = 3 + sections.get(0).getVisibleCount() + sections.get(1).getVisibleCount();
                break;
            case 7:
                offset = 4 + sections.get(0).getVisibleCount() + sections.get(1).getVisibleCount()
                        + sections.get(2).getVisibleCount();
                break;
            case 9:
                offset = 5 + sections.get(0).getVisibleCount() + sections.get(1).getVisibleCount()
                        + sections.get(2).getVisibleCount() + sections.get(3).getVisibleCount();
                break;
        }
        return adapterPosition - offset;
    }


    @Override
    public int getItemCount() {
        // Each section counts its header plus its visible rows; two sections with 3 and 2 visible
        // rows give 2 + 5 = 7.
        int count = 0;
        for (MediaSection section : sections) {
            count++;
            count += section.getVisibleCount();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) { // header 1
            return 0;
        }
        // t is the position of the next header: one past the previous header plus that section's
        // visible rows. With section 0 showing 3 rows, positions 1 to 3 are type 1 and position 4
        // is header 2.
        int t = 1 + sections.get(0).getVisibleCount();
        if (position < t) { // item
            return 1;
        }
        if (position == t) { // header 2
            return 2;
        }
        t = t + 1 + sections.get(1).getVisibleCount();
        if (position < t) { // item
            return 3;
        }
        if (position == t) { // header 3
            return 4;
        }
        t = t + 1 + sections.get(2).getVisibleCount();
        if (position < t) { // item
            return 5;
        }
        if (position == t) { // header 4
            return 6;
        }
        t = t + 1 + sections.get(3).getVisibleCount();
        if (position < t) { // item
            return 7;
        }
        if (position == t) { // header 5
            return 8;
        }
        // Anything past the fifth header is taken as a row of section 4 (type 9).
        return 9;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Even types are headers and odd types are rows, matching the numbering in
        // getItemViewType.
        if (viewType % 2 == 0) {
            return new HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_header_page, parent, false));
        } else {
            return new TrackViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_music, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The type is recomputed from the position, so the section index (type / 2) and the offset
        // within the section follow the current section counts.
        int viewType = getItemViewType(position);
        if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            // Header type 2k maps to section k; for example, type 4 reads sections.get(2).
            int index = viewType / 2;
            MediaSection section = sections.get(index);
            // The header shows the section title with a bullet separator and the section's total
            // count, which comes from getCount rather than the visible count.
            headerViewHolder.title.setText(section.getTitle() + "  •  ");
            headerViewHolder.subtitle.setText(section.getCount() + " " + context.getString(R.string.tracks));
            if (section.expanded) {
                headerViewHolder.arrowIcon.setImageResource(R.drawable.ic_header_up_arrow);
            } else {
                headerViewHolder.arrowIcon.setImageResource(R.drawable.ic_header_down_arrow);
            }
            // The expand arrow is hidden when the section holds 4 or fewer items; otherwise its
            // direction follows the expanded flag set above.
            if (section.getCount() <= 4) {
                headerViewHolder.arrowIcon.setVisibility(View.GONE);
            } else {
                headerViewHolder.arrowIcon.setVisibility(View.VISIBLE);
            }
        } else {
            TrackViewHolder trackViewHolder = (TrackViewHolder) holder;
            int index = viewType / 2;
            // sectionOffset turns the adapter position into an index within the section, so
            // section.getItem sees 0 for the section's first row.
            int offset = sectionOffset(viewType, position);
            MediaSection section = this.sections.get(index);
            Object object = section.getItem(offset);
            // Only the first row of a section (offset 0) shows the right marker band.
            if (offset == 0) {
                trackViewHolder.rightBand.setVisibility(View.VISIBLE);
            } else {
                trackViewHolder.rightBand.setVisibility(View.GONE);
            }
            // The row's content depends on the class of the section item; any other object,
            // including null, falls through to the default icon and the unknow string.
            if (object instanceof AudioData) {
                AudioData song = (AudioData) object;
                ImageUtils.loadAlbumArt(context, song, trackViewHolder.artwork, context.getResources().getDimensionPixelSize(R.dimen.float_btn_shuffle));
                trackViewHolder.title.setText(song.getDisplayName());
                trackViewHolder.subtitle.setText(song.getArtist());
            } else if (object instanceof Playlist) {
                Playlist playlist = (Playlist) object;
                trackViewHolder.title.setText(playlist.getName());
                // Playlists with an id2 of -1, -2 or -3 get a fixed thumbnail and take their track
                // count from getExtItemCount; any other playlist counts its own audio list.
                if (playlist.getId2() == -1L) {
                    Glide.with(context)
                            .load(R.drawable.ic_most_played_thumbnail)
                            .into(trackViewHolder.artwork);
                    trackViewHolder.subtitle.setText(playlist.getExtItemCount(context) + " " + context.getString(R.string.tracks));
                } else if (playlist.getId2() == -2L) {
                    Glide.with(context)
                            .load(R.drawable.ic_last_play_thumbnail)
                            .into(trackViewHolder.artwork);
                    trackViewHolder.subtitle.setText(playlist.getExtItemCount(context) + " " + context.getString(R.string.tracks));
                } else if (playlist.getId2() == -3L) {
                    Glide.with(context)
                            .load(R.drawable.ic_recent_thumbnail)
                            .into(trackViewHolder.artwork);
                    trackViewHolder.subtitle.setText(playlist.getExtItemCount(context) + " " + context.getString(R.string.tracks));
                } else {
                    trackViewHolder.subtitle.setText(playlist.getAudioList().size() + " " + context.getString(R.string.tracks));
                    // Without a cover path, a generated thumbnail that has not been recycled is
                    // used first; otherwise the album art of the first id is loaded, or of id2
                    // when the id array is empty.
                    if (TextUtils.isEmpty(playlist.getCoverPath())) {
                        Bitmap thumbnail = playlist.getThumbnail(context);
                        if (thumbnail != null && !thumbnail.isRecycled()) {
                            Glide.with(context)
                                    .load(thumbnail)
                                    .apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation
                                            (ImageUtils.cornerRadius(), 0)))
                                    .into(trackViewHolder.artwork);
                        } else {
                            if (playlist.getIds().length > 0) {
                                ImageUtils.loadAlbumThumbnail(context, playlist.getIds()[0], trackViewHolder.artwork, true);
                            } else {
                                ImageUtils.loadAlbumThumbnail(context, playlist.getId2(), trackViewHolder.artwork, true);
                            }
                        }
                    } else {
                        // A custom cover path is loaded with Glide's disk and memory caches
                        // skipped, so the file is read again on every bind and a replaced image at
                        // the same path shows up.
                        Glide.with(context)
                                .load(playlist.getCoverPath())
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .skipMemoryCache(true)
                                .apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation
                                        (ImageUtils.cornerRadius(), 0)))
                                .into(trackViewHolder.artwork);
                    }
                }
            } else if (object instanceof MusicFolder) {
                MusicFolder folder = (MusicFolder) object;
                trackViewHolder.title.setText(folder.getName());
                trackViewHolder.subtitle.setText(folder.getAudioList().size() + " " + context.getString(R.string.tracks));
                // Type 3 folders look for an image under files/img named ext_album_ plus the
                // folder name and fall back to the album art map; all other types use ext_artist_
                // and the artist art map.
                if (folder.getType() == 3) {
                    String imgName = AppContextHolder.getContext().getFilesDir().getPath() +
                            "/img/ext_album_" + folder.getName() + ".png";
                    File extFile = new File(imgName);
                    // An existing custom file is loaded without caching, with the album thumbnail
                    // file shown while it loads; without that file, the path mapped to the folder
                    // name in DataHolderNew is used with the same thumbnail request.
                    if (extFile.exists()) {
                        Glide.with(context)
                                .load(imgName)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .skipMemoryCache(true)
                                .apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation
                                        (ImageUtils.cornerRadius(), 0)))
                                .thumbnail(Glide.with(context).load(ImageUtils.albumThumbnailFile(folder.getName())))
                                .into(trackViewHolder.artwork);
                    } else {
                        String path = DataHolderNew.getFolderArtByAlbum().get(folder.getName());
                        Glide.with(context)
                                .load(path)
                                .apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation
                                        (ImageUtils.cornerRadius(), 0)))
                                .thumbnail(Glide.with(context)
                                        .load(ImageUtils.albumThumbnailFile(folder.getName()))
                                        .apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation
                                                (ImageUtils.cornerRadius(), 0))))
                                .into(trackViewHolder.artwork);
                    }
                } else {
                    String imgName = AppContextHolder.getContext().getFilesDir().getPath() +
                            "/img/ext_artist_" + folder.getName() + ".png";
                    File extFile = new File(imgName);
                    if (extFile.exists()) {
                        // Artist images follow the same pattern, and both the main load and the
                        // thumbnail load get rounded corners.
                        Glide.with(context)
                                .load(imgName)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .skipMemoryCache(true)
                                .apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation
                                        (ImageUtils.cornerRadius(), 0)))
                                .thumbnail(Glide.with(context).load(ImageUtils.albumThumbnailFile(folder.getName()))
                                        .apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(ImageUtils.cornerRadius(), 0))))
                                .into(trackViewHolder.artwork);
                    } else {
                        String path = DataHolderNew.getFolderArtByArtist().get(folder.getName());
                        Glide.with(context)
                                .load(path)
                                .apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation
                                        (ImageUtils.cornerRadius(), 0)))
                                .thumbnail(Glide.with(context).load(ImageUtils.albumThumbnailFile(folder.getName()))
                                        .apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(ImageUtils.cornerRadius(), 0))))
                                .into(trackViewHolder.artwork);
                    }
                }
            } else if (object instanceof HistoryEntity) {
                HistoryEntity history = (HistoryEntity) object;
                // History rows show the play time as yyyy-MM-dd HH:mm:ss; an entry whose song is
                // missing gets the default icon and an empty title.
                trackViewHolder.subtitle.setText(DateUtils.formatDate(history.getTime(), "yyyy-MM-dd HH:mm:ss"));
                AudioData song = history.getAudioData();
                if (song != null) {
                    ImageUtils.loadAlbumArt(context, song, trackViewHolder.artwork, context.getResources().getDimensionPixelSize(R.dimen.float_btn_shuffle));
                    trackViewHolder.title.setText(song.getDisplayName());
                } else {
                    trackViewHolder.artwork.setImageResource(R.drawable.ic_default_song);
                    trackViewHolder.title.setText("");
                }
            } else {
                trackViewHolder.artwork.setImageResource(R.drawable.ic_default_song);
                trackViewHolder.title.setText(R.string.unknow);
                trackViewHolder.subtitle.setText(R.string.unknow);
            }
        }
    }

    /**
     * Optional; without a listener, taps still resolve their item but no callback fires.
     */
    public void setListener(LibraryListener listener) {
        this.listener = listener;
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {
        private TextViewExt title, subtitle;
        private ImageView arrowIcon;

        public HeaderViewHolder(@NonNull View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps that arrive while the holder has no adapter position (-1, for example
                    // during a layout change) are dropped.
                    if (getAdapterPosition() < 0) {
                        return;
                    }
                    // The view type of the tapped header gives its section as type / 2;
                    // notifyDataSetChanged then recomputes the item count and every view type from
                    // the new state.
                    int position = LibraryAdapter.this.getItemViewType(getAdapterPosition());
                    sections.get(position / 2).expanded = !sections.get(position / 2).expanded;
                    notifyDataSetChanged();
                }
            });
            title = itemView.findViewById(R.id.tv_header_title);
            subtitle = itemView.findViewById(R.id.tv_header_subtitle);
            arrowIcon = itemView.findViewById(R.id.iv_arrow);
        }
    }

    class TrackViewHolder extends RecyclerView.ViewHolder {
        private View leftBand, rightBand;
        private TextView title, subtitle;
        private ImageView artwork, menuButton;

        public TrackViewHolder(@NonNull View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() < 0) {
                        return;
                    }
                    // The tapped item is resolved the same way as in binding, from view type to
                    // section and through sectionOffset to index, so both must follow the same
                    // layout; item classes other than the four handled here are ignored.
                    int position = LibraryAdapter.this.getItemViewType(getAdapterPosition());
                    MediaSection section = sections.get(position / 2);
                    Object object = section.getItem(sectionOffset(position, getAdapterPosition()));
                    if (object instanceof AudioData) {
                        AudioData song = (AudioData) object;
                        // Each callback is skipped when no listener has been set through
                        // setListener.
                        if (listener != null) {
                            listener.onTrackClicked(song);
                        }
                    } else if (object instanceof Playlist) {
                        Playlist playlist = (Playlist) object;
                        if (listener != null) {
                            listener.onPlaylistClicked(playlist);
                        }
                    } else if (object instanceof MusicFolder) {
                        MusicFolder musicFolder = (MusicFolder) object;
                        if (listener != null) {
                            listener.onGroupClicked(musicFolder);
                        }
                    } else if (object instanceof HistoryEntity) {
                        HistoryEntity recent = (HistoryEntity) object;
                        if (listener != null) {
                            listener.onRecentClicked(recent);
                        }
                    }
                }
            });
            leftBand = itemView.findViewById(R.id.v_marker);
            rightBand = itemView.findViewById(R.id.v_marker2);
            title = itemView.findViewById(R.id.tv_title);
            subtitle = itemView.findViewById(R.id.tv_subtitle);
            artwork = itemView.findViewById(R.id.iv_thumbnail);
            menuButton = itemView.findViewById(R.id.iv_media_menu);
            menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() < 0) {
                        return;
                    }
                    // This uses the same lookup as the row tap, but each item class goes to its
                    // menu callback.
                    int position = LibraryAdapter.this.getItemViewType(getAdapterPosition());
                    MediaSection section = sections.get(position / 2);
                    Object object = section.getItem(sectionOffset(position, getAdapterPosition()));
                    if (object instanceof AudioData) {
                        AudioData song = (AudioData) object;
                        if (listener != null) {
                            listener.onTrackMenuClicked(song);
                        }
                    } else if (object instanceof Playlist) {
                        Playlist playlist = (Playlist) object;
                        if (listener != null) {
                            listener.onPlaylistMenuClicked(playlist);
                        }
                    } else if (object instanceof MusicFolder) {
                        MusicFolder musicFolder = (MusicFolder) object;
                        if (listener != null) {
                            listener.onGroupMenuClicked(musicFolder);
                        }
                    } else if (object instanceof HistoryEntity) {
                        HistoryEntity recent = (HistoryEntity) object;
                        if (listener != null) {
                            listener.onRecentMenuClicked(recent);
                        }
                    }
                }
            });
            // Every row shows the overflow icon on its menu button, whatever the item's class.
            menuButton.setImageResource(R.drawable.ic_more_vert);
        }
    }
}
