/*
 * Gathers static helpers for the playback service: an audio-spectrum capture built on one shared
 * Visualizer, a lyric lookup that tries local files, an app cache folder and then a chain of web
 * pages, and the media-style foreground notification. initVisualizer (or resetVisualizer) must run
 * before captureSpectrum, which fills the FFT buffers that fillMagnitudes turns into scaled bar
 * heights. fetchLyrics runs its lookup through AppExecutor and reports through LyricCallback, and
 * searchLyrics saves any web result with lyricFile so the cache step finds it next time.
 * updateNotification resolves album art through Glide or the content resolver and hands the bitmap
 * to showNotification, with showFallbackNotification used when the audio is unknown or building
 * fails.
 */
package app.media.util;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.Build;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.Html;
import android.text.TextUtils;
import android.util.Size;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.inmobi.ads.R;
import com.ixvodex.media.activity.MainActivityNew;
import com.ixvodex.media.app.App;
import com.ixvodex.media.media.AudioData;
import com.ixvodex.media.service.MediaPlaybackService;
import com.ixvodex.media.setting.DataHolderNew;

import app.media.ImageUtils;
import app.core.AppContextHolder;
import app.lyrics.LrcParser;
import app.lyrics.LyricLine;
import util.AppExecutor;
import util.AppLog;
import util.DateUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

public class MediaHelper {
    /**
     * One Visualizer shared by all callers; null until initVisualizer succeeds, and null again
     * after a failed init or during a reset.
     */
    private static Visualizer visualizer;
    /**
     * Raw FFT capture buffer, sized to the capture size (at most 512 bytes) and filled by
     * captureSpectrum.
     */
    private static byte[] fftBytes;
    /**
     * First half of fftBytes, the part fillMagnitudes reads as real/imaginary pairs; a 512-byte
     * capture gives 256 bytes here.
     */
    private static byte[] fftData;
    /**
     * Per-bin decibel values, kept between calls and reallocated only when the bin count changes.
     */
    private static float[] magnitudes;
    /**
     * Title of the most recent accepted lyric request, compared with new requests while lyricBusy
     * is set.
     */
    private static String lastTitle;
    /**
     * Set by every request that passes fetchLyrics' duplicate check; while it is true, a request
     * whose title equals lastTitle is dropped.
     */
    public static boolean lyricBusy;
    /**
     * Disables and releases the old instance before building a new one, so the native capture tied
     * to the previous audio session is freed and the new one binds to PlaybackControl's current
     * session id.
     */
    public static void resetVisualizer() {
        AppLog.debug("------------- genNewVS");
        if (visualizer != null) {
            visualizer.setEnabled(false);
            visualizer.release();
            visualizer = null;
        }
        initVisualizer();
    }

    // Looks for lyrics next to the audio file, then in the app's lyrics folder, then online.
    public static void fetchLyrics(String title,String artist,String path,LyricCallback callback) {
        // A same-title request is ignored only while a lookup is marked busy; the catch absorbs
        // the exception a null title throws at equals, so a null title is never treated as a
        // duplicate.
        if(lyricBusy) {
            try {
                if(title.equals(lastTitle)) {
                    return;
                }
            }catch (Exception e){}
        }
        lyricBusy = true;
        try {
            lastTitle = title;
        }catch (Exception e){
        }
        // The whole lookup, including the network steps in searchLyrics, runs inside this
        // Runnable, so the callback is invoked from it on whatever thread AppExecutor uses.
        AppExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String lyric = "";
                try {
                    // Swaps the extension for .txt, e.g. /music/a.mp3 gives /music/a.txt; a path
                    // without a dot makes lastIndexOf return -1, substring throws, and the outer
                    // catch leaves lyric empty so the later steps still run.
                    int index = path.lastIndexOf(".");
                    String lrcLocal = path.substring(0, index) + ".txt";
                    File loalLyric = new File(lrcLocal);
                    lyric = DateUtils.readFile(loalLyric);
                    if (TextUtils.isEmpty(lyric)) {
                        lrcLocal = path.substring(0, path.lastIndexOf(".")) + ".lrc";
                        loalLyric = new File(lrcLocal);
                        lyric = DateUtils.readFile(loalLyric);
                        // The .lrc text is parsed and only getText of each parsed line is kept,
                        // joined by newlines; if parsing throws IOException, lyric keeps the raw
                        // file text.
                        BufferedReader br = new BufferedReader(new StringReader(lyric));
                        try {
                            LrcParser lrcParser = LrcParser.load(br);
                            ArrayList<LyricLine> content = lrcParser.getLines();
                            StringBuffer buf = new StringBuffer();
                            for (int i = 0; i < content.size(); i++) {
                                if (i != 0) {
                                    buf.append("\n");
                                }
                                buf.append(content.get(i).getText());
                            }
                            lyric = buf.toString();
                        } catch (IOException e) {

                        }
                    }
                } catch (Exception e) {
                    AppLog.error("error lấy lyric từ file có sẵn: " + e.getMessage());
                }
                // Success from the files beside the audio ends the lookup here; otherwise the
                // app's own lyrics folder is tried.
                if (!TextUtils.isEmpty(lyric)) {
                    if (callback != null) {
                        AppLog.debug("lyric step 1");
                        callback.onLyricLoaded(title, lyric);
                    }
                } else {
                    AppLog.warn("lyric step 1 fail");
                    try {
                        if (TextUtils.isEmpty(lyric)) {
                            // Reads the cache file that searchLyrics writes after a web hit, named
                            // by title and artist.
                            File file = lyricFile(App.getInstance(), title, artist);
                            lyric = DateUtils.readFile(file);
                        }
                    } catch (Exception e) {
                        AppLog.error("error lấy lyric từ file trong app: " + e.getMessage());
                    }
                    if (!TextUtils.isEmpty(lyric)) {
                        if (callback != null) {
                            AppLog.debug("lyric step 2");
                            callback.onLyricLoaded(title, lyric);
                        }
                    } else {
                        AppLog.warn("lyric step 2 fail");
                        // The web search needs a title; with none, the callback gets the empty
                        // result directly.
                        if (!TextUtils.isEmpty(title)) {
                            searchLyrics(App.getInstance(), callback, title, artist, -1);
                        } else {
                            if (callback != null) {
                                callback.onLyricLoaded(title, lyric);
                            }
                        }
                    }
                }
            }
        });
    }
    /**
     * Needs a successful initVisualizer first, since a null visualizer makes getFft throw. Copies
     * the first half of the capture into fftData, then fills every slot of spectrum with a scaled
     * bar value.
     */
    public static void captureSpectrum(float[] spectrum) {
        visualizer.getFft(fftBytes);
        System.arraycopy(fftBytes, 0, fftData, 0, fftBytes.length / 2);
        fillMagnitudes(spectrum.length, spectrum);
    }
    public static void initVisualizer() {
        if (visualizer == null) {
            try {
                visualizer = new Visualizer(PlaybackControl.getAudioSessionId());
                // Capture size is the device maximum (the second element of getCaptureSizeRange)
                // capped at 512.
                int cs = Math.min(Visualizer.getCaptureSizeRange()[1], 512);
                visualizer.setCaptureSize(cs);
                fftBytes = new byte[cs];
                fftData = new byte[fftBytes.length / 2];
                visualizer.setEnabled(true);
            } catch (Exception e) {
                // Releases a half-built instance when a later setup call throws, so no native
                // capture is left open, and leaves visualizer null so the next init retries.
                if (visualizer != null) {
                    visualizer.setEnabled(false);
                    visualizer.release();
                }
                visualizer = null;
                AppLog.error("getVisualizer " + e.getMessage());
            }
        }
    }
    /**
     * Cache path is filesDir/lyrics/"<title> - <artist>.txt". The canonical-path check rejects
     * names that resolve outside that folder: title ../x with artist y resolves to filesDir/x -
     * y.txt, which lacks the lyrics/ prefix, so IOException is thrown and the callers log it.
     */
    private static File lyricFile(Context context, String songName, String artist) throws IOException {
        File dir = new File(context.getFilesDir(), "lyrics");
        File file = new File(dir, songName + " - " + artist + ".txt");
        if (!file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
            throw new IOException("Invalid lyric file name: " + file.getName());
        }
        return file;
    }
    /**
     * Power 0 maps to 0 instead of log10(0), which is negative infinity; otherwise
     * 20·log10(power), so power 25 gives about 27.96 dB and power 1 also gives 0.
     */
    private static float toDecibels(float power) {
        float decibels = power == 0 ? 0f : (float) (20f * Math.log10(power));
        return decibels;
    }
    // Converts the FFT pairs to decibels and samples them evenly into the requested number of bars.
    private static void fillMagnitudes(int barsCount, float[] spectrum) {
        // Bins read are half of fftData minus one, e.g. a 512-byte capture gives 256 bytes in
        // fftData and 127 bins.
        int fftTone = fftData.length / 2 - 1;
        if (magnitudes == null || magnitudes.length != fftTone) {
            magnitudes = new float[fftTone];
        }
        // Bin b uses bytes 2b and 2b+1 as real and imaginary parts; real 3 and imaginary 4 give
        // power 25, about 27.96 dB.
        for (int bar = 0; bar < fftTone; bar++) {
            float real = fftData[2 * bar];
            float imaginary = fftData[2 * bar + 1];
            final float decibel = toDecibels(real * real + imaginary * imaginary);
            magnitudes[bar] = decibel;
        }
        // Bars sample bins evenly: bar x takes bin floor(x * bins / bars), so with 127 bins and 32
        // bars bar 31 reads bin 123; the index stays below the bin count, and with more bars than
        // bins neighbouring bars repeat a bin. Each value is divided by 76, so 27.96 dB becomes
        // about 0.37.
        for (int x = 0; x < barsCount; x++) {
            spectrum[x] = (magnitudes[(int) (x * 1.0f * fftTone / barsCount)] /76);
        }
    }
    // state selects the source: -1 Google, 0 fandom, 1 azlyrics, 2 tkaraoke; a failed source falls through to the next one.
    private static void searchLyrics(Context context, LyricCallback callback,final String songName,final String artist,final int state) {
        // Both names pass through DateUtils.normalize for queries and artist matching, while the
        // raw songName and artist still name the cache file and the callback title.
        final String searchName = DateUtils.normalize(songName, false, true);
        final String searchArtist = DateUtils.normalize(artist, false, true);
        AppLog.info("parse web: " + songName + " - " + artist);
        // Each source either delivers and writes the cache file, or falls through by recursing
        // with the next state; any exception inside a source's try, including one caused by a
        // missing element returning null, moves on.
        if (state == -1) {
            try {
                // Spaces become %20 in the query string.
                String urlSearch = "https://www.google.com/search?q=lyrics%20" + searchName.replaceAll(" ", "%20");
                AppLog.debug("urlSearch " + urlSearch);
                Element document = Jsoup.connect(urlSearch)
                        .userAgent("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/80.0.3987.163 Safari/537.36")
                        .timeout(5000).get();
                Element body = document.getElementsByTag("body").first();
                // Takes the first element carrying a data-lyricid attribute and joins the text of
                // its spans, one per line; if none exists, first() gives null, the call throws and
                // state 0 is tried.
                ArrayList<Element> divs = body.select("[data-lyricid]").first().getElementsByTag("span");
                StringBuffer buf = new StringBuffer();
                for (Element div : divs) {
                    buf.append(div.text());
                    buf.append("\n");
                }
                String content = buf.toString();
                AppLog.info("lyric step google");
                if (callback != null) {
                    callback.onLyricLoaded(songName, content);
                }
                // Caching comes after the callback, so a failed write is only logged and does not
                // affect the delivered lyric.
                try {
                    File file = lyricFile(context, songName, artist);
                    DateUtils.writeFile(file, content);
                } catch (Exception e) {
                    AppLog.error("error write lyric file: " + e.getMessage());
                }
            } catch (Exception e) {
                AppLog.error("error lyrics google " + e.getMessage());
                searchLyrics(context, callback, songName, artist, 0);
            }
        } else if (state == 0) {
            try {
                // This XML query takes artist and song with spaces as +; its lyrics element holds
                // the text Not found when there is no match.
                String urlSearch = "https://lyrics.fandom.com/api.php?action=lyrics&artist=" + searchArtist.replaceAll(" ", "+") + "&song=" + searchName.replaceAll(" ", "+") + "&fmt=xml";
                AppLog.debug("urlSearch " + urlSearch);
                Element document = Jsoup.connect(urlSearch).timeout(5000).get();
                String content = document.getElementsByTag("LyricsResult").first().getElementsByTag("lyrics").first().text();
                // A Not found answer skips the page fetch and, with no exception, reaches the
                // state 1 call below.
                if (!content.equals("Not found")) {
                    // The result's url element points at the full page, whose lyricbox div text is
                    // passed through Html.fromHtml.
                    String urlParse = document.getElementsByTag("LyricsResult").first().getElementsByTag("url").first().text();
                    AppLog.debug("urlParse " + urlParse);
                    Element target = Jsoup.connect(urlParse).timeout(5000).userAgent("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/80.0.3987.163 Safari/537.36").get();
                    Element body = target.getElementsByTag("body").first();
                    Element div = body.getElementById("mw-content-text").getElementsByClass("lyricbox").first();
                    content = Html.fromHtml(div.text()).toString();
                    AppLog.info("lyric step 3");
                    if (callback != null) {
                        callback.onLyricLoaded(songName, content);
                    }
                    try {
                        File file = lyricFile(context, songName, artist);
                        DateUtils.writeFile(file, content);
                    } catch (Exception e) {
                        AppLog.error("error write lyric file: " + e.getMessage());
                    }
                    // Returning here keeps the success path from also running state 1.
                    return;
                }
            } catch (Exception e) {
                AppLog.error("error parse lyric fandom: " + e.getMessage());
            }
            searchLyrics(context, callback, songName, artist, 1);
        } else if (state == 1) {
            try {
                String authorUrl = "";
                String urlSearch = "https://search.azlyrics.com/search.php?q=" + searchName.replaceAll(" ", "+");
                AppLog.debug("urlSearch " + urlSearch);
                Element document = Jsoup.connect(urlSearch).timeout(5000).get();
                Element body = document.getElementsByTag("body").first();
                Element top = body.getElementsByClass("container main-page").first();
                Element row = top.getElementsByClass("row").first();
                Element col = row.getElementsByClass("col-xs-12 col-sm-10 col-sm-offset-1 col-md-8 col-md-offset-2 text-center").first();
                // Scans each result panel's table rows; a row whose cell lacks a second b element
                // throws and is skipped by the inner catch.
                ArrayList<Element> divs = col.getElementsByClass("panel");
                for (Element div : divs) {
                    try {
                        Element table = div.getElementsByTag("tbody").first();
                        ArrayList<Element> trs = table.getElementsByTag("tr");
                        for (Element tr : trs) {
                            try {
                                Element td = tr.getElementsByClass("text-left visitedlyr").first();
                                ArrayList<Element> bs = td.getElementsByTag("b");
                                // The second b in the cell is read as the artist name.
                                Element b = bs.get(1);
                                String author = DateUtils.normalize(b.text(), false, true);
                                // Matches when no artist is known or either normalized name
                                // contains the other, e.g. searchArtist adele matches author adele
                                // feat x.
                                if (searchArtist.isEmpty() || author.contains(searchArtist) || searchArtist.contains(author)) {
                                    authorUrl = tr.getElementsByClass("text-left visitedlyr").first().getElementsByTag("a").first().attr("href");
                                    // This break leaves only the row loop; the panel loop keeps
                                    // going, so a match in a later panel replaces an earlier one.
                                    break;
                                }
                            } catch (Exception e) {

                            }
                        }
                    } catch (Exception e) {

                    }
                }
                // An empty authorUrl means no row matched, and control falls to state 2.
                if (!authorUrl.isEmpty()) {
                    String urlParse = authorUrl;
                    AppLog.warn("urlParse " + urlParse);
                    Element target = Jsoup.connect(urlParse).timeout(5000).get();
                    Element targetBody = target.getElementsByTag("body").first();
                    Element targetDiv = targetBody.getElementsByClass("container main-page").first();
                    Element targetRow = targetDiv.getElementsByClass("row").first();
                    Element targetCol = targetRow.getElementsByClass("col-xs-12 col-lg-8 text-center").first();
                    // Keeps div elements without a class attribute under the lyric column and
                    // converts their HTML to plain text.
                    String content = Html.fromHtml(targetCol.getElementsByTag("div").select("*:not([class])").select("div").toString()).toString();
                    AppLog.info("lyric step 4");
                    if (callback != null) {
                        callback.onLyricLoaded(songName, content);
                    }
                    try {
                        File file = lyricFile(context, songName, artist);
                        DateUtils.writeFile(file, content);
                    } catch (Exception e) {
                        AppLog.error("error write lyric file: " + e.getMessage());
                    }
                    return;
                }
            } catch (Exception e) {
                AppLog.error("error pase azlyrics.com: " + e.getMessage());
            }
            searchLyrics(context, callback, songName, artist, 2);
        } else if (state == 2) {
            try {
                String authorUrl = "";
                // This search uses hyphens for spaces.
                String urlSearch = "https://lyric.tkaraoke.com/s.tim?q=" + searchName.replaceAll(" ", "-") + "&t=11";
                AppLog.debug("urlSearch " + urlSearch);
                Element document = Jsoup.connect(urlSearch).timeout(5000).get();
                Element body = document.getElementsByTag("body").first();
                Element form = body.getElementById("form1").getElementsByClass("container-fluid").first();
                Element rowView = form.getElementsByClass("row div-content-page").first();
                Element container = rowView.getElementsByClass("container div-content-master").first();
                Element div = container.getElementsByClass("row").first();
                Element colMd8 = div.getElementsByClass("col-md-8 col-sm-8 col-xs-12").first();
                Element divWrapmerList = colMd8.getElementsByClass("div-wrapper-result").first();
                ArrayList<Element> items = divWrapmerList.getElementsByClass("div-result-item");
                for (int i = 0; i < items.size(); i++) {
                    Element item = items.get(i);
                    boolean matchResult = false;
                    // An item's candidate names are its author link and each singer link, all
                    // normalized; a missing panel only drops its own names.
                    ArrayList<String> authors = new ArrayList<>();
                    try {
                        Element authorPanel = item.getElementsByClass("p-author").first();
                        String author = authorPanel.getElementsByTag("a").first().text();
                        author = DateUtils.normalize(author, false, true);
                        authors.add(author);
                    } catch (Exception e) {

                    }
                    try {
                        Element singerPanel = item.getElementsByClass("p-singer").first();
                        ArrayList<Element> singers = singerPanel.getElementsByTag("a");
                        for (Element singer : singers) {
                            String au = singer.text();
                            au = DateUtils.normalize(au, false, true);
                            authors.add(au);
                        }
                    } catch (Exception e) {

                    }
                    for (String au : authors) {
                        // Same rule as state 1: an empty artist or a substring match in either
                        // direction marks the item.
                        if (searchArtist.isEmpty() || searchArtist.contains(au) || au.contains(searchArtist)) {
                            matchResult = true;
                            break;
                        }
                    }
                    if (matchResult) {
                        try {
                            authorUrl = item.getElementsByClass("h4-title-song").first().getElementsByTag("a").first().attr("href");
                        } catch (Exception e) {

                        }
                    }
                    // Stops at the first matching item that yields a song link.
                    if (!authorUrl.isEmpty()) {
                        break;
                    }
                }
                if (!authorUrl.isEmpty()) {
                    // The href is treated as relative and appended to the site root.
                    String urlParse = "https://lyric.tkaraoke.com/" + authorUrl;
                    AppLog.warn("urlParse " + urlParse);
                    Element target = Jsoup.connect(urlParse).timeout(5000).get();
                    Element targetBody = target.getElementsByTag("body").first();
                    Element targetForm = targetBody.getElementById("form1").getElementById("panSongView").getElementsByClass("div-lyric").first();
                    Element targetBodyView = targetForm.getElementsByClass("div-lyric-body").first();
                    Element targetLyricView = targetBodyView.getElementsByClass("div-content-lyric").first();
                    String content = Html.fromHtml(targetLyricView.text()).toString();
                    AppLog.info("lyric step 5");
                    if (callback != null) {
                        callback.onLyricLoaded(songName, content);
                    }
                    try {
                        File file = lyricFile(context, songName, artist);
                        DateUtils.writeFile(file, content);
                    } catch (Exception e) {
                        AppLog.error("error write lyric file: " + e.getMessage());
                    }
                    return;
                }
            } catch (Exception e) {
                AppLog.error("error pase tkaraoke " + e.getMessage());
            }
            searchLyrics(context, callback, songName, artist, 3);
        } else {
            // Any state past 2 ends the chain by passing an empty lyric to the callback.
            if (callback != null) {
                callback.onLyricLoaded(songName, "");
            }
        }
    }

    /**
     * Art is tried in this order: the stored album-art string, then on Q and later a 256x256
     * thumbnail of the audio URI, then the stored id thumbnail (ImageUtils). An unknown current id
     * gets the fallback notification so the service still goes foreground.
     */
    public static void updateNotification(MediaPlaybackService service, MediaSessionCompat compat) {
        final AudioData audioData = DataHolderNew.listMusicById.get(service.getCurrentAudioId());
        if (audioData == null) {
            showFallbackNotification(service);
            return;
        }
        // The Q thumbnail call runs synchronously on this thread; any exception from it goes on to
        // loadArtAndNotify.
        if (TextUtils.isEmpty(audioData.getAlbumArt())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                try {
                    Bitmap albumArt = AppContextHolder.getContext().getContentResolver().loadThumbnail(Uri.parse(audioData.getUri()), new Size(256, 256), null);
                    showNotification(service, compat, albumArt, audioData);
                } catch (Exception ex) {
                    loadArtAndNotify(service, compat, audioData);
                }
            } else {
                loadArtAndNotify(service, compat, audioData);
            }
        } else {
            // Disk and memory caches are both skipped, so every update reloads the art from its
            // source; the notification is posted only when Glide calls back.
            Glide.with(service)
                    .asBitmap()
                    .load(audioData.getAlbumArt())
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            loadArtAndNotify(service, compat, audioData);
                        }

                        // No field here holds the bitmap, so there is nothing to drop when Glide
                        // clears it.
                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }

                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            showNotification(service, compat, resource, audioData);
                        }
                    });
        }

    }

    /**
     * Last art source: the stored thumbnail for the audio id; a failed load still shows the
     * notification, without art.
     */
    private static void loadArtAndNotify(MediaPlaybackService service,
                                         MediaSessionCompat compat,
                                         AudioData audioData) {
        Glide.with(service)
                .asBitmap()
                .load(ImageUtils.albumThumbnailFileById(audioData.getId()))
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        showNotification(service, compat, null, audioData);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }

                    @Override
                    public void onResourceReady(@NonNull Bitmap art, @Nullable Transition<? super Bitmap> transition) {
                        // A null or recycled bitmap returns without showing any notification.
                        if (art == null || art.isRecycled()) {
                            return;
                        }
                        showNotification(service, compat, art, audioData);
                    }
                });
    }

    /**
     * Pushes metadata and playback state to the media session, then builds the media-style
     * notification with previous, play/pause, next and close actions and makes the service
     * foreground with it; any exception switches to the fallback notification.
     */
    @SuppressLint("WrongConstant")
    private static void showNotification(MediaPlaybackService service,
                                         MediaSessionCompat compat,
                                         Bitmap bitmap,
                                         AudioData audioData) {
        if (audioData == null) return;
        AppLog.debug("createNotification -------------- ");
        try {
            MediaMetadataCompat.Builder metaData = new MediaMetadataCompat.Builder()
                    .putText(MediaMetadataCompat.METADATA_KEY_TITLE, audioData.getDisplayName())
                    .putText(MediaMetadataCompat.METADATA_KEY_ARTIST, audioData.getArtist())
                    .putText(MediaMetadataCompat.METADATA_KEY_ALBUM, audioData.getAlbum())
                    .putText(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, audioData.getDisplayName())
                    .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, audioData.getDuration());
            // Album art and display icon are set only for a usable bitmap, so a recycled one never
            // reaches the session.
            if (bitmap != null && !bitmap.isRecycled()) {
                metaData.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, bitmap)
                        .putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, bitmap);
            }
            compat.setMetadata(metaData.build());
            long position = 0;
            // Position stays 0 if the service cannot report it.
            try {
                position = service.getCurrentPosition();
            }catch (Exception ex) {}
            // Session state mirrors isPlaying at the current position.
            if (service.isPlaying())
                compat.setPlaybackState(ImageUtils.playbackStateAt(PlaybackStateCompat.STATE_PLAYING, position));
            else
                compat.setPlaybackState(ImageUtils.playbackStateAt(PlaybackStateCompat.STATE_PAUSED, position));
            // Tapping the notification opens MainActivityNew; FLAG_ACTIVITY_NEW_TASK is needed
            // because the start comes from a service rather than an activity.
            Intent notificationIntent = new Intent(service.getApplicationContext(), MainActivityNew.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pendingIntent;
            // FLAG_IMMUTABLE exists only from API 23 (M), hence the version split repeated for
            // each PendingIntent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                pendingIntent = PendingIntent.getActivity(service.getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingIntent = PendingIntent.getActivity(service.getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            // All four broadcasts share request code 0 but carry different actions, so they stay
            // distinct PendingIntents; with equal actions FLAG_UPDATE_CURRENT would fold them into
            // one. setPackage limits delivery to this app.
            PendingIntent rewindPendingIntent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                rewindPendingIntent = PendingIntent.getBroadcast(service, 0, new Intent("com.android.music.musicservicecommand.previous").setPackage(service.getPackageName()), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                rewindPendingIntent = PendingIntent.getBroadcast(service, 0, new Intent("com.android.music.musicservicecommand.previous").setPackage(service.getPackageName()), PendingIntent.FLAG_UPDATE_CURRENT);
            }
            PendingIntent pausePendingIntent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                pausePendingIntent = PendingIntent.getBroadcast(service, 0, new Intent("com.android.music.musicservicecommand.togglepause").setPackage(service.getPackageName()), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                pausePendingIntent = PendingIntent.getBroadcast(service, 0, new Intent("com.android.music.musicservicecommand.togglepause").setPackage(service.getPackageName()), PendingIntent.FLAG_UPDATE_CURRENT);
            }
            PendingIntent nextPendingIntent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                nextPendingIntent = PendingIntent.getBroadcast(service, 0, new Intent("com.android.music.musicservicecommand.next").setPackage(service.getPackageName()), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                nextPendingIntent = PendingIntent.getBroadcast(service, 0, new Intent("com.android.music.musicservicecommand.next").setPackage(service.getPackageName()), PendingIntent.FLAG_UPDATE_CURRENT);
            }
            PendingIntent closePendingIntent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                closePendingIntent = PendingIntent.getBroadcast(service, 0, new Intent("com.android.music.musicservicecommand.closeaction").setPackage(service.getPackageName()), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                closePendingIntent = PendingIntent.getBroadcast(service, 0, new Intent("com.android.music.musicservicecommand.closeaction").setPackage(service.getPackageName()), PendingIntent.FLAG_UPDATE_CURRENT);
            }

            // Action indexes are 0 previous, 1 play/pause, 2 next, 3 close; the compact view shows
            // 0 to 2, so Close appears only when expanded. The channel id is the app_name string.
            NotificationCompat.Builder ntBuilder = new NotificationCompat.Builder(service, service.getString(R.string.app_name))
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setPriority(Notification.PRIORITY_MIN)
                    .setSmallIcon(R.drawable.ic_music)
                    .addAction(R.drawable.ic_pre, "Previous", rewindPendingIntent)
                    .addAction(service.isPlaying() ? R.drawable.ic_pause : R.drawable.ic_play, service.isPlaying() ? "Pause" : "Play", pausePendingIntent)
                    .addAction(R.drawable.ic_next, "Next", nextPendingIntent)
                    .addAction(R.drawable.ic_close, "Close", closePendingIntent)
                    .setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
                            .setShowActionsInCompactView(0, 1, 2)
                            .setShowCancelButton(true)
                            .setMediaSession(compat.getSessionToken()))
                    .setLargeIcon((bitmap == null || bitmap.isRecycled()) ? null : bitmap)
                    .setContentTitle(service.getNotificationTitle())
                    .setContentText(service.getNotificationText())
                    .setContentIntent(pendingIntent);
            // On O and later the channel must exist before posting, so it is created on every call
            // with minimal importance, no sound and no badge.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                CharSequence name = service.getString(R.string.app_name);
                String description = name.toString();
                int importance = NotificationManager.IMPORTANCE_MIN;
                NotificationChannel channel = new NotificationChannel(service.getString(R.string.app_name), name, importance);
                channel.setSound(null, null);
                channel.setShowBadge(false);
                channel.setDescription(description);
                NotificationManager notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.createNotificationChannel(channel);
            }
            Notification notification = ntBuilder.build();
            // The assignment replaces any flags the builder set with FLAG_ONGOING_EVENT alone.
            notification.flags = Notification.FLAG_ONGOING_EVENT;
            notification.when = System.currentTimeMillis();
            // showFallbackNotification uses the same notification id, so either one replaces the
            // other.
            service.startForeground(22100, notification);
        } catch (Exception ex) {
            showFallbackNotification(service);
        }

    }

    /**
     * Minimal notification with only the small icon, on the same channel id, so the service can
     * still go foreground; its own failures are swallowed.
     */
    private static void showFallbackNotification(MediaPlaybackService service) {
        try {
            androidx.core.app.NotificationCompat.Builder nt = new androidx.core.app.NotificationCompat.Builder(service, App.getInstance().getString(R.string.app_name))
                    .setSmallIcon(R.drawable.ic_music)
                    .setPriority(Notification.PRIORITY_MIN);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                CharSequence name = service.getString(R.string.app_name);
                String description = App.getInstance().getString(R.string.app_name);
                int importance = NotificationManager.IMPORTANCE_MIN;
                NotificationChannel channel = new NotificationChannel(service.getString(R.string.app_name), name, importance);
                channel.setDescription(description);
                NotificationManager notificationManager = service.getSystemService(NotificationManager.class);
                notificationManager.createNotificationChannel(channel);
            }
            service.startForeground(22100, nt.build());
        } catch (Exception ex) {
        }
    }
}
