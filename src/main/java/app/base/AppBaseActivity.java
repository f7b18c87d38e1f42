package app.base;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;

import ads.AdManager;
import app.media.ImageRequest;
import app.media.util.PlaybackControl;
import util.AppLog;

/**
 * Base of the app's screens. It holds the activity and application under the names the screens
 * use, the request codes of the artwork and delete prompts started from MediaPopupMenus, and
 * saves a picked artwork to files/img/ext_&lt;pendingArtworkId&gt;.png.
 */
public class AppBaseActivity extends AppCompatActivity {
	/** Web artwork picker (PickFromInternetArtwork); its result carries the image URL as "value". */
	public static final int requestCodeInternetArtwork = 2301;
	/** The same picker as started by ThemeActivity.onObjectReceived. */
	public static final int REQUEST_CODE = requestCodeInternetArtwork;
	/** System consent prompt for deleting media the app does not own. */
	public static final int requestCodeDelete = 2302;
	/** Gallery image pick; its result carries the image Uri. */
	public static final int requestCodePickImage = 2303;
	/** AdManager.showPopup starts MoreAppsActivity under this code. */
	private static final int requestCodeMoreApps = 2211;

	/** Artwork key of the pick in progress: the image is saved as files/img/ext_&lt;key&gt;.png. */
	public static String pendingArtworkId;

	/** Set before an ad is shown when music was playing; playback resumes when the ad closes. */
	public boolean wasPlaying = false;

	public Activity context;
	public Activity activity;
	public Application application;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		context = this;
		activity = this;
		application = getApplication();
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		setupViews();
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		setupViews();
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		setupViews();
	}

	/**
	 * Called right after setContentView, so the content view's children can be looked up here.
	 */
	public void setupViews() {
	}

	/**
	 * Receives the object handed to startWithAd once the ad has closed. Nothing to do here;
	 * ThemeActivity starts the artwork picker from it.
	 */
	public void onObjectReceived(Object message) {
	}

	/**
	 * The data the screen shows has changed (for example a new artwork was saved): subclasses
	 * redraw their lists.
	 */
	public void onDataRefresh() {
	}

	/**
	 * AdManager calls this when its popup has closed or could not be shown, with the data given to
	 * showPopup.
	 */
	public void onPopupClosed(Object data) {
		if (wasPlaying) {
			wasPlaying = false;
			try {
				PlaybackControl.play(this);
			} catch (Exception e) {
				AppLog.error("resume after ad", e);
			}
		}
		onObjectReceived(data);
	}

	/**
	 * Shows an ad (at once when now is true, else only when AdManager's timing allows one) and
	 * hands intent to onObjectReceived when it closes. Returns false when no ad was shown; the
	 * caller then starts the intent itself.
	 */
	public boolean startWithAd(Intent intent, boolean now) {
		if (now) {
			return AdManager.getInstance().showPopupNow(this, intent, false);
		}
		return AdManager.getInstance().showPopup(this, intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == requestCodeMoreApps) {
			onPopupClosed(AdManager.getInstance().getPopupData());
		} else if (requestCode == requestCodeInternetArtwork && resultCode == RESULT_OK && data != null) {
			String url = data.getStringExtra("value");
			if (!TextUtils.isEmpty(url)) {
				saveArtwork(url);
			}
		} else if (requestCode == requestCodePickImage && resultCode == RESULT_OK && data != null && data.getData() != null) {
			saveArtwork(data.getData());
		} else if (requestCode == requestCodeDelete && resultCode == RESULT_OK) {
			// The user allowed the delete: the lists reload without the removed media.
			EventBus.getDefault().post(new ImageRequest("action_gen_new_data"));
		}
	}

	/**
	 * Loads the image (a URL, a data: URI or a content Uri) and writes it as PNG to
	 * files/img/ext_&lt;pendingArtworkId&gt;.png, then calls onDataRefresh.
	 */
	private void saveArtwork(Object image) {
		final String id = pendingArtworkId;
		if (id == null) {
			return;
		}
		final File file = new File(getFilesDir().getPath() + "/img/ext_" + id + ".png");
		Glide.with(getApplicationContext()).asBitmap().load(image).into(new CustomTarget<Bitmap>() {
			@Override
			public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
				try {
					file.getParentFile().mkdirs();
					FileOutputStream out = new FileOutputStream(file);
					resource.compress(Bitmap.CompressFormat.PNG, 100, out);
					out.flush();
					out.close();
				} catch (Exception e) {
					AppLog.error("save artwork", e);
					return;
				}
				onDataRefresh();
			}

			@Override
			public void onLoadFailed(@Nullable Drawable errorDrawable) {
				AppLog.error("load artwork failed");
			}

			@Override
			public void onLoadCleared(@Nullable Drawable placeholder) {
			}
		});
	}
}
