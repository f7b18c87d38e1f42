/*
 * Shows the video passed in the launching intent's "videoItem" extra in a 16:9 player and extracts
 * its audio into an MP3 in the public Music/AudioConverted folder. The convert button asks for a
 * file name and starts ConvertTask. The task creates the folder and shows the progress bar,
 * converts off the UI thread, and on success reloads DataHolderNew before hiding the progress bar.
 * From Android Q the output is a MediaStore row written through a file descriptor; earlier
 * versions write to a file path and then register that path. The started flag decides whether the
 * completion dialog appears, and that dialog finishes the activity when dismissed.
 */
package com.ixvodex.media.activity;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.alnolor.base.model.BaseTypeface;
import com.ixvodex.media.R;
import com.ixvodex.media.app.App;
import com.ixvodex.media.setting.DataHolderNew;
import com.ixvodex.media.setting.DataHolderNewListener;
import com.ixvodex.media.view.VideoViewConverter;

import java.io.File;
import java.lang.ref.WeakReference;

import audio.AudioConverter;
import app.core.AppContextHolder;
import app.playback.ui.VideoViewExtListener;
import util.AppLog;
import model.VideoItem;
import app.theme.ThemeActivity;

public class VideoConverter extends ThemeActivity {
    private ProgressBar progressBar;
    /**
     * True only between onStart and onStop; the task's completion callback reads it so the success
     * dialog is shown only while this screen is visible.
     */
    private boolean started = false;
    private VideoItem videoItem;
    private VideoViewConverter videoView;
    private App app;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_video_converter);
        app = (App) application;
        videoItem = (VideoItem) getIntent().getExtras().get("videoItem");
        // A missing item closes the screen before any view is set up, which leaves videoView null
        // for onDestroy.
        if (videoItem == null) {
            onBackPressed();
            return;
        }

        progressBar = findViewById(R.id.progress_bar);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        findViewById(R.id.btn_convert).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.file_name);
                final EditText input = new EditText(context);
                input.setInputType(InputType.TYPE_CLASS_TEXT);
                try {
                    // The default name is the text before the first dot, e.g. "clip.final.mp4"
                    // gives "clip"; any exception here falls back to "audio_" plus the current
                    // milliseconds.
                    input.setText(videoItem.getDisplayName().split("\\.")[0]);
                } catch (Exception ex) {
                    input.setText("audio_" + System.currentTimeMillis());
                }
                builder.setView(input);

                // Set up the buttons
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The typed name is the task's only parameter; the task may add a suffix
                        // to it when the file already exists.
                        new ConvertTask(VideoConverter.this).execute(input.getText().toString());
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                builder.show();
            }
        });
        videoView = findViewById(R.id.video_player);
        videoView.getLayoutParams().width = AppContextHolder.screenWidth;
        // Integer math gives a 16:9 box, e.g. a width of 1080 gives a height of 1080 * 9 / 16 =
        // 607.
        videoView.getLayoutParams().height = AppContextHolder.screenWidth * 9 / 16;
        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                videoView.toggleControls(true);
            }
        });

        videoView.setVideoViewExtListener(new VideoViewExtListener() {
            @Override
            public void onPlayStarted() {

            }

            @Override
            public void onPlayPaused() {

            }

            @Override
            public void onSurfaceReady() {
                // The item is handed to the player only after its surface exists.
                videoView.setVideoItem(videoItem);
            }

            @Override
            public void onCloseClick() {

            }
        });

        TextView title = findViewById(R.id.title);
        title.setTypeface(BaseTypeface.getInstance().getMedium());
    }

    @Override
    protected void onStart() {
        super.onStart();
        started = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        started = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // videoView is null when onCreate closed the screen for a missing item.
        if (videoView != null) {
            videoView.release();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The activity passed in is the one finished when the dialog closes.
     */
    private void showConversionDoneDialog(final VideoConverter activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.video_to_audio_success_title);
        // The message text holds the placeholder "xxxxxx", which is replaced with the "audios"
        // string.
        builder.setMessage(getString(R.string.video_to_audio_message).replace("xxxxxx", getString(R.string.audios)));
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setNegativeButton(R.string.view_all, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                startActivity(new Intent(context, AudioConverted.class));

            }
        });
        // With setCancelable(false) the dialog closes only through its buttons, so either button
        // ends this screen; "view all" opens AudioConverted first.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                activity.finish();
            }
        });
        builder.setCancelable(false);
        builder.create().show();

    }

    /**
     * Inner, non-static class: besides activityRef it reads the outer activity's videoItem,
     * progressBar and started fields directly.
     */
    class ConvertTask extends AsyncTask<String, String, Boolean> {
        private WeakReference<VideoConverter> activityRef;

        public ConvertTask(VideoConverter activity) {
            this.activityRef = new WeakReference<VideoConverter>(activity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the conversion; the pre-Q branch writes straight into
            // this folder, so it must exist first.
            new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath() +
                    File.separator + "AudioConverted" +
                    File.separator).mkdirs();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(String... renames) {
            try {

                // The clash check is made once, against the file-system path, on every version; a
                // clash appends "_" and the current epoch seconds, e.g. "song" becomes
                // "song_<seconds>".
                if (new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath() +
                        File.separator + "AudioConverted" +
                        File.separator + renames[0] + ".mp3").exists()) {
                    renames[0] += "_" + System.currentTimeMillis() / 1000;
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                    // This relative path is only logged; the location actually comes from
                    // RELATIVE_PATH below.
                    String filePath = Environment.DIRECTORY_MUSIC +
                            File.separator + "AudioConverted" +
                            File.separator + renames[0] + ".mp3";

                    AppLog.info("filePath 0 " + filePath);

                    ContentValues newValues = new ContentValues();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        newValues.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mpeg");
                    }
                    newValues.put(MediaStore.Audio.Media.TITLE, renames[0]);
                    newValues.put(MediaStore.Audio.Media.DISPLAY_NAME, renames[0]);
                    newValues.put(MediaStore.Audio.Media.ALBUM, videoItem.getAlbum());
                    newValues.put(MediaStore.Audio.Media.ARTIST, videoItem.getArtist());
                    newValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_MUSIC +
                            File.separator + "AudioConverted");
                    newValues.put(MediaStore.Audio.Media.DURATION, Long.valueOf(videoItem.getDuration()));

                    // The row is inserted before the conversion so that its descriptor can be
                    // opened for writing.
                    Uri newUri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, newValues);
                    try {
                        if (videoItem.getUri() == null) {
                            throw new NullPointerException("video item null uri");
                        }
                        try (ParcelFileDescriptor fdDestinationFile = getContentResolver()
                                .openFileDescriptor(newUri, "rw")) {
                            AudioConverter.convertFromUri(videoItem.getUri(), fdDestinationFile.getFileDescriptor(), -1, -1, true, false);
                        }
                    } catch (Exception e) {
                        if (newUri != null) {
                            getContentResolver().delete(newUri, null, null);
                        }
                        throw e;
                    }
                } else {
                    String filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath() +
                            File.separator + "AudioConverted" +
                            File.separator + renames[0] + ".mp3";

                    AppLog.info("filePath 1 " + filePath);
                    // Here the file is written first and registered afterwards through the DATA
                    // column, so a failed conversion never inserts a row.
                    AudioConverter.convertFromPath(videoItem.getPath(), filePath, -1, -1, true, false);
                    ContentValues newValues = new ContentValues();
                    newValues.put(MediaStore.Audio.Media.DATA, filePath);
                    newValues.put(MediaStore.Audio.Media.TITLE, renames[0]);
                    newValues.put(MediaStore.Audio.Media.DISPLAY_NAME, renames[0]);
                    newValues.put(MediaStore.Audio.Media.ALBUM, videoItem.getAlbum());
                    newValues.put(MediaStore.Audio.Media.ARTIST, videoItem.getArtist());
                    newValues.put(MediaStore.Audio.Media.DURATION, Long.valueOf(videoItem.getDuration()));
                    Uri newUri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, newValues);
                    AppLog.info("mNewUri ------- " + newUri);
                }

                return true;
            } catch (Exception e) {
                AppLog.error("convert video to audio: " + e.getMessage());
                return false;
            }

        }

        @Override
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);
            // If the activity has been collected, nothing on screen is updated.
            if (activityRef == null || activityRef.get() == null) {
                return;
            }
            final VideoConverter activity = activityRef.get();
            if (activity != null) {
                if (success) {
                    // The progress bar stays visible until DataHolderNew has finished reloading
                    // from the app database.
                    DataHolderNew.load(context, app.database, new DataHolderNewListener() {
                        private void hideProgressAndNotify(VideoConverter activity) {
                            activity.progressBar.setVisibility(View.GONE);
                            if (started) {
                                activity.showConversionDoneDialog(activity);
                            }
                        }

                        @Override
                        public void onLoaded() {
                            // runOnUiThread keeps the view changes on the UI thread, whichever
                            // thread calls onLoaded.
                            activity.runOnUiThread(() -> hideProgressAndNotify(activity));
                        }
                    });
                } else {
                    // On failure the screen stays open, so the user can retry.
                    Toast.makeText(activity, "Conversion Failed", Toast.LENGTH_SHORT).show();
                    activity.progressBar.setVisibility(View.GONE);
                }
            }
        }
    }
}
