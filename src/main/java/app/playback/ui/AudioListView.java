/*
 * Abstract LinearLayout base for audio lists, holding a label, an index pair and
 * AudioSelectionListener callbacks that receive the chosen AudioData, its position and the label.
 */
package app.playback.ui;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.ixvodex.media.activity.MainActivityNew;
import com.ixvodex.media.media.AudioData;

import java.util.ArrayList;

public abstract class AudioListView extends LinearLayout {
    public View rootView;
    public String label = "";
    public int currentIndex = 0;
    public int maxIndex = 0;

    public ArrayList<AudioSelectionListener> listeners = new ArrayList<>();

    public void addListener(AudioSelectionListener listener) {
        this.listeners.add(listener);
    }

    public AudioListView(Context context) {
        super(context);
    }

    public MainActivityNew getMyActivity() {
        // Returns null when hosted by any other context, so callers must check before use.
        if (getContext() instanceof MainActivityNew) {
            return (MainActivityNew) getContext();
        } else {
            return null;
        }
    }

    /**
     * Does nothing here; only an override gives it behaviour.
     */
    public void refreshList(boolean fromData) {
    }

    public interface AudioSelectionListener {
        void onAudioSelected(AudioData audio, int position, String label);
    }
}
