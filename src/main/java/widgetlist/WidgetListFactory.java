package widgetlist;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import androidx.core.content.ContextCompat;

import com.ixvodex.media.R;
import com.ixvodex.media.media.AudioData;
import com.ixvodex.media.setting.DataHolderNew;

import java.util.ArrayList;

import app.media.ThemePreferences;
import app.media.util.PlaybackControl;

/**
 * Rows of the queue list in the 4x4 widget (Widget44Provider's lvPlaylist). Each row shows the
 * song's name and artist and carries its queue index as the "position" fill-in extra, which the
 * provider's item template turns into a play-at-that-index request.
 */
public class WidgetListFactory implements RemoteViewsService.RemoteViewsFactory {

    private final Context context;
    private final ArrayList<AudioData> songs = new ArrayList<>();

    public WidgetListFactory(Context context) {
        this.context = context;
    }

    @Override
    public void onCreate() {
        loadQueue();
    }

    /**
     * Called after notifyAppWidgetViewDataChanged; rereads the queue so the rows follow it.
     */
    @Override
    public void onDataSetChanged() {
        loadQueue();
    }

    /**
     * Queue ids are mapped through the loaded library. Ids the library does not know keep their
     * row (as null) so row index and queue index stay the same.
     */
    private void loadQueue() {
        songs.clear();
        long[] queue = PlaybackControl.getQueue();
        if (queue == null) {
            return;
        }
        for (long id : queue) {
            songs.add(DataHolderNew.listMusicById.get(id));
        }
    }

    @Override
    public void onDestroy() {
        songs.clear();
    }

    @Override
    public int getCount() {
        return songs.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        RemoteViews row = new RemoteViews(context.getPackageName(), R.layout.item_widget_playlist);
        AudioData audio = position < songs.size() ? songs.get(position) : null;
        if (audio != null) {
            row.setTextViewText(R.id.widgetItemTitle, audio.getDisplayName());
            row.setTextViewText(R.id.widgetItemArtist, audio.getArtist());
        }
        // Same split as Widget44Provider: backgrounds 0 and 1 are light and take dark text.
        if (ThemePreferences.getInstance().getThemeWidget44Count() % 4 < 2) {
            row.setTextColor(R.id.widgetItemTitle, Color.BLACK);
            row.setTextColor(R.id.widgetItemArtist, ContextCompat.getColor(context, R.color.color_text_grey_43));
        } else {
            row.setTextColor(R.id.widgetItemTitle, Color.WHITE);
            row.setTextColor(R.id.widgetItemArtist, ContextCompat.getColor(context, R.color.pluto));
        }
        Intent fillInIntent = new Intent();
        fillInIntent.putExtra("position", position);
        row.setOnClickFillInIntent(R.id.widgetItemRoot, fillInIntent);
        return row;
    }

    @Override
    public RemoteViews getLoadingView() {
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }
}
