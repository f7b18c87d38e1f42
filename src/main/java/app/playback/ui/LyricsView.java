/*
 * Shows the lyrics for the current track inside a panel, with buttons that open a custom search
 * dialog and an edit screen. refreshLyrics reads the track name, artist and path from
 * PlaybackControl, or from app.currentAudio when either name is empty, and passes them to
 * MediaHelper.fetchLyrics. The callback shows the text only if it still belongs to the current
 * track, and then posts the view changes to the main thread. The hidden flag, set through setFL,
 * controls whether the lyrics container is shown and which message appears when no lyrics are
 * found. The last loaded text is kept in lyrics so the edit screen can start from it.
 */
package app.playback.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import com.alnolor.base.view.TextViewExt;
import com.ixvodex.media.activity.EditLyrics;
import com.ixvodex.media.activity.LyricsWebview;
import com.ixvodex.media.app.App;
import com.ixvodex.media.service.MediaPlaybackService;
import com.ixvodex.music.italy.R;

import app.media.util.LyricCallback;
import app.media.util.MediaHelper;
import app.media.util.PlaybackControl;
import app.settings.AppSettings;
import util.AppLog;

public class LyricsView extends RelativeLayout {
    /**
     * Taken from the application context. Its currentAudio supplies track and artist names
     * whenever PlaybackControl returns an empty one.
     */
    private App app;

    public LyricsView(Context context) {
        super(context);
        initViews();
    }

    /**
     * When true, the lyrics container is GONE and an empty result shows the "open lyrics screen"
     * hint instead of the "no lyrics" message.
     */
    private boolean hidden = false;
    private LinearLayout lyricsContainer;
    private TextViewExt lyricsText;
    private ProgressBar progressBar;

    /**
     * Inflates the panel layout into this view, finds its parts and wires the search and edit
     * buttons. It runs from the constructor, so every field below is set before any public method
     * can be called.
     */
    private void initViews() {
        // The cast throws ClassCastException unless the application class is App.
        app = (App) getContext().getApplicationContext();
        addView(inflate(getContext(), R.layout.app_layout_lyricspanel, null),
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        lyricsContainer = findViewById(R.id.fl_lyricscontainer);
        // Field initializers run before the constructor body, so hidden is still false here and
        // the container starts visible. Only a later setFL call can hide it.
        if (hidden) {
            lyricsContainer.setVisibility(GONE);
        } else {
            lyricsContainer.setVisibility(VISIBLE);
        }
        lyricsText = findViewById(R.id.tv_lyrics);
        progressBar = findViewById(R.id.pb_lyrics);
        ((ImageView) findViewById(R.id.ic_lyric_top)).setColorFilter(ContextCompat.getColor(getContext(), R.color._767676), android.graphics.PorterDuff.Mode.SRC_IN);
        ((ImageView) findViewById(R.id.ic_lyric_bot)).setColorFilter(ContextCompat.getColor(getContext(), R.color._767676), android.graphics.PorterDuff.Mode.SRC_IN);
        ((TextViewExt) findViewById(R.id.tv_findlyrics)).setTextColor(ContextCompat.getColor(getContext(), R.color._767676));
        ((TextViewExt) findViewById(R.id.tv_addlyrics)).setTextColor(ContextCompat.getColor(getContext(), R.color._767676));

        // Opens the custom search dialog.
        findViewById(2131362635).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearchDialog();
            }
        });
        // Opens EditLyrics with the last loaded text plus the current artist and track name.
        findViewById(2131362633).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The result goes back to the hosting activity's onActivityResult under request
                // code 2316. Any failure, including a context that is not an Activity, is only
                // logged.
                try {
                    Intent i = new Intent(getContext(), EditLyrics.class);
                    i.putExtra("lyrics", lyrics);
                    // The lyrics extra is already set, but with no playback service the method
                    // returns before anything is launched.
                    if (MediaPlaybackService.instance == null) {
                        return;
                    }
                    String artistName = PlaybackControl.getArtistName();
                    String trackname = PlaybackControl.getTrackName();
                    i.putExtra("artist", artistName);
                    i.putExtra("trackname", trackname);
                    ((Activity) getContext()).startActivityForResult(i, 2316);
                } catch (Exception e) {
                    AppLog.log("edit: " + e.getMessage());
                }
            }
        });
    }

    /**
     * Holds the last non-empty lyrics shown, or "" after an empty result. It starts as "", so an
     * edit before any load sends an empty string.
     */
    private String lyrics = "";

    // dialog dùng để tìm kiếm lyrics
    private void showSearchDialog() {
        // These stay empty if the lookups below throw. In that case the dialog opens with a blank
        // query.
        String artistName = "";
        String trackname = "";
        try {
            try {
                trackname = PlaybackControl.getTrackName();
                artistName = PlaybackControl.getArtistName();
                // Falls back to the current audio record when either playback name is empty. If
                // currentAudio is null, the exception leaves whatever values were already read.
                if (TextUtils.isEmpty(trackname) || TextUtils.isEmpty(artistName)) {
                    trackname = app.currentAudio.getDisplayName();
                    artistName = app.currentAudio.getArtist();
                }
            } catch (Exception ignored) {
            }
            // Any failure while the dialog is built, such as a context that is not an Activity, is
            // swallowed and no dialog appears.
            AlertDialog.Builder b = new AlertDialog.Builder(getContext());
            View view = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.app_dialog_search_lyrics, null);
            b.setView(view);
            b.setTitle("Custom Search Lyrics");
            final AppCompatEditText et = view.findViewById(R.id.edit_text);
            // Pre-fills the query with the track name so the user can edit it before searching.
            try {
                et.setText(trackname);
            } catch (Exception ignored) {
            }
            // The listener does nothing. Pressing the button only dismisses the dialog.
            b.setNeutralButton(getContext().getString(R.string.dialog_lock_pattern_cancel_button_text), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            // Copies into final locals so the anonymous listener can capture values that were
            // reassigned above.
            final String finalArtistName = artistName;
            final String finalTrackname = trackname;
            b.setPositiveButton(getContext().getString(R.string.search), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The typed query may differ from the track name, so both are sent. The artist
                    // and track name still describe the playing track.
                    String q = et.getText().toString();
                    if (TextUtils.isEmpty(q)) {
                        Toast.makeText(getContext(), getContext().getString(R.string.please_enter), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    try {
                        // LyricsWebview is started with request code 2315. Its result goes to the
                        // hosting activity.
                        Intent intent = new Intent(getContext(), LyricsWebview.class);
                        intent.putExtra("q", q);
                        intent.putExtra("artist", finalArtistName);
                        intent.putExtra("trackname", finalTrackname);
                        ((Activity) getContext()).startActivityForResult(intent, 2315);
                    } catch (Exception ignored) {
                    }
                }
            });
            // Tapping outside or pressing back does not close the dialog. Only the two buttons do.
            b.setCancelable(false);
            b.create().show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Clears the panel, shows the spinner, and starts an asynchronous fetch for the current track.
     * Only a result for the track that is still current replaces the text.
     */
    public void refreshLyrics() {
        String artistName = "";
        String trackname = "";
        String path = "";

        // With no playback service, all three values stay "" and the fetch is still started with
        // them.
        if (MediaPlaybackService.instance != null) {
            try {
                trackname = PlaybackControl.getTrackName();
                artistName = PlaybackControl.getArtistName();
                path = PlaybackControl.getPath();
                if (TextUtils.isEmpty(trackname) || TextUtils.isEmpty(artistName)) {
                    trackname = app.currentAudio.getDisplayName();
                    artistName = app.currentAudio.getArtist();
                    path = app.currentAudio.getData();
                }
            } catch (Exception ignored) {
            }
        }
        // The spinner stays visible until a matching result arrives. A result for a stale track
        // returns early and leaves it showing.
        progressBar.setVisibility(VISIBLE);
        // Text size is read from settings on every refresh, so a changed setting takes effect on
        // the next track.
        lyricsText.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppSettings.getInstance2().getTextSizeLyricPanel());
        lyricsText.setText("");
        String finalTrackname = trackname;
        String finalPath = path;
        String finalArtistName = artistName;
        MediaHelper.fetchLyrics(finalTrackname, finalArtistName, finalPath, new LyricCallback() {
            @Override
            public void onLyricLoaded(String nameId, final String result) {
                // The busy flag is cleared before the staleness check, so a discarded stale result
                // also frees MediaHelper for the next request.
                MediaHelper.lyricBusy = false;
                // only show the result if it belongs to the track that is still current
                boolean allowUpdate = false;
                try {
                    // Uses the same rule as refreshLyrics: the display name of currentAudio is
                    // compared when either playback name is empty. For example, if nameId is "Song
                    // A" but the player has moved on to "Song B", allowUpdate stays false.
                    if (TextUtils.isEmpty(PlaybackControl.getTrackName()) || TextUtils.isEmpty(PlaybackControl.getArtistName())) {
                        if (nameId.equals(app.currentAudio.getDisplayName())) allowUpdate = true;
                    } else {
                        if (nameId.equals(PlaybackControl.getTrackName())) allowUpdate = true;
                    }
                } catch (Exception ignored) {
                }
                // A discarded result leaves the view and the lyrics field unchanged.
                if (!allowUpdate) {
                    AppLog.log("khác nameId. không update lyrics");
                    return;
                }
                // Posting to the main looper keeps every view change on the UI thread, whatever
                // thread the callback runs on.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            progressBar.setVisibility(GONE);
                            // An empty result clears lyrics, so the edit screen does not reopen
                            // text from a previous track.
                            if (result.isEmpty()) {
                                lyrics = "";
                                if (hidden) {
                                    lyricsText.setText(getContext().getString(R.string.you_can_choose_open_lyrics_screen_dialog));
                                } else {
                                    lyricsText.setText(getContext().getString(R.string.no_lyrics_screen_dialog));
                                }
                            } else {
                                lyrics = result;
                                // The extra blank lines add space above and below the text inside
                                // the panel.
                                lyricsText.setText("\n" + result + "\n");
                            }
                        } catch (Exception ignored) {
                        }
                    }
                });
            }
        });
    }

    /**
     * Stores the flag first, so a later empty result picks the matching message even if the
     * container is missing. Then it shows or hides the container.
     */
    public void setFL(boolean hidden) {
        this.hidden = hidden;
        if (lyricsContainer == null) {
            return;
        }
        if (hidden) {
            lyricsContainer.setVisibility(GONE);
        } else {
            lyricsContainer.setVisibility(VISIBLE);
        }
    }
}
