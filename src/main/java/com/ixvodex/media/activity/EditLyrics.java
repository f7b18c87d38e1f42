/*
 * Lets the user edit lyrics text passed in the launching intent and save it to a file in the app's
 * internal lyrics folder. The intent supplies lyrics, artist and trackname extras, and the text
 * size comes from AppSettings, where the plus and minus buttons change the stored size before
 * reapplying it. Saving goes through a confirm dialog that cannot be cancelled, and the activity
 * finishes with RESULT_OK only after the file has been written.
 */
package com.ixvodex.media.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;

import com.ixvodex.media.R;

import util.AppLog;

import app.theme.ThemeActivity;

import java.io.File;

import app.settings.AppSettings;

import util.DateUtils;

public class EditLyrics extends ThemeActivity {

    private AppCompatEditText lyricsEditor;
    private String lyrics,artist, trackName;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editlyrics);

        findViewById(R.id.btnBack).setOnClickListener(view -> goBack(view));

        findViewById(R.id.btnIncreaseTextSize).setOnClickListener(view -> increaseTextSize(view));
        findViewById(R.id.btnDecreaseTextSize).setOnClickListener(view -> decreaseTextSize(view));

        findViewById(R.id.btnSave).setOnClickListener(view -> showSaveDialog(view));

        lyricsEditor = findViewById(R.id.lyric_editor);
        lyrics = getIntent().getExtras().getString("lyrics");
        artist = getIntent().getExtras().getString("artist");
        // The three extras fill the editor now and are used again later to build the lyrics file
        // name.
        trackName = getIntent().getExtras().getString("trackname");

        lyricsEditor.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppSettings.getInstance2().getTextSizeLyricPanel());
        lyricsEditor.setText(lyrics);

        // Focus is requested and the keyboard is shown at once so the user can type right away,
        // and the cursor is then placed at the start of the text.
        lyricsEditor.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(lyricsEditor, InputMethodManager.SHOW_IMPLICIT);
        lyricsEditor.setSelection(0);

    }

    /**
     * Asks for confirmation before writing. Cancel only dismisses the dialog, and
     * setCancelable(false) keeps back presses and outside taps from closing it.
     */
    private void showSaveDialog(View v) {
        // tao dialog
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setTitle(getString(R.string.save));
        alertDialog.setMessage(this.getString(R.string.save_lyrics));
        alertDialog.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int arg1) {

            }
        });
        alertDialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int arg1) {
                try {
                    String pathFolder = getFilesDir().getPath() + "/lyrics/";
                    // The file name joins track name and artist, so a track "Song" by "Band" is
                    // written to lyrics/Song - Band.txt under getFilesDir().
                    String pathFileLyrics = pathFolder + trackName + " - " + artist + ".txt";
                    File file = new File(pathFileLyrics);
                    DateUtils.writeFile(file, lyricsEditor.getText().toString());
                } catch (Exception e) {
                    // On failure the error is logged and the handler returns, so the activity
                    // stays open with the keyboard and the edited text unchanged.
                    AppLog.log("error write lyric file edit: " + e.getMessage());
                    return;
                }
                // Runs only after the write succeeded, so the caller receives RESULT_OK only when
                // the lyrics were saved.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(lyricsEditor.getWindowToken(), 0); //hide keyboard
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
        alertDialog.setCancelable(false);
        alertDialog.create().show();
    }

    private void decreaseTextSize(View v) {
        // Changes the stored size first and then reads it back, so the editor always shows
        // whatever value AppSettings ends up keeping.
        AppSettings.getInstance2().decreaseTextSizeLyricPanel();
        lyricsEditor.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppSettings.getInstance2().getTextSizeLyricPanel());
    }

    private void increaseTextSize(View v) {
        AppSettings.getInstance2().increaseTextSizeLyricPanel();
        lyricsEditor.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppSettings.getInstance2().getTextSizeLyricPanel());
    }

    private void goBack(View v) {
        // Finishes without calling setResult, so the caller receives RESULT_CANCELED and can tell
        // that nothing was saved.
        onBackPressed();
    }
}
