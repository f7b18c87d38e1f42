package com.ixvodex.media.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.os.RemoteException;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.internal.widget.IRemoteViewsFactory;
import com.ixvodex.media.Host;
import com.ixvodex.media.R;
import com.ixvodex.media.activity.MainActivityNew;
import com.ixvodex.media.app.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;

import app.media.util.PlaybackControl;

/**
 * The home screen widgets as the launcher shows them: each drawn with the playing song, and
 * their taps sent back to the app as the system sends them.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    private App app;
    private long[] queue;

    /** The first song of the songs page is tapped: the whole list is the queue, its first song plays. */
    @Before
    public void playFirstSong() {
        MainActivityNew activity = Host.launch();
        app = (App) Host.app();
        RecyclerView songs = activity.findViewById(R.id.recview);
        songs.findViewHolderForAdapterPosition(0).itemView.performClick();
        Host.runStartedServices();
        queue = PlaybackControl.getQueue();
        assertEquals("Evening Tone", PlaybackControl.getTrackName());
    }

    /**
     * Places a widget of the provider as a launcher does and returns what it shows, laid out.
     * Each update draws it anew inside an AppWidgetHostView, where the list adapter binds.
     */
    private View place(Class<? extends AppWidgetProvider> provider, int layout) {
        ShadowAppWidgetManager manager = shadowOf(AppWidgetManager.getInstance(app));
        manager.setAlwaysRecreateViewsDuringUpdate(true);
        View widget = manager.getViewFor(manager.createWidget(provider, layout));
        widget.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        widget.layout(0, 0, 1000, 1000);
        return widget;
    }

    @Test
    public void smallWidgetShowsTheSongAndItsHeartMakesItAFavourite() {
        View widget = place(Widget41Provider.class, R.layout.widget41);
        assertTrue(Host.visibleTexts(widget), Host.visibleTexts(widget).contains("Evening Tone"));
        widget.findViewById(R.id.layoutFavorite41).performClick();
        Host.idle();
        String favourites = app.database.playlistDao().getIdList();
        assertTrue(favourites, favourites.contains("" + queue[0]));
    }

    @Test
    public void wideWidgetShowsTheSongAndTurnsShuffleOn() {
        View widget = place(Widget42Provider.class, R.layout.widget_layout_42);
        String texts = Host.visibleTexts(widget);
        assertTrue(texts, texts.contains("Evening Tone") && texts.contains("The Testers") && texts.contains("1/3"));
        widget.findViewById(R.id.btnChangeShuffle).performClick();
        Host.idle();
        assertEquals(1, app.repository.shuffleMode);
    }

    @Test
    public void queueWidgetsSecondRowPlaysTheSecondSong() {
        View widget = place(Widget44Provider.class, R.layout.widget_layout_44);
        ListView list = widget.findViewById(R.id.lvPlaylist);
        String rows = Host.visibleTexts(list);
        assertTrue(rows, rows.startsWith("Evening Tone\nThe Testers\nLow Hum\n"));
        list.setAdapter(new SystemListAdapter());
        list.layout(0, 0, 1000, 1000);
        list.performItemClick(list.getChildAt(1), 1, 1);
        Host.idle();
        assertEquals(queue[1], PlaybackControl.getCurrentAudioId());
        assertEquals("Low Hum", PlaybackControl.getTrackName());
    }

    /**
     * The launcher's list adapter: rows come through the list service's binder, which marks each
     * as a collection row so its fill-in intent is kept (Robolectric's own adapter skips the
     * binder, and with it that mark).
     */
    private class SystemListAdapter extends BaseAdapter {
        private final IRemoteViewsFactory rows;

        SystemListAdapter() {
            Intent intent = new Intent(app, WidgetRemoteViewsService.class);
            rows = IRemoteViewsFactory.Stub.asInterface(
                    Robolectric.buildService(WidgetRemoteViewsService.class, intent).create().get().onBind(intent));
        }

        @Override
        public int getCount() {
            try {
                return rows.getCount();
            } catch (RemoteException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            try {
                return rows.getViewAt(position).apply(parent.getContext(), parent);
            } catch (RemoteException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }
}
