/*
 * Image and media helpers. Static timestamps debounce taps, and bitmaps are cropped to a circle.
 * Album art is loaded through a chain of fallbacks. loadAlbumArt tries an album-art URL through
 * Glide, or on Android Q and later a content-resolver thumbnail loaded on a background executor,
 * or else a stored thumbnail file. Failures in the first two paths end in loadAlbumArtById. Every
 * successful load posts setImageDrawable onto the view, so the view is updated on its own thread.
 * The remaining methods build playback states, set media session flags, and build file paths under
 * the app's files directory from names that AppSettings looks up.
 */
package app.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.Size;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.ixvodex.media.R;
import com.ixvodex.media.media.AudioData;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import app.core.AppContextHolder;
import util.AppExecutor;
import app.settings.AppSettings;

public class ImageUtils {
    private static long lastTapTime;
    private static long lastLongTapTime;

    public static boolean tryAcquireTap() {
        // Returns true at most once per 1000 ms, and the timestamp moves only when it returns
        // true. Example: taps at 0, 500 and 1000 ms give true, false, true, because the 1000 ms
        // gap is not less than 1000.
        if (System.currentTimeMillis() - lastTapTime < 1000) {
            return false;
        }
        lastTapTime = System.currentTimeMillis();
        return true;
    }

    public static boolean tryAcquireLongTap() {
        // Works the same way as tryAcquireTap, with its own timestamp and a 1200 ms window.
        if (System.currentTimeMillis() - lastLongTapTime < 1200) {
            return false;
        }
        lastLongTapTime = System.currentTimeMillis();
        return true;
    }

    public static ArrayList<File> listBackgroundImages() {
        ArrayList<File> result = new ArrayList<>();
        // Checks bg_1 through bg_23 in ascending order and keeps only the files that exist.
        for (int i = 1; i < 24; i++) {
            File f= new File(AppContextHolder.getContext().getFilesDir().getPath() + "/source/bg/bg_" + i + ".jpg");
            if (f.exists()) {
                result.add(f);
            }
        }
        return result;
    }

    public static Bitmap toCircle(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        paint.setAntiAlias(true);
        // Clears the new bitmap to fully transparent, so the pixels outside the circle stay
        // transparent.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        // The radius is half the width. A bitmap that is not square is therefore cut to a circle
        // as wide as the bitmap, centred on it.
        canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2,
                bitmap.getWidth() / 2, paint);

        // With SRC_IN, the source bitmap is kept only where the opaque circle was drawn, so the
        // circle's colour never shows.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * Runs on the app executor. It asks the content resolver for a square thumbnail of the track's
     * URI and rounds its corners through Glide. If anything fails, it falls back to the stored
     * thumbnail file.
     */
    static class ThumbnailLoadTask implements Runnable {
        final Context context;
        final AudioData audioData;
        final int thumbnailSize;
        final ImageView imageView;

        ThumbnailLoadTask(Context context, final AudioData audioData, int thumbnailSize, ImageView imageView) {
            this.context = context;
            this.audioData = audioData;
            this.thumbnailSize = thumbnailSize;
            this.imageView = imageView;
        }

        @Override
        public void run() {
            try {
                // ContentResolver.loadThumbnail exists only from API 29, and loadAlbumArt queues
                // this task only on Android Q or later.
                Bitmap bitmap = context.getContentResolver().loadThumbnail(
                        Uri.parse(audioData.getUri()), new Size(thumbnailSize, thumbnailSize), null);
                if (bitmap == null || bitmap.isRecycled()) {
                    // A missing or recycled bitmap is turned into an exception, so it takes the
                    // same fallback path as a failed load.
                    throw new RuntimeException("bitmap error");
                }
                Glide.with(context).load(bitmap)
                        .apply(RequestOptions.bitmapTransform(
                                new RoundedCornersTransformation(cornerRadius(), 0)
                        ))
                        .error(Glide.with(context).load(R.drawable.ic_album_art_empty))
                        .into(new ThumbnailTarget(this));
            } catch (Exception e) {
                // Any exception, including one from loadThumbnail, ends in the stored-thumbnail
                // fallback for this track id.
                loadAlbumArtById(context, audioData.getId(), imageView);
            }
        }

        class ThumbnailTarget extends CustomTarget<Drawable> {
            final ThumbnailLoadTask loadTask;

            ThumbnailTarget(ThumbnailLoadTask thumbnailLoadTask) {
                this.loadTask = thumbnailLoadTask;
            }

            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                if (loadTask.imageView != null) {
                    // Glide may deliver the result off the UI thread, so setting the drawable is
                    // posted to the view. A null view is skipped.
                    loadTask.imageView.post(new ThumbnailSetTask(this, resource));
                }
            }

            class ThumbnailSetTask implements Runnable {
                final ThumbnailTarget target;
                final Drawable drawable;

                ThumbnailSetTask(ThumbnailTarget target, Drawable resource) {
                    this.target = target;
                    this.drawable = resource;
                }

                @Override
                public void run() {
                    target.loadTask.imageView.setImageDrawable(drawable);
                }
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                // A failed Glide load also falls back to the stored thumbnail for the same track
                // id.
                loadAlbumArtById(loadTask.context, loadTask.audioData.getId(), loadTask.imageView);
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        }
    }

    public static int cornerRadius() {
        // Used as the corner radius, with a margin of 0, in every rounded-corner transformation
        // here.
        return 10;
    }

    public static PlaybackStateCompat playbackState(int state) {
        // Position is 0 at normal speed. The same set of actions is offered as in playbackStateAt.
        return new PlaybackStateCompat.Builder().setState(state, 0, 1.0f)
                .setActions(PlaybackStateCompat.ACTION_PLAY
                        | PlaybackStateCompat.ACTION_STOP
                        | PlaybackStateCompat.ACTION_PAUSE
                        | PlaybackStateCompat.ACTION_PLAY_PAUSE
                        | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                        | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                        | PlaybackStateCompat.ACTION_SEEK_TO)
                .build();
    }

    public static PlaybackStateCompat playbackStateAt(int state, long pos) {
        return new PlaybackStateCompat.Builder().setState(state, pos, 1.0f)
                .setActions(PlaybackStateCompat.ACTION_PLAY
                        | PlaybackStateCompat.ACTION_STOP
                        | PlaybackStateCompat.ACTION_PAUSE
                        | PlaybackStateCompat.ACTION_PLAY_PAUSE
                        | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                        | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                        | PlaybackStateCompat.ACTION_SEEK_TO)
                .build();
    }

    public static void enableMediaButtons(MediaSessionCompat mediaSessionCompat) {
        // Lets the session receive media button and transport control events.
        mediaSessionCompat.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
    }

    public static File albumThumbnailFile(String folderName) {
        // The file name comes from the album thumbnail setting for the folder; the path is built
        // whether or not the file exists.
        return new File(AppContextHolder.getContext().getFilesDir().getPath() + "/source/thumbnail/album_thumbnail_" + AppSettings.getInstance2().getAlbumThumbnail(folderName) + ".jpg");
    }

    public static File albumThumbnailFileById(long id) {
        return new File(AppContextHolder.getContext().getFilesDir().getPath() + "/source/thumbnail/album_thumbnail_" + AppSettings.getInstance2().getAudioDataThumbnail(id) + ".jpg");
    }

    public static String randomBackgroundPath() {
        ArrayList<File> bgs = listBackgroundImages();
        // With no background files, nextInt(0) throws IllegalArgumentException.
        return bgs.get(new Random().nextInt(bgs.size())).getPath();
    }

    public static void setDrawableSafely(Drawable drawable, ImageView imageView) {
        // Any exception from setting the drawable is swallowed, and the view keeps its current
        // image.
        try {
            if (drawable instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                // A null or recycled bitmap is skipped, so the view never gets a drawable with no
                // usable bitmap.
                if (bitmap == null || bitmap.isRecycled()) {
                    // Missing or recycled bitmap: leave the view unchanged
                } else {
                    imageView.setImageDrawable(drawable);
                }
            } else {
                imageView.setImageDrawable(drawable);
            }
        } catch (Exception e) {
        }
    }

    public static void loadAlbumArt(Context context, AudioData audioData, ImageView imageView, int thumbnailSize) {
        // An empty album-art string picks a thumbnail path by API level. Otherwise the string is
        // loaded with both disk and memory caching turned off.
        if (TextUtils.isEmpty(audioData.getAlbumArt())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                AppExecutor.execute(new ThumbnailLoadTask(context, audioData, thumbnailSize, imageView));
            } else {
                loadAlbumArtById(context, audioData.getId(), imageView);
            }
        } else {
            Glide.with(context).load(audioData.getAlbumArt()).diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .apply(RequestOptions.bitmapTransform(
                            new RoundedCornersTransformation(cornerRadius(), 0)
                    ))
                    .error(Glide.with(context).load(R.drawable.ic_album_art_empty))
                    .into(new CustomTarget<Drawable>() {
                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                        }

                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            if (imageView != null) {
                                imageView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        imageView.setImageDrawable(resource);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            // A failed load of the album-art string falls back to the stored
                            // thumbnail for the track id.
                            loadAlbumArtById(context, audioData.getId(), imageView);
                        }
                    });
        }
    }

    public static void loadAlbumArtById(Context context, long id, ImageView imageView) {
        // Always passes true, which selects the rounded-corner branch of loadAlbumThumbnail.
        loadAlbumThumbnail(context, id, imageView, true);
    }

    public static void loadAlbumThumbnail(Context context, long id, ImageView imageView, boolean blur) {
        // The flag chooses only whether corners are rounded. Neither branch handles a failed load,
        // so on failure the view keeps its current image.
        if (blur) {
            Glide.with(context).load(albumThumbnailFileById(id))
                    .apply(RequestOptions.bitmapTransform(
                            new RoundedCornersTransformation(cornerRadius(), 0)
                    ))
                    .into(new CustomTarget<Drawable>() {
                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                        }

                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            if (imageView != null) {
                                imageView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        imageView.setImageDrawable(resource);
                                    }
                                });
                            }
                        }
                    });
        } else {
            Glide.with(context).load(albumThumbnailFileById(id))
                    .into(new CustomTarget<Drawable>() {
                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                        }

                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            if (imageView != null) {
                                imageView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        imageView.setImageDrawable(resource);
                                    }
                                });
                            }
                        }
                    });
        }
    }

    public static String albumThumbnailPath(String folderName) {
        // Like albumThumbnailFile, but it returns the path as a string and looks up the folder
        // thumbnail setting.
        return AppContextHolder.getContext().getFilesDir().getPath() + "/source/thumbnail/album_thumbnail_" + AppSettings.getInstance2().getFolderThumbnail(folderName) + ".jpg";
    }
}
