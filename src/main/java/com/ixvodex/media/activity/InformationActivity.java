/*
 * Shows one song's details and lets the user edit its title, artist and album. The song is looked
 * up in DataHolderNew by the "id" intent extra. onCreate resolves the AudioData, fills the cover
 * and text views and wires the save button, and onPostCreate then focuses the title field and
 * raises the keyboard. save validates the three fields and asks for confirmation before changing
 * anything. On acceptance it writes the edits into the AudioData and a JSON file under the app's
 * files directory, and when storage permissions allow it reloads DataHolderNew before closing.
 */
package com.ixvodex.media.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Size;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.RequestBuilder;
import com.google.gson.Gson;
import com.alnolor.base.view.EditTextExt;
import com.alnolor.base.view.TextViewExt;
import com.ixvodex.media.R;
import com.ixvodex.media.media.AudioData;
import com.ixvodex.media.setting.DataHolderNew;
import com.ixvodex.media.setting.DataHolderNewListener;

import app.media.FileSizeUtils;
import app.media.ImageRequest;
import app.media.ImageUtils;
import app.theme.ThemeActivity;

import util.DateUtils;

import model.SongInfo;

import java.io.File;

import com.bumptech.glide.request.RequestOptions;

public class InformationActivity extends ThemeActivity {
    private ImageView coverView;
    private EditTextExt nameEdit, artistEdit, albumEdit;
    private TextViewExt sizeText, durationText, dateText, pathText, codecText, saveButton;
    /**
     * Set once in onCreate; the save button is wired only after this is found non-null, so save
     * and its dialog never see it null.
     */
    private AudioData audio = null;

    /**
     * Checks title, artist and album in that order and toasts only for the first empty one. The
     * confirmation dialog appears only when at least one field differs from the stored value; if
     * all three match, the click does nothing.
     */
    private void save(View v) {
        if (TextUtils.isEmpty(nameEdit.getText().toString())) {
            Toast.makeText(context, R.string.text_name_cannot_be_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(artistEdit.getText().toString())) {
            Toast.makeText(context, R.string.text_artist_cannot_be_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(albumEdit.getText().toString())) {
            Toast.makeText(context, R.string.text_album_cannot_be_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // Exact String equality, so a changed letter case or an added trailing space counts as an
        // edit.
        if (!audio.getDisplayName().equals(nameEdit.getText().toString()) || !audio.getArtist().equals(artistEdit.getText().toString())
                || !audio.getAlbum().equals(albumEdit.getText().toString())) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(getString(R.string.warning));
            builder.setMessage(getString(R.string.text_need_write_to_file));
            // Cancel closes the dialog and leaves audio and the info file untouched.
            builder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            builder.setPositiveButton(R.string.text_accept, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // Copies the edited texts into audio first, so the JSON written below is built
                    // from the new values.
                    audio.setDisplayName(nameEdit.getText().toString());
                    audio.setArtist(artistEdit.getText().toString());
                    audio.setAlbum(albumEdit.getText().toString());
                    // Stores a SongInfo as JSON at txt/info/<id>.txt under the files directory;
                    // for example, id 42 gives .../txt/info/42.txt.
                    DateUtils.writeFile(new File(getFilesDir().getPath() + "/txt/info/" + audio.getId() + ".txt"),
                            new Gson().toJson(new SongInfo(audio.getDisplayName(), audio.getArtist(), audio.getAlbum())));
                    // The progress indicator stays visible while the reload runs and is cleared
                    // only by finishing the activity or by the else branch.
                    findViewById(R.id.information_progress).setVisibility(View.VISIBLE);
                    // The reload and finish run only when both storage permissions are granted.
                    // Otherwise the progress is hidden and the saved info is confirmed by a toast.
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        // Rebuilds the data holder from app.database, then hands the result to the
                        // UI thread, because the Toast, keyboard and finish in onDataReady must
                        // run there.
                        DataHolderNew.load(context, app.database, new DataHolderNewListener() {
                            @Override
                            public void onLoaded() {
                                runOnUiThread(() -> onDataReady());
                            }

                            private void onDataReady() {
                                // Tells EventBus subscribers that the song data was regenerated;
                                // the keyboard is hidden before finish so it does not linger over
                                // the previous screen.
                                org.greenrobot.eventbus.EventBus.getDefault().post(new ImageRequest("action_gen_new_data"));
                                Toast.makeText(context, R.string.text_save_song_info_success, Toast.LENGTH_SHORT).show();
                                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
                                finish();
                            }
                        });
                    } else {
                        findViewById(R.id.information_progress).setVisibility(View.GONE);
                        Toast.makeText(context, R.string.text_save_song_info_success, Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // Not cancelable, so only one of the two buttons can close the dialog.
            builder.setCancelable(false);
            final AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information);
        coverView = findViewById(R.id.cover_img);
        nameEdit = findViewById(R.id.title_et);
        sizeText = findViewById(R.id.size_tv);
        durationText = findViewById(R.id.duration_tv);
        artistEdit = findViewById(R.id.artist_et);
        dateText = findViewById(R.id.datetime_tv);
        pathText = findViewById(R.id.path_tv);
        codecText = findViewById(R.id.codec_tv);
        albumEdit = findViewById(R.id.album_et);
        saveButton = findViewById(R.id.save_btn);

        findViewById(R.id.information_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // getLong yields 0 when the key is absent. Any id with no matching entry makes the
        // activity finish before listeners or view contents are set.
        long id = getIntent().getExtras().getLong("id");
        audio = DataHolderNew.getListMusicById().get(id);
        if (audio == null) {
            finish();
            return;
        }
        saveButton.setOnClickListener(v -> save(v));
        // Without album art, on Android Q and later the system thumbnail is tried first. Earlier
        // versions go straight to ImageUtils. With album art, Glide loads it with both disk and
        // memory caches skipped, so a changed image at the same path is fetched again.
        if (TextUtils.isEmpty(audio.getAlbumArt())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                try {
                    // Requests a square thumbnail whose sides are thumbnail_song_size pixels.
                    Bitmap bitmap = context.getContentResolver().loadThumbnail(Uri.parse(audio.getUri()), new Size(context.getResources().getDimensionPixelSize(R.dimen.thumbnail_song_size),
                            context.getResources().getDimensionPixelSize(R.dimen.thumbnail_song_size)), null);
                    if (bitmap != null && !bitmap.isRecycled()) {
                        coverView.setImageBitmap(bitmap);
                    } else {
                        // A null or recycled bitmap is turned into an exception so the catch below
                        // applies the same fallback as a failed load.
                        throw new RuntimeException("bitmap error");
                    }
                } catch (Exception e) {
                    ImageUtils.loadAlbumThumbnail(context, audio.getId(), coverView, false);
                }
            } else {
                ImageUtils.loadAlbumThumbnail(context, audio.getId(), coverView, false);
            }
        } else {
            ((RequestBuilder) ((RequestBuilder) com.bumptech.glide.Glide.with(context).load(audio.getAlbumArt())
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE))
                    .skipMemoryCache(true))
                    .apply(RequestOptions.placeholderOf(R.drawable.bg_place_holder_gradient)).into(coverView);
        }
        nameEdit.setText(audio.getDisplayName());
        sizeText.setText(FileSizeUtils.formatFileSize(audio.getSize()));
        // Duration is in milliseconds and is formatted as seconds; for example, 215000 becomes
        // 215.
        durationText.setText(DateUtils.formatDuration(audio.getDuration() / 1000));
        artistEdit.setText(audio.getArtist());
        albumEdit.setText(audio.getAlbum());
        // The date is stored in seconds and formatted from milliseconds. The long literal makes
        // the product a long, so values above about 2.1 million seconds do not overflow int
        // arithmetic.
        dateText.setText(DateUtils.formatDate(audio.getDateAdd() * 1000L, "yyyy-MM-dd HH:mm:ss"));
        pathText.setText(audio.getData());
        codecText.setText(audio.getCodec());
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after onCreate has finished, so the title field is laid out and already holds the
        // song name when it takes focus. SHOW_IMPLICIT asks for the keyboard without forcing it.
        nameEdit.requestFocus();
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(nameEdit, InputMethodManager.SHOW_IMPLICIT);
    }
}
