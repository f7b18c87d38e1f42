/*
 * Base activity that themes its window from AppSettings. In onCreate it registers on the default
 * EventBus and assigns app; in onPostCreate it calls applyBackground, which needs app. The
 * background is either a colour resource, or an image file loaded by Glide, optionally blurred,
 * and drawn under a black overlay view whose alpha, together with the status bar colour, follows
 * the overlay setting. Theme-change events reapply the background. Tutorial events reach a
 * tutorial view only when a subclass supplies one. Intents aimed at PickFromInternetArtwork that
 * arrive as objects are started for a result.
 */
package app.theme;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.ixvodex.media.activity.FakeLockScreen;
import com.ixvodex.media.activity.ListMusicActivityNew;
import com.ixvodex.media.activity.PickFromInternetArtwork;
import com.ixvodex.media.activity.PlayerActivity;
import com.ixvodex.media.app.App;
import com.ixvodex.media.view.IVFilterColor;
import com.ixvodex.media.view.TutorialView;

import app.base.AppBaseActivity;
import app.playback.ui.Callback;
import app.media.BlurTransformation;
import app.media.ImageRequest;
import app.settings.AppSettings;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.ThreadMode;

public class ThemeActivity extends AppBaseActivity {
	public App app;
	/**
	 * Created lazily and reused while the image style is active. Set back to null when it is
	 * removed, so the next update builds a new one.
	 */
	private View statusBarOverlay = null;

	@Override
	public void onObjectReceived(Object message) {
		super.onObjectReceived(message);
		if (message instanceof Intent) {
			Intent intent = (Intent) message;
			if (intent.getComponent().getClassName().equals(PickFromInternetArtwork.class.getName())) {
				startActivityForResult(intent, AppBaseActivity.REQUEST_CODE);
			}
		}
	}

	/**
	 * Does nothing unless the style is IMAGE. Any exception is caught and dropped.
	 */
	public void updateStatusBarOverlay() {
		try {
			if (AppSettings.getInstance2().getBackgroundStyle() == AppSettings.BackgroundStyle.IMAGE) {
				ViewGroup vg = ((ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content));
				if (statusBarOverlay == null) {
					statusBarOverlay = new View(context);
					statusBarOverlay.setBackgroundColor(Color.BLACK);
					statusBarOverlay.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				}
				// Integer division rounds the setting down to a multiple of 5 before it becomes a
				// fraction, so 37 gives an alpha of 0.35.
				statusBarOverlay.setAlpha(AppSettings.getInstance2().getThemeImageOverlay() / 5 * 5 / 100f);
				// Uses the same rounded step: 37 gives case 7. A step above 20 matches no case, so
				// the status bar colour stays as it was.
				switch (AppSettings.getInstance2().getThemeImageOverlay() / 5) {
					case 0:
						getWindow().setStatusBarColor(ContextCompat.getColor(context, 2131099707));
						break;
					case 1:
						getWindow().setStatusBarColor(ContextCompat.getColor(context, 2131099717));
						break;
					case 2:
						getWindow().setStatusBarColor(ContextCompat.getColor(context, 2131099708));
						break;
					case 3:
						getWindow().setStatusBarColor(ContextCompat.getColor(context, 2131099710));
						break;
					case 4:
						getWindow().setStatusBarColor(ContextCompat.getColor(context, 2131099711));
						break;
					case 5:
						getWindow().setStatusBarColor(ContextCompat.getColor(context, 2131099712));
						break;
					case 6:
						getWindow().setStatusBarColor(ContextCompat.getColor(context, 2131099713));
						break;
					case 7:
						getWindow().setStatusBarColor(ContextCompat.getColor(context, 2131099714));
						break;
					case 8:
						getWindow().setStatusBarColor(ContextCompat.getColor(context, 2131099715));
						break;
					case 9:
						getWindow().setStatusBarColor(ContextCompat.getColor(context, 2131099716));
						break;
					case 10:
						getWindow().setStatusBarColor(ContextCompat.getColor(context, 2131099718));
						break;
					case 11:
						getWindow().setStatusBarColor(ContextCompat.getColor(context, 2131099719));
						break;
					case 12:
						getWindow().setStatusBarColor(ContextCompat.getColor(context, 2131099720));
						break;
					case 13:
						getWindow().setStatusBarColor(ContextCompat.getColor(context, 2131099721));
						break;
					case 14:
						getWindow().setStatusBarColor(ContextCompat.getColor(context, 2131099722));
						break;
					case 15:
						getWindow().setStatusBarColor(ContextCompat.getColor(context, 2131099723));
						break;
					case 16:
						getWindow().setStatusBarColor(ContextCompat.getColor(context, 2131099724));
						break;
					case 17:
						getWindow().setStatusBarColor(ContextCompat.getColor(context, 2131099725));
						break;
					case 18:
						getWindow().setStatusBarColor(ContextCompat.getColor(context, 2131099726));
						break;
					case 19:
						getWindow().setStatusBarColor(ContextCompat.getColor(context, 2131099727));
						break;
					case 20:
						getWindow().setStatusBarColor(ContextCompat.getColor(context, 2131099709));
						break;
				}
				// The membership check keeps repeated updates from adding the view twice. Index 0
				// places it behind the content's other children.
				if (vg.indexOfChild(statusBarOverlay) == -1)
					vg.addView(statusBarOverlay, 0);
			}
		} catch (Exception ignore) {
		}
	}

	/**
	 * Returns an empty list here, so the tint loop in applyBackground does nothing unless a
	 * subclass overrides this method.
	 */
	public ArrayList<IVFilterColor> getFilterColors() {
		return new ArrayList<>();
	}

	public void applyBackground() {
		for (IVFilterColor v : getFilterColors()) {
			v.setColorFilter(ContextCompat.getColor(context, 2131099758));
		}
		// These three activity types keep their own background, so only the filter tint above
		// applies to them.
		if (this instanceof PlayerActivity ||
			this instanceof FakeLockScreen ||
			this instanceof ListMusicActivityNew) {
			return;
		}

		// The COLOR branch reads app, which onCreate assigns. This is why the call comes from
		// onPostCreate and not earlier.
		if (AppSettings.getInstance2().getBackgroundStyle() == AppSettings.BackgroundStyle.COLOR) {
			getWindow().setBackgroundDrawableResource(app.getThemeBackgroundResource());
			removeStatusBarOverlay();
		} else {
			// load background image
			String normal = AppSettings.getInstance2().getThemeImageCustomPath();
			// Prefers the custom image when its path is non-empty and exists. Otherwise it uses
			// the normal image path.
			if (TextUtils.isEmpty(normal) || !new File(normal).exists()) {
				normal = AppSettings.getInstance2().getThemeImageNormalPath();
			}
			// When neither file exists, no image is loaded, but the overlay and status bar are
			// still updated below.
			if (new File(normal).exists()) {
				if (AppSettings.getInstance2().getThemeImageBlur() == 0) {
					Glide.with(context).load(normal).into(new CustomTarget<Drawable>() {
						@Override
						public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
							try {
								// A null or recycled bitmap is skipped, leaving the previous
								// window background in place.
								if (resource instanceof BitmapDrawable) {
									Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
									if (bitmap == null || bitmap.isRecycled()) {
										return;
									}
								}
								getWindow().setBackgroundDrawable(resource);
							} catch (Exception ignore) {

							}
						}

						// Empty, so the drawable already set on the window stays when Glide clears
						// the request.
						@Override
						public void onLoadCleared(@Nullable Drawable placeholder) {
						}
					});
				} else {
					Glide.with(context)
						.load(normal)
						.apply(RequestOptions.bitmapTransform(new BlurTransformation(AppSettings.getInstance2().getThemeImageBlur())))
						.into(new CustomTarget<Drawable>() {
							@Override
							public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
								try {
									if (resource instanceof BitmapDrawable) {
										Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
										if (bitmap == null || bitmap.isRecycled()) {
											return;
										}
									}
									getWindow().setBackgroundDrawable(resource);
								} catch (Exception ignore) {

								}
							}

							@Override
							public void onLoadCleared(@Nullable Drawable placeholder) {
							}
						});
				}
			}
			// Runs right away, before the asynchronous image load completes.
			updateStatusBarOverlay();
		}
	}

	/**
	 * Detaches the overlay from the content view and forgets it. Used when switching to a colour
	 * background.
	 */
	public void removeStatusBarOverlay() {
		if (statusBarOverlay != null) {
			ViewGroup vg = ((ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content));
			if (vg.indexOfChild(statusBarOverlay) != -1)
				vg.removeView(statusBarOverlay);
			statusBarOverlay = null;
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (App) getApplication();
		// register runs only when isRegistered(this) is false, and onDestroy calls unregister only
		// when it is true, so the two stay paired.
		if (!EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().unregister(this);
	}

	/**
	 * MAIN delivery keeps the window and view calls on the UI thread. A null key makes the String
	 * switch throw, and the catch below swallows it.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(ImageRequest imageRequest) {
		try {
			switch (imageRequest.getKey()) {
				case "action_change_theme":
					applyBackground();
					break;
				case "action_show_tutorial":
					if (getTutorialView() != null) {
						// Only the activity whose class matches the request's context shows the
						// tutorial, so other registered activities ignore it.
						if (imageRequest.getContext().getClass().equals(getClass())) {
							getTutorialView().show(imageRequest.getImageView(), imageRequest.getUrl(), imageRequest.getCacheKey(), new Callback() {
								@Override
								public void onFinish() {

								}
							});
						}
					}
					break;
			}
		} catch (Exception ignore) {

		}
	}

	@Override
	protected void onPostCreate(@Nullable Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		applyBackground();
	}

	/**
	 * Returns null here, so the tutorial branch is skipped unless a subclass returns a view.
	 */
	public TutorialView getTutorialView() {
		return null;
	}
}
