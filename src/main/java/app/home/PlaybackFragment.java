/*
 * Turns local music-command broadcasts into overridable hook calls and refreshes the fragment when
 * the host activity reports a change. Receivers are registered in onCreate and unregistered in
 * onDestroy, so they live for the whole fragment lifetime. The change listener is attached to the
 * host activity's listener list only between onResume and onPause, and it runs refresh on the UI
 * thread. The host activity must be a MainActivityNew and its application an App, because onCreate
 * casts both.
 */
package app.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixvodex.media.activity.MainActivityNew;
import com.ixvodex.media.app.App;

import listener.ChangeListener;

public class PlaybackFragment extends Fragment {
    private App app;
    /**
     * Starts true and is cleared in onDestroy.
     */
    boolean active = true;
    private MainActivityNew mainActivity;
    private ChangeListener changeListener;

    // Hooks for subclasses, called when the matching music command is broadcast
    public void onPlayResume() {}

    public void onNext() {}

    public void onPauseCommand() {}

    public void onPrevious() {}

    public void onPlay() {}

    /**
     * Each receiver ignores the intent's contents and only forwards to its hook, so subclasses see
     * no extras.
     */
    private BroadcastReceiver playReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onPlay();
        }
    };
    private BroadcastReceiver pauseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onPauseCommand();
        }
    };
    private BroadcastReceiver nextReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onNext();
        }
    };
    private BroadcastReceiver previousReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onPrevious();
        }
    };
    private BroadcastReceiver resumeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onPlayResume();
        }
    };

    /**
     * Uses LocalBroadcastManager, so only intents sent in this process through
     * LocalBroadcastManager arrive. The play and resume receivers share the same action, so one
     * play broadcast runs both onPlay and onPlayResume.
     */
    public void registerReceivers() {
        LocalBroadcastManager.getInstance(getContext()).registerReceiver( playReceiver, new IntentFilter("com.android.music.musicservicecommand.play"));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(pauseReceiver, new IntentFilter("com.android.music.musicservicecommand.pause"));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(nextReceiver, new IntentFilter("com.android.music.musicservicecommand.next"));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(previousReceiver, new IntentFilter("com.android.music.musicservicecommand.previous"));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(resumeReceiver, new IntentFilter("com.android.music.musicservicecommand.play"));
    }

    public void refresh() {}

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both casts throw ClassCastException if the fragment is hosted by another activity or
        // application type.
        app = (App) getActivity().getApplication();
        mainActivity = (MainActivityNew) getActivity();
        registerReceivers();
        // onCreate comes before onCreateView, so a subclass refresh running here has no view yet.
        refresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        active = false;
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(playReceiver);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(pauseReceiver);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(nextReceiver);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(previousReceiver);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(resumeReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new listener is built on every resume, and the field keeps it so onPause can remove
        // that same instance.
        changeListener = new ChangeListener() {
            @Override
            public void onChange() {
                // runOnUiThread runs refresh at once when already on the UI thread and posts it
                // otherwise.
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                       refresh();
                    }
                });
            }
        };
        mainActivity.listeners.add(changeListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Changes reported while paused are not replayed, because onResume only re-subscribes and
        // does not call refresh.
        mainActivity.listeners.remove(changeListener);
    }

    public MainActivityNew getMainActivity() {
        return mainActivity;
    }
}
