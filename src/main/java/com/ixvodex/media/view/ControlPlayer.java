/*
 * Implements a mini player bar that shows the current track's title, artist, favorite state and
 * circular album art in a disc that can spin, along with a play/pause button and a horizontal
 * progress strip. setAudioData is the main entry point. It refreshes the texts and the favorite
 * icon on every call, but it reloads the art only when the caller forces it or the track id
 * changes. lastAudioId, cancelSignal and discTarget persist between calls, so each new art load
 * cancels the previous thumbnail signal and clears the previous Glide target first. Taps go to
 * PlaybackControl, and a tap on the bar itself goes to the OnPlayerClickListener set through
 * setControlPlayerListener.
 */
package com.ixvodex.media.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.CancellationSignal;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Size;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.pelnotra.cdmusicplayer.R;
import com.ixvodex.media.app.App;
import com.ixvodex.media.media.AudioData;
import com.ohoussein.playpause.PlayPauseView;

import app.core.AppContextHolder;

import java.util.Arrays;
import java.util.List;

import app.media.util.PlaybackControl;

import app.data.Playlist;

import app.media.ImageUtils;

import app.playback.ui.OnPlayerClickListener;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.request.target.CustomTarget;

import com.bumptech.glide.request.transition.Transition;

public class ControlPlayer extends RelativeLayout {

    private View progressBar;
    private ImageView discImage, favoriteButton, actionButton;
    private TextView titleView, artistView;
    private PlayPauseView playPauseView;
    private Animation rotateAnimation;
    private OnPlayerClickListener listener;

    /**
     * Id of the track whose art was last requested. Starting at -1 means the first call with any
     * other id loads art even when byService and animate are both false.
     */
    private long lastAudioId = -1;
    private App app;
    /**
     * Passed to loadThumbnail for the current art request. It is replaced on each reload, and the
     * previous signal is cancelled first if it is still live.
     */
    private CancellationSignal cancelSignal;
    /**
     * Glide target of the latest art request. It is cleared before a new request is started, so
     * the earlier request is cancelled and stops feeding discImage.
     */
    private CustomTarget<Drawable> discTarget;

    public ControlPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        // The cast requires the application object to be an App, and a ClassCastException is
        // thrown at construction otherwise. app gives access to the database and to currentAudio.
        app = (App) getContext().getApplicationContext();

        // The layout is inflated without a parent, so the root's XML layout params are ignored.
        // addView supplies them instead: full width and wrapped height.
        View rootView = inflate(getContext(), R.layout.view_control_player, null);
        addView(rootView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        progressBar = rootView.findViewById(R.id.progressBar);
        discImage = (ImageView) rootView.findViewById(R.id.ivDisc);

        // The fill flags keep the rotation transform applied before the animation starts and after
        // it ends, rather than snapping back.
        rotateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_360_continuous);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setFillBefore(true);
        rotateAnimation.setFillEnabled(true);

        titleView = (TextView) rootView.findViewById(R.id.tvTitle);
        artistView = (TextView) rootView.findViewById(R.id.tvArtist);

        favoriteButton = (ImageView) rootView.findViewById(R.id.ivFavorite);
        actionButton = (ImageView) rootView.findViewById(R.id.ivAction);
        actionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The full player opens only when ImageUtils.tryAcquireTap() allows the tap.
                // Otherwise the click does nothing.
                if (ImageUtils.tryAcquireTap()) {
                    PlaybackControl.openPlayer(getContext());
                }
            }
        });

        playPauseView = (PlayPauseView) rootView.findViewById(R.id.playPauseView);
        playPauseView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon is flipped before the playback state is read. The branch then pauses if
                // PlaybackControl reports playing, and plays otherwise.
                playPauseView.toggle();
                if (PlaybackControl.isPlaying()) {
                    PlaybackControl.pause(getContext());
                } else {
                    PlaybackControl.play(getContext());
                }
            }
        });
        progressBar.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.primary));

        // A tap anywhere on the bar outside the child buttons is forwarded to the listener. It is
        // ignored while no listener is set.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPlayerClick();
                }
            }
        });
    }

    /**
     * Stops the disc spin and puts the play/pause view into the state given by change(true,
     * false), which is the opposite of what startRotateAnimation sets with change(false, false).
     */
    public void reset() {
        if (discImage != null) {
            discImage.clearAnimation();
        }

        if (playPauseView != null) {
            playPauseView.change(true, false);
        }
    }

    public void setProgress(long position, long duration) {
        // A position of -1 and a duration below 1 are both skipped. The duration check keeps the
        // division below from dividing by zero.
        if (progressBar == null || position == -1 || duration < 1) {
            return;
        }
        // Posting runs the layout change on the UI thread's queue, so setProgress can be called
        // from any thread that holds this view.
        post(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) progressBar.getLayoutParams();
                // The /1000f on both sides cancels out, so the width is position/duration of the
                // screen width. For example, 30000 of 120000 ms with a 1080 px screen gives 270 px.
                lp.width = (int) ((position / 1000f) / (duration / 1000f) * AppContextHolder.screenWidth);
                progressBar.setLayoutParams(lp);
            }
        });
    }

    /**
     * Null audio is ignored. Otherwise the bar becomes visible, the texts and favorite icon
     * refresh, and the art reloads when byService is true, the id differs from lastAudioId, or
     * animate is true. animate also decides whether the disc starts spinning once the art arrives.
     */
    public void setAudioData(final AudioData audioData, boolean byService, final boolean animate) {
        if (audioData == null) {
            return;
        }

        setVisibility(View.VISIBLE);

        if (favoriteButton != null) {
            // Favorite ids are stored as a single separator-joined string
            String favoriteIds = app.database.playlistDao().getIdList();
            // Membership is an exact string match on each split piece. For example, id 42 matches
            // a piece "42" but not "420". A null or empty list always shows the empty icon.
            if (!TextUtils.isEmpty(favoriteIds)) {
                List<String> favorites = Arrays.asList(favoriteIds.split("\u00a5\u00a5"));
                if (favorites.contains("" + audioData.getId())) {
                    favoriteButton.setImageResource(R.drawable.ic_music_favorite_full);
                    favoriteButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.primary), PorterDuff.Mode.SRC_IN);
                } else {
                    favoriteButton.setImageResource(R.drawable.ic_music_favorite);
                    favoriteButton.clearColorFilter();
                }
            } else {
                favoriteButton.setImageResource(R.drawable.ic_music_favorite);
                favoriteButton.clearColorFilter();
            }

            // The listener is replaced on every call and acts on app.currentAudio rather than on
            // the audioData passed here. It re-reads the id list on each tap, then removes the id
            // if present or adds it if absent. The change goes to the first playlist whose name
            // equals the favorite string, and the icon and toast are updated to match.
            favoriteButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        String favoriteIds = app.database.playlistDao().getIdList();
                        if (!TextUtils.isEmpty(favoriteIds)) {
                            List<String> favorites = Arrays.asList(favoriteIds.split("\u00a5\u00a5"));
                            if (favorites.contains("" + app.currentAudio.getId())) {
                                // Only the first playlist with the favorite name is changed,
                                // because of the break. If no playlist has that name, nothing is
                                // removed, yet the toast and icon still change.
                                for (Playlist playlist : Playlist.loadAll(app.database.playlistDao(), getContext())) {
                                    if (playlist.getName().equals(getContext().getString(R.string.favorite))) {
                                        playlist.removeId(app.currentAudio.getId());
                                        break;
                                    }
                                }

                                Toast.makeText(getContext(), getContext().getString(R.string.removed_favorite), Toast.LENGTH_SHORT).show();
                                favoriteButton.setImageResource(R.drawable.ic_music_favorite);
                                favoriteButton.clearColorFilter();
                            } else {
                                for (Playlist playlist : Playlist.loadAll(app.database.playlistDao(), getContext())) {
                                    if (playlist.getName().equals(getContext().getString(R.string.favorite))) {
                                        playlist.addId(app.currentAudio.getId());
                                        break;
                                    }
                                }

                                Toast.makeText(getContext(), getContext().getString(R.string.added_favorite), Toast.LENGTH_SHORT).show();
                                favoriteButton.setImageResource(R.drawable.ic_music_favorite_full);
                                favoriteButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.primary), PorterDuff.Mode.SRC_IN);
                            }
                        } else {
                            for (Playlist playlist : Playlist.loadAll(app.database.playlistDao(), getContext())) {
                                if (playlist.getName().equals(getContext().getString(R.string.favorite))) {
                                    playlist.addId(app.currentAudio.getId());
                                    break;
                                }
                            }

                            Toast.makeText(getContext(), getContext().getString(R.string.added_favorite), Toast.LENGTH_SHORT).show();
                            favoriteButton.setImageResource(R.drawable.ic_music_favorite_full);
                            favoriteButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.primary), PorterDuff.Mode.SRC_IN);
                        }
                    } catch (Exception e) {
                    }
                }
            });
        }

        if (titleView != null) {
            titleView.setText(audioData.getDisplayName());
        }

        if (artistView != null) {
            artistView.setText(audioData.getArtist());
        }

        // Any one of the three conditions triggers a reload. Repeated calls with the same id and
        // both flags false update only the texts and the favorite icon.
        if (byService || (lastAudioId != audioData.getId()) || animate) {
            lastAudioId = audioData.getId();

            // An already-cancelled signal is left alone. A live one is cancelled so a thumbnail
            // load still holding it is told to stop.
            if (cancelSignal != null && !cancelSignal.isCanceled()) {
                cancelSignal.cancel();
            }
            cancelSignal = new CancellationSignal();

            RequestBuilder<Drawable> requestBuilder;
            // Source order: a non-empty album art string is loaded directly. Failing that, on Q
            // and above, a content-resolver thumbnail is loaded. Failing that, or below Q, the
            // file from ImageUtils.albumThumbnailFileById is used. Every path applies the circle
            // crop.
            if (TextUtils.isEmpty(audioData.getAlbumArt())) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    try {
                        // The thumbnail is requested as a square whose side is the
                        // control_player_disc_large dimension, and it is tied to the fresh
                        // cancelSignal.
                        Bitmap bitmap = getContext().getContentResolver().loadThumbnail(
                                Uri.parse(audioData.getUri()),
                                new Size(getContext().getResources().getDimensionPixelSize(R.dimen.control_player_disc_large), getContext().getResources().getDimensionPixelSize(R.dimen.control_player_disc_large)),
                                cancelSignal);

                        // A null or recycled bitmap is turned into an exception so the catch below
                        // falls back to the album thumbnail file. Any exception thrown by
                        // loadThumbnail or Uri.parse takes the same fallback.
                        if (bitmap != null) {
                            if (!bitmap.isRecycled()) {
                                requestBuilder = Glide.with(getContext())
                                        .load(bitmap)
                                        .apply(RequestOptions.circleCropTransform());
                            } else {
                                throw new RuntimeException("bitmap error");
                            }
                        } else {
                            throw new RuntimeException("bitmap error");
                        }
                    } catch (Exception e) {
                        requestBuilder = Glide.with(getContext())
                                .load(ImageUtils.albumThumbnailFileById(audioData.getId()))
                                .apply(RequestOptions.circleCropTransform());
                    }
                } else {
                    requestBuilder = Glide.with(getContext())
                            .load(ImageUtils.albumThumbnailFileById(audioData.getId()))
                            .apply(RequestOptions.circleCropTransform());
                }
            } else {
                // Both Glide caches are bypassed for this source, so the image is read from the
                // album art location on each reload.
                requestBuilder = Glide.with(getContext())
                        .load(audioData.getAlbumArt())
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .apply(RequestOptions.circleCropTransform());
            }

            if (discTarget != null) {
                Glide.with(getContext()).clear(discTarget);
            }
            // The CustomTarget sets the drawable directly on discImage. Because of this, the load
            // result is applied only through onResourceReady.
            discTarget = requestBuilder.into(new CustomTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    if (discImage != null) {
                        discImage.setImageDrawable(resource);
                        // animate is captured from the call that started this request, so a later
                        // call does not change whether this load starts the spin.
                        if (animate) {
                            startRotateAnimation();
                        }
                    }
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                }
            });
        }
    }

    /**
     * Runs on the UI queue. The spin starts only when discImage has no animation attached, so
     * repeated calls do not restart a running rotation. A fresh animation is loaded for each
     * start. The play/pause view is set with change(false, false) on every call, even when the
     * disc is already spinning.
     */
    private void startRotateAnimation() {
        post(new Runnable() {
            @Override
            public void run() {
                if (discImage != null) {
                    if (discImage.getAnimation() == null) {
                        // The pivot values are half of this whole bar's width and height, not half
                        // of discImage's size.
                        discImage.setPivotX(ControlPlayer.this.getWidth() / 2f);
                        discImage.setPivotY(ControlPlayer.this.getHeight() / 2f);
                        rotateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_360_continuous);
                        rotateAnimation.setFillAfter(true);
                        rotateAnimation.setFillBefore(true);
                        rotateAnimation.setFillEnabled(true);
                        discImage.startAnimation(rotateAnimation);
                    }
                }

                if (playPauseView != null) {
                    playPauseView.change(false, false);
                }
            }
        });
    }

    /**
     * Replaces any earlier listener. Passing null turns the bar tap into a no-op.
     */
    public void setControlPlayerListener(OnPlayerClickListener listener) {
        this.listener = listener;
    }
}
