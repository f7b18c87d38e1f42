/*
 * Lets the user pick a background image for the app theme, either from a horizontal list of files
 * or from the system picker, and preview it with adjustable blur and dim before saving. Two path
 * fields hold the choice. A non-empty customImagePath (a copy of a picked photo in app storage)
 * wins over defaultImagePath (a list entry) for the preview and for the list highlight. The dim
 * and blur bars start from the stored settings but only change the preview. Nothing is stored
 * until the restart button in the options panel writes all values to AppSettings and relaunches
 * the app.
 */
package com.ixvodex.media.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.ixvodex.media.R;

import app.core.AppContextHolder;

import util.AppLog;

import app.ui.adapter.FileListAdapter;
import app.ui.adapter.FileSelectListener;

import java.io.File;
import java.io.FileOutputStream;

import app.settings.AppSettings;

import app.media.BlurTransformation;
import app.media.CardSpacingDecoration;
import app.media.ImageUtils;

public class ThemeImageActivity extends AppCompatActivity {

    private ImageView previewImage;
    private View dimView;
    private SeekBar dimSeekBar;
    private SeekBar blurSeekBar;
    private RecyclerView themeList;
    private CardView restartButton;
    private CardView closeButton;
    private RelativeLayout panel;

    /**
     * Path of the file chosen from the list; used whenever customImagePath is empty.
     */
    private String defaultImagePath = "";
    /**
     * Path of the saved copy of a picked photo, or empty when there is none; a non-empty value
     * takes priority over defaultImagePath everywhere.
     */
    private String customImagePath = "";
    private FileListAdapter themeAdapter;

    /**
     * Handles the result of the system picker started from the list header with request code
     * 12345. The picked image is loaded at screen size with a center crop, written as a
     * full-quality JPEG under files/img with a millisecond timestamp as its name, and then shown
     * in the preview.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 12345 && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // The path is set at once, before the asynchronous save below writes the file, so for
            // a while it names a file that may not exist yet.
            customImagePath = getFilesDir().getPath() + "/img/" + System.currentTimeMillis() + ".jpg";
            Glide.with(ThemeImageActivity.this).asBitmap()
                    .load(data.getData())
                    .apply(new RequestOptions().override(AppContextHolder.screenWidth, AppContextHolder.screenHeight).centerCrop())
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                        }

                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            // A recycled bitmap can't be compressed, so both the save and the
                            // preview refresh are skipped.
                            if (resource.isRecycled()) {
                                return;
                            }
                            try {
                                // Creates files/img on first use; the mkdirs result is not
                                // checked, so a failure surfaces as an exception from the stream
                                // and lands in the catch.
                                new File(customImagePath).getParentFile().mkdirs();
                                try (FileOutputStream out = new FileOutputStream(customImagePath)) {
                                    resource.compress(Bitmap.CompressFormat.JPEG, 100, out);
                                    out.flush();
                                }
                            } catch (Exception e) {
                                AppLog.error("save file glide " + e.getMessage());
                                // On any save error the picked image is dropped: clearing the path
                                // makes the preview and the restart fall back to defaultImagePath,
                                // and the list highlights that entry again.
                                customImagePath = "";
                                themeAdapter.selectPath(defaultImagePath);
                                themeAdapter.notifyDataSetChanged();
                            }
                            // The preview reads the file just written, or the normal image if
                            // the save failed, so it shows what will be saved. At blur 0 no
                            // transformation is applied.
                            if (blurSeekBar.getProgress() == 0) {
                                Glide.with(ThemeImageActivity.this).load(TextUtils.isEmpty(customImagePath) ? defaultImagePath : customImagePath).into(previewImage);
                            } else {
                                Glide.with(ThemeImageActivity.this).load(TextUtils.isEmpty(customImagePath) ? defaultImagePath : customImagePath)
                                        .apply(RequestOptions.bitmapTransform(new BlurTransformation(blurSeekBar.getProgress())))
                                        .into(previewImage);
                            }
                        }
                    });
            // Runs right after the load is queued, not after the save. The list loses its
            // highlight because the picked photo, not a list file, is now the choice. If the save
            // later fails, the catch above restores the highlight.
            themeAdapter.setSelectedIndex(-1);
            themeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Wires the options panel, the seek bars and the file list, then loads the stored paths and
     * draws the first preview. blurSeekBar must be assigned before the final preview block, which
     * reads its progress.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setStatusBarColor(Color.parseColor("#27314f"));
        setContentView(R.layout.activity_theme_image);

        previewImage = findViewById(R.id.img_preview);
        dimView = findViewById(R.id.view_dim);

        panel = findViewById(R.id.rl_panel);
        // Tapping the panel's own area hides it, as does the close button; btn_more shows it
        // again.
        panel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                panel.setVisibility(View.GONE);
            }
        });

        restartButton = findViewById(R.id.btn_restart);
        closeButton = findViewById(R.id.btn_close);
        restartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                panel.setVisibility(View.GONE);
                // Stores every theme value together, both paths included, so the stored custom
                // path is empty whenever a list file was chosen last.
                AppSettings.getInstance2().setBackgroundStyle(AppSettings.BackgroundStyle.IMAGE);
                AppSettings.getInstance2().setThemeImageCustomPath(customImagePath);
                AppSettings.getInstance2().setThemeImageNormalPath(defaultImagePath);
                AppSettings.getInstance2().setThemeImageBlur(blurSeekBar.getProgress());
                // The dim bar works in steps of 5: progress 10 is stored as overlay 50.
                AppSettings.getInstance2().setThemeImageOverlay(dimSeekBar.getProgress() * 5);
                // Schedule the main screen to start again, then end the process so the new theme is loaded
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent mStartActivity = new Intent(ThemeImageActivity.this, MainActivityNew.class);
                        int mPendingIntentId = 123456;
                        PendingIntent mPendingIntent;
                        // FLAG_IMMUTABLE exists only from API 23, so older versions pass
                        // FLAG_CANCEL_CURRENT alone. That flag cancels any pending intent already
                        // made with the same request code before the new one is created.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            mPendingIntent = PendingIntent.getActivity(ThemeImageActivity.this, mPendingIntentId,
                                    mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        } else {
                            mPendingIntent = PendingIntent.getActivity(ThemeImageActivity.this, mPendingIntentId,
                                    mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
                        }
                        AlarmManager mgr = (AlarmManager) ThemeImageActivity.this.getSystemService(Context.ALARM_SERVICE);
                        mgr.set(AlarmManager.RTC, System.currentTimeMillis(), mPendingIntent);
                        System.exit(0);
                    }
                }, 400L);
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                panel.setVisibility(View.GONE);
            }
        });

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        findViewById(R.id.btn_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                panel.setVisibility(View.VISIBLE);
            }
        });

        dimSeekBar = findViewById(R.id.seek_dim);
        // Reverses the factor of 5 used when saving: overlay 50 gives progress 10.
        dimSeekBar.setProgress(AppSettings.getInstance2().getThemeImageOverlay() / 5);
        // Integer division rounds the stored overlay down to a multiple of 5 before it becomes an
        // alpha. For example, overlay 52 gives 52 / 5 = 10, then 10 * 5 = 50, so alpha is 0.5 and
        // matches the bar.
        dimView.setAlpha(AppSettings.getInstance2().getThemeImageOverlay() / 5 * 5 / 100.0F);
        dimSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags move the dim view; programmatic progress changes are ignored.
                if (fromUser) {
                    // Alpha is progress * 5 percent: progress 10 gives 0.5, and progress 20 would
                    // give a fully opaque dim view.
                    dimView.setAlpha((progress * 5) / 100.0F);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        blurSeekBar = findViewById(R.id.seek_blur);
        blurSeekBar.setProgress(AppSettings.getInstance2().getThemeImageBlur());
        blurSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Redraws the preview live through previewTarget rather than straight into the
                    // view. The source follows the same custom-over-default rule as elsewhere, and
                    // progress 0 loads the image without any blur transformation.
                    if (progress == 0) {
                        Glide.with(ThemeImageActivity.this)
                                .load(TextUtils.isEmpty(customImagePath) ? defaultImagePath : customImagePath)
                                .into(previewTarget);
                    } else {
                        Glide.with(ThemeImageActivity.this)
                                .load(TextUtils.isEmpty(customImagePath) ? defaultImagePath : customImagePath)
                                .apply(RequestOptions.bitmapTransform(new BlurTransformation(progress)))
                                .into(previewTarget);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        customImagePath = AppSettings.getInstance2().getThemeImageCustomPath();
        defaultImagePath = AppSettings.getInstance2().getThemeImageNormalPath();
        // A stored custom file that has since been removed is forgotten, and the cleared value is
        // written back so later reads don't point at it.
        if (!new File(customImagePath).exists()) {
            customImagePath = "";
            AppSettings.getInstance2().setThemeImageCustomPath(customImagePath);
        }

        themeList = findViewById(R.id.rc_theme);
        themeList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        themeList.addItemDecoration(new CardSpacingDecoration(this));
        themeAdapter = new FileListAdapter(this, new FileSelectListener() {
            @Override
            public void onHeaderClick() {
                // The list header opens the system image picker; its result comes back to
                // onActivityResult with the same request code.
                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                photoPickerIntent.setType("image/*");
                Intent chooser = Intent.createChooser(photoPickerIntent, getString(R.string.select_picture));
                startActivityForResult(chooser, 12345);
            }

            @Override
            public void onFileClick(File file) {
                // Choosing a list file discards any picked photo, so this file is used for the
                // preview, the highlight and the values saved on restart.
                customImagePath = "";
                defaultImagePath = file.getPath();
                if (blurSeekBar.getProgress() == 0) {
                    Glide.with(ThemeImageActivity.this).load(defaultImagePath).into(previewImage);
                } else {
                    Glide.with(ThemeImageActivity.this).load(defaultImagePath)
                            .apply(RequestOptions.bitmapTransform(new BlurTransformation(blurSeekBar.getProgress())))
                            .into(previewImage);
                }
            }
        });
        // A picked photo has no entry in the list, so no item is highlighted; otherwise the entry
        // matching the normal path is.
        if (!TextUtils.isEmpty(customImagePath)) {
            themeAdapter.setSelectedIndex(-1);
        } else {
            themeAdapter.selectPath(defaultImagePath);
        }
        themeList.setAdapter(themeAdapter);

        // Draws the first preview with the stored blur level, using the same path and blur rule as
        // every later refresh.
        if (blurSeekBar.getProgress() == 0) {
            Glide.with(ThemeImageActivity.this).load(TextUtils.isEmpty(customImagePath) ? defaultImagePath : customImagePath).into(previewImage);
        } else {
            Glide.with(ThemeImageActivity.this).load(TextUtils.isEmpty(customImagePath) ? defaultImagePath : customImagePath)
                    .apply(RequestOptions.bitmapTransform(new BlurTransformation(blurSeekBar.getProgress())))
                    .into(previewImage);
        }
    }

    /**
     * Target for the live blur updates from the seek bar. It hands each loaded drawable to
     * ImageUtils.setDrawableSafely together with previewImage, and does nothing when the load is
     * cleared.
     */
    private CustomTarget<Drawable> previewTarget = new CustomTarget<Drawable>() {
        @Override
        public void onLoadCleared(@Nullable Drawable placeholder) {
        }

        @Override
        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
            ImageUtils.setDrawableSafely(resource, previewImage);
        }
    };
}
