/*
 * Lists the audio files found in folders whose path contains "AudioConverted" and plays them as
 * one queue. The list is built once in onCreate from DataHolderNew's per-folder map. Tapping an
 * item plays the whole list from that item and records the folder and song in the stored settings.
 */
package com.ixvodex.media.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.data.Setting;
import app.media.util.PlaybackControl;
import app.theme.ThemeActivity;
import app.ui.adapter.AudioClickListener;
import app.ui.adapter.AudioListAdapter2;

import com.alnolor.base.model.BaseTypeface;
import com.ixvodex.media.R;
import com.ixvodex.media.media.AudioData;
import com.ixvodex.media.setting.DataHolderNew;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class AudioConverted extends ThemeActivity {
    private TextView emptyView;
    /**
     * Filled only in onCreate, so files added later appear only once the activity is created
     * again.
     */
    private ArrayList<AudioData> convertedAudio = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_converted_layout);

        ((TextView) findViewById(R.id.title)).setTypeface(BaseTypeface.getInstance().
                getMedium());
        emptyView = findViewById(R.id.emptyView);

        ((ImageView) findViewById(R.id.imageView)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Collect the audio files from every folder whose path contains "AudioConverted"
        Map<String, ArrayList<AudioData>> allAudios = DataHolderNew.getListMusicByFolder();
        for (Map.Entry<String, ArrayList<AudioData>> entry : allAudios.entrySet()) {
            // Substring match on the folder key, so any folder whose path contains that text
            // anywhere is included.
            if (entry.getKey().contains("AudioConverted")) {
                convertedAudio.addAll(entry.getValue());
            }
        }

        // With no matches, no adapter is attached and only the empty view is shown.
        if (convertedAudio != null && convertedAudio.size() != 0) {
            AudioListAdapter2 adapter = new AudioListAdapter2(context, convertedAudio, new AudioClickListener() {
                @Override
                public void onSongClicked(AudioData data) {
                    // The ids are rebuilt on each tap in list order, so the queue index equals the
                    // tapped item's position.
                    int length = convertedAudio.size();
                    long[] aud = new long[length];
                    for (int i = 0; i < length; i++) {
                        aud[i] = convertedAudio.get(i).getId();
                    }
                    try {
                        // indexOf matches by equals; with items in list order, tapping the third
                        // item gives position 2.
                        int position = convertedAudio.indexOf(data);
                        PlaybackControl.playAll(AudioConverted.this, aud, position);

                        Setting setting = Setting.getInstance(app.database.settingDao());
                        // Folder type 1 is recorded with the parent directory of the tapped file's
                        // path as the folder name.
                        setting.setCurrentFolderType(1L);
                        File file = new File(data.getData());
                        setting.setCurrentFolderName(file.getParent());
                        setting.setCurrentSong(data.getId());
                    } catch (Exception ignored) {

                    }
                }
            });
            RecyclerView recyclerView = findViewById(R.id.rv_list);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.setAdapter(adapter);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }
}
