/*
 * Base activity that themes its window from AppSettings. onCreate assigns app and registers on the
 * default EventBus, and onDestroy unregisters. onPostCreate then calls applyBackground, which sets
 * either a colour resource or an image loaded through Glide, optionally blurred. With the image
 * style, a black overlay view sits at the back of the content. Its alpha and the status bar colour
 * come from the overlay setting. An "action_change_theme" event reapplies the background.
 */
package app.theme;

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
import com.ixvodex.media.app.App;
import com.ixvodex.media.view.TutorialView;

import app.base.BaseActivity;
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

import org.greenrobot.eventbus.ThreadMode;

public class ThemeBaseActivity extends BaseActivity {
	public App app;
	/**
	 * Built on first use in the image style and cleared to null when removed, so it is rebuilt
	 * after a switch back.
	 */
	private View statusBarOverlay = null;

	/**
	 * Acts only for the IMAGE style. Exceptions from any step are caught and discarded.
	 */
	public void updateStatusBarOverlay() {
		try {
			if (AppSettings.getInstance2().getBackgroundStyle() == AppSettings.BackgroundStyle.IMAGE) {
				ViewGroup vg = ((ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content));
				// Reuses one overlay view per activity instead of making a new one on each call.
				if (statusBarOverlay == null) {
					statusBarOverlay = new View(context);
					statusBarOverlay.setBackgroundColor(Color.BLACK);
					statusBarOverlay.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				}
				// Rounds the setting down to a step of 5 before scaling, so 42 gives 40, that is
				// 0.40 alpha.
				statusBarOverlay.setAlpha(AppSettings.getInstance2().getThemeImageOverlay() / 5 * 5 / 100f);
				// Picks the status bar colour by step, so 42 gives case 8. Steps above 20 fall
				// through with no change.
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
				// The check stops duplicate insertion when this runs again. Index 0 keeps the
				// overlay behind the rest of the content.
				if (vg.indexOfChild(statusBarOverlay) == -1)
					vg.addView(statusBarOverlay, 0);
			}
		} catch (Exception ignore) {
		}
	}

	/**
	 * The colour branch depends on app from onCreate. The image branch picks a path, starts an
	 * asynchronous load, then updates the overlay at once.
	 */
	public void applyBackground() {
		if (AppSettings.getInstance2().getBackgroundStyle() == AppSettings.BackgroundStyle.COLOR) {
			getWindow().setBackgroundDrawableResource(app.getThemeBackgroundResource());
			removeStatusBarOverlay();
		} else {
			// load background image
			String normal = AppSettings.getInstance2().getThemeImageCustomPath();
			// Falls back to the normal image when the custom path is empty or the file is missing.
			if (TextUtils.isEmpty(normal) || !new File(normal).exists()) {
				normal = AppSettings.getInstance2().getThemeImageNormalPath();
			}
			// If the fallback file is missing too, nothing is loaded, but the overlay is still
			// refreshed.
			if (new File(normal).exists()) {
				if (AppSettings.getInstance2().getThemeImageBlur() == 0) {
					Glide.with(context).load(normal).into(new CustomTarget<Drawable>() {
						@Override
						public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
							try {
								// Skips null or recycled bitmaps so the window keeps its current
								// background.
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

						// Intentionally empty: the background set earlier stays after the request
						// is cleared.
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
			// Called before the image arrives, so the overlay can show over the old background for
			// a moment.
			updateStatusBarOverlay();
		}
	}

	/**
	 * Removes the overlay only if it is still attached, then drops the reference.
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
		// register runs only while isRegistered(this) is false, and unregister only while it is
		// true, so repeated creation does not pair calls twice.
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
	 * Delivered on the main thread because the handlers touch the window. A null key throws in the
	 * String switch and is swallowed.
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
						// Restricts the tutorial to the activity whose class matches the request's
						// context.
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

	/**
	 * Runs after onCreate, so app is set before the colour branch reads it.
	 */
	@Override
	protected void onPostCreate(@Nullable Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		applyBackground();
	}

	/**
	 * Null by default, which disables the tutorial branch until a subclass supplies a view.
	 */
	public TutorialView getTutorialView() {
		return null;
	}
}
