/*
 * Lets the user search the web for a song's lyrics in a WebView and save copied text as that
 * song's lyrics file. onCreate reads the query, artist and track name from the intent, loads a
 * Google search, and reloads it on swipe-to-refresh. A clipboard listener swaps the page header
 * for a panel showing any newly copied text, whose save button writes it under the lyrics
 * directory and closes the screen. onDestroy removes the clipboard listener again.
 */
package com.ixvodex.media.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alnolor.base.view.TextViewExt;
import com.ixvodex.media.R;

import util.AppLog;
import util.DateUtils;

import app.theme.ThemeActivity;

import java.io.File;

public class LyricsWebview extends ThemeActivity {
    private WebView webView;
    private RelativeLayout contentLayout;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayout clipboardPanel;
    /**
     * Search text taken from the "q" extra; loadLyrics turns it into the search URL.
     */
    private String query = "";
    private TextViewExt hintText, closeButton, headerText, saveLyricsButton, dismissButton, clipboardText;
    private String artist, trackName;
    private ClipboardManager clipManager;
    private ClipboardManager.OnPrimaryClipChangedListener clipListener;

    /**
     * Reports RESULT_CANCELED to the caller before leaving.
     */
    private void cancel(View v) {
        setResult(RESULT_CANCELED);
        onBackPressed();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lyrics_webview);
        refreshLayout = findViewById(R.id.w_content);
        findViewById(R.id.cancel_btn).setOnClickListener(v -> cancel(v));
        webView = findViewById(R.id.w);
        contentLayout = findViewById(R.id.w_header);
        hintText = findViewById(R.id.hint_tv);
        closeButton = findViewById(R.id.close_btn);
        closeButton.setOnClickListener(v -> hideContentPanel(v));
        clipboardPanel = findViewById(R.id.w_clipboard);
        headerText = findViewById(R.id.header_tv);
        saveLyricsButton = findViewById(R.id.saveLyrics_btn);
        dismissButton = findViewById(R.id.dismiss_btn);
        clipboardText = findViewById(R.id.clipboard_tv);
        dismissButton.setOnClickListener(v -> hideClipboardPanel(v));
        // artist and trackname are used only to build the lyrics file name when saving.
        query = getIntent().getExtras().getString("q");
        artist = getIntent().getExtras().getString("artist");
        trackName = getIntent().getExtras().getString("trackname");

        webView.getSettings().setJavaScriptEnabled(true);

        // A page start makes the WebView visible. A page finish shows the header and stops the
        // refresh spinner, which is the only place that spinner is stopped.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                contentLayout.setVisibility(View.VISIBLE);
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                webView.setVisibility(View.VISIBLE);
            }
        });

        // The first load and each pull-to-refresh run the same search again.
        loadLyrics();
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadLyrics();
            }
        });
        // text copied from the page is offered to be saved as the lyrics file
        final ClipboardManager[] clipboardManager = new ClipboardManager[1];
        // The one-element array lets the anonymous listener reach the manager, and clipManager
        // keeps the same manager for removing the listener in onDestroy.
        clipboardManager[0] = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clipManager = clipboardManager[0];
        clipboardManager[0].addPrimaryClipChangedListener(clipListener = new ClipboardManager.OnPrimaryClipChangedListener() {
            @Override
            public void onPrimaryClipChanged() {
                try {
                    // Reads only the first clip item's text. A missing clip or a non-text item
                    // throws and is ignored, and empty text leaves the panels unchanged.
                    String text = clipboardManager[0].getPrimaryClip().getItemAt(0).getText().toString();
                    if (!TextUtils.isEmpty(text)) {
                        contentLayout.setVisibility(View.GONE);
                        clipboardPanel.setVisibility(View.VISIBLE);
                        clipboardText.setText(text);
                        // The click handler is replaced on every clipboard change, so saving
                        // always writes the latest copied text.
                        saveLyricsButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // Name format is "<track> - <artist>.txt"; for example, track
                                    // Song and artist Band give lyrics/Song - Band.txt under the
                                    // files directory.
                                    String path = getFilesDir().getPath() + "/lyrics/" + trackName + " - " + artist + ".txt";
                                    File file = new File(path);
                                    String lyricsDir = new File(getFilesDir(), "lyrics").getCanonicalPath() + File.separator;
                                    // Writes only if the resolved path stays inside the lyrics
                                    // directory. A name containing ../ that resolves elsewhere is
                                    // logged instead of written.
                                    if (file.getCanonicalPath().startsWith(lyricsDir)) {
                                        DateUtils.writeFile(file, text);
                                    } else {
                                        AppLog.log("error write lyric file: " + path);
                                    }
                                } catch (Exception e) {
                                    AppLog.log("error write lyric file: " + e.getMessage());
                                }
                                // The activity closes whether the write succeeded, was refused, or
                                // failed.
                                finish();
                            }
                        });
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The clipboard service keeps its listeners after the activity is gone, so this one is
        // removed to stop callbacks into a destroyed activity.
        if (clipManager != null && clipListener != null) {
            clipManager.removePrimaryClipChangedListener(clipListener);
        }
        super.onDestroy();
    }

    private void hideContentPanel(View v) {
        contentLayout.setVisibility(View.GONE);
    }

    private void hideClipboardPanel(View v) {
        clipboardPanel.setVisibility(View.GONE);
    }

    private void loadLyrics() {
        // Spaces become '+' and are kept unencoded by Uri.encode, which percent-encodes other
        // reserved characters. For example, "Hey Jude" becomes q=lyrics+Hey+Jude.
        webView.loadUrl("https://www.google.com/search?q=lyrics+" + Uri.encode(query.replaceAll(" ", "+"), "+"));
    }
}
