/*
 * Equalizer panel with seven vertical band sliders, bass and treble knobs, and a horizontal preset
 * chip list. Picking a chip animates the sliders to that preset and, when the equalizer is
 * enabled, sends its gains to playback. Dragging a slider sends the slider gains, then either
 * selects a stored preset whose gains match exactly or writes them into a trailing custom preset.
 * Slider progress maps to gain as progress / 10 - 10 and knob progress as progress - 10. The
 * preset list comes from EqualizerPreset.getPresets, loaded here with a DAO and later read with
 * null, and settings.eqPreset holds the selected index.
 */
package app.playback.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.data.EqualizerPreset;
import app.data.Setting;
import app.media.util.PlaybackControl;
import app.ui.adapter.FilterChipAdapter;
import app.ui.adapter.FilterListener;
import util.AppLog;

import com.alnolor.base.view.TextViewExt;
import com.ixvodex.media.R;
import com.ixvodex.media.app.App;
import com.ixvodex.media.ext.CrollerNew;
import com.ixvodex.media.view.VerticalSeekBarNew;

public class EqualizerView extends RelativeLayout {

    /**
     * Stays null until setEqualizerSettingsListener; every call site checks it.
     */
    private EqualizerActionListener listener;

    private FilterChipAdapter presetAdapter;

    private View rootView;

    /**
     * In order these carry the preset gains gain60 through gain16k, as updateSliders assigns them.
     */
    private VerticalSeekBarNew band1, band2, band3, band4, band5, band6, band7;

    private CrollerNew bassCroller, trebleCroller;

    private RecyclerView presetList;

    private ImageView presetIcon;

    private App app;
    private TextViewExt emptyHint;
    /**
     * Shared Setting instance, loaded in initViews; holds the knob gains, eqEnable and the
     * selected preset index.
     */
    private Setting settings = null;

    /**
     * One animator per band, kept so a new slider animation can cancel the one still running on
     * that band.
     */
    private ValueAnimator band1Animator, band2Animator, band3Animator, band4Animator, band5Animator, band6Animator, band7Animator;
    public EqualizerView(Context context) {
        super(context);
        initViews();
    }

    /**
     * Order matters: settings and presets are loaded before the knobs and chip list read them, and
     * updateSliders runs only after presetAdapter exists, since it reads the selected item.
     */
    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.equalizer_view, this, true);
        emptyHint = (TextViewExt) rootView.findViewById(R.id.empty_hint);
        bassCroller = (CrollerNew) rootView.findViewById(R.id.bassCroller);
        trebleCroller = (CrollerNew) rootView.findViewById(R.id.trebleCroller);
        app = (App) getContext().getApplicationContext();
        presetIcon = (ImageView) rootView.findViewById(R.id.presetIcon);
        presetList = (RecyclerView) findViewById(R.id.presetList);
        presetList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

        band1 = (VerticalSeekBarNew) rootView.findViewById(R.id.volume_80);
        band2 = (VerticalSeekBarNew) rootView.findViewById(R.id.volume_170);
        band3 = (VerticalSeekBarNew) rootView.findViewById(R.id.volume_310);
        band4 = (VerticalSeekBarNew) rootView.findViewById(R.id.volume_600);
        band5 = (VerticalSeekBarNew) rootView.findViewById(R.id.volume_1k);
        band6 = (VerticalSeekBarNew) rootView.findViewById(R.id.volume_3k);
        band7 = (VerticalSeekBarNew) rootView.findViewById(R.id.volume_3_5k);
        // Gradient cho từng band
        band1.setProgressDrawable(ContextCompat.getDrawable(getContext(), R.drawable.eq_seekbar_gradient));
        band2.setProgressDrawable(ContextCompat.getDrawable(getContext(), R.drawable.eq_seekbar_gradient));
        band3.setProgressDrawable(ContextCompat.getDrawable(getContext(), R.drawable.eq_seekbar_gradient));
        band4.setProgressDrawable(ContextCompat.getDrawable(getContext(), R.drawable.eq_seekbar_gradient));
        band5.setProgressDrawable(ContextCompat.getDrawable(getContext(), R.drawable.eq_seekbar_gradient));
        band6.setProgressDrawable(ContextCompat.getDrawable(getContext(), R.drawable.eq_seekbar_gradient));
        band7.setProgressDrawable(ContextCompat.getDrawable(getContext(), R.drawable.eq_seekbar_gradient));

// Trắng cho preset icon
        presetIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.whiteCol), PorterDuff.Mode.SRC_IN);
        // One shared listener serves all seven bars; it reads every bar, so which one moved makes
        // no difference.
        band1.setOnSeekBarChangeListener(seekBarListener);
        band2.setOnSeekBarChangeListener(seekBarListener);
        band3.setOnSeekBarChangeListener(seekBarListener);
        band4.setOnSeekBarChangeListener(seekBarListener);
        band5.setOnSeekBarChangeListener(seekBarListener);
        band6.setOnSeekBarChangeListener(seekBarListener);
        band7.setOnSeekBarChangeListener(seekBarListener);


        // Get settings
        settings = Setting.getInstance(app.database.settingDao());
        // Load presets
        EqualizerPreset.getPresets(app.database.equalizerPresetDao());
        trebleCroller.setEnabled(true);
        bassCroller.setEnabled(true);
        // Knob progress is gain + 10, the inverse of the listeners' progress - 10: a bassGain of
        // -3 shows as 7.
        trebleCroller.setProgress(settings.trebleGain + 10);
        bassCroller.setProgress(settings.bassGain + 10);
        bassCroller.setOnProgressChangedListener(new CrollerNew.ProgressListener() {

            @Override
            public void onProgressChanged(int progress) {
                try {
                    // The gain is always stored, but reaches playback only when reserveField1
                    // equals 1; failures are logged, not thrown into the knob.
                    settings.setBassGain(progress - 10);

                    if (settings.reserveField1 == 1) {
                        PlaybackControl.setBassGain(120.0, progress - 10);
                    }
                } catch (Exception e1) {
                    AppLog.log("bassGain " + e1.getMessage());
                }
            }

            @Override
            public void onDisabledTouch() {

            }

        });
        trebleCroller.setOnProgressChangedListener(new CrollerNew.ProgressListener() {

            @Override
            public void onProgressChanged(int progress) {
                try {
                    // Same handling as the bass knob, for treble.
                    settings.setTrebleGain(progress - 10);

                    if (settings.reserveField1 == 1) {
                        PlaybackControl.setTrebleGain(120.0, progress - 10);
                    }
                } catch (Exception e1) {
                    AppLog.log("trebleGain " + e1.getMessage());
                }
            }

            @Override
            public void onDisabledTouch() {

            }

        });
        // More-filters opens the custom editor for the selected chip; picking a chip re-syncs
        // sliders, icon and playback through updateSliders.
        presetAdapter = new FilterChipAdapter(getContext(), new FilterListener() {
            @Override
            public void onMoreFiltersClicked() {
                if (listener != null) {
                    // Hands over the adapter's selected item, whichever preset it is.
                    listener.onCustomPresetClick(EqualizerView.this, presetAdapter.getSelectedItem());
                }
            }

            @Override
            public void onFilterSelected() {
                updateSliders();
            }
        });
        // Create presets UI
        presetList.setAdapter(presetAdapter);
        // The saved eqPreset doubles as the chip list position.
        presetList.smoothScrollToPosition((int) settings.eqPreset);

        presetIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EqualizerPreset preset = presetAdapter.getSelectedItem();
                // Built-in presets (ids 1..16) are not handed to the listener
                if (preset.getId() >= 1 && preset.getId() <= 16) {return;}

                // Only presets outside ids 1..16 get here; the custom name routes to
                // onCustomPresetClick, any other name to onPresetClick.
                if (!preset.getName().equals(getContext().getString(R.string.pref_custom))) {
                    if (listener != null) { listener.onPresetClick(EqualizerView.this, preset);}
                }
                else {
                    if (listener != null) { listener.onCustomPresetClick(EqualizerView.this, preset);}
                }
            }
        });


        updateSliders();

        hideEmptyHint();
    }

    /**
     * Java passes the field's current animator, not the field; a running one is stripped of
     * listeners before cancel so it stops writing progress, and the replacement is stored back by
     * matching the band.
     */
    private void animateSlider(ValueAnimator animator, VerticalSeekBarNew band, int value) {
        if (animator != null && animator.isRunning()) {
            animator.removeAllUpdateListeners();
            animator.removeAllListeners();
            animator.cancel();
        }
        // Starts from the bar's present progress, so an interrupted animation continues from where
        // it stopped rather than jumping.
        animator = ValueAnimator.ofInt(band.getProgress(), value);
        // 680 milliseconds per move, however far the bar travels.
        animator.setDuration(680);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator val) {
                int animProgress = (int) val.getAnimatedValue();
                band.setProgress(animProgress);
            }
        });
        animator.start();
        // Band identity picks which field receives the new animator, since reassigning the
        // parameter alone would not update it.
        if (band == band1) band1Animator = animator;
        else if (band == band2) band2Animator = animator;
        else if (band == band3) band3Animator = animator;
        else if (band == band4) band4Animator = animator;
        else if (band == band5) band5Animator = animator;
        else if (band == band6) band6Animator = animator;
        else if (band == band7) band7Animator = animator;
    }

    private void updateSliders() {
        // Any exception, such as a null selected preset, ends the update silently, leaving the
        // later steps undone.
        try{
            EqualizerPreset preset = presetAdapter.getSelectedItem();
            // The value is multiplied before rounding, so a fractional gain keeps its tenth: gain
            // 2.5 gives 125.
            animateSlider(band1Animator, band1, Math.round((preset.gain60 + 10) * 10));
            // Each band uses the same mapping; a gain of -3.5 gives (-3.5 + 10) * 10 = 65, the
            // inverse of the progress / 10 - 10 read back by the seek bar listener.
            animateSlider(band2Animator, band2, Math.round((preset.gain150 + 10) * 10));
            animateSlider(band3Animator, band3, Math.round((preset.gain400 + 10) * 10));
            animateSlider(band4Animator, band4, Math.round((preset.gain1k + 10) * 10));
            animateSlider(band5Animator, band5, Math.round((preset.gain3k + 10) * 10));
            animateSlider(band6Animator, band6, Math.round((preset.gain8k + 10) * 10));
            animateSlider(band7Animator, band7, Math.round((preset.gain16k + 10) * 10));

        // Runs while the animations are still in progress, since they are asynchronous.
        updatePresetIcon();

        // Playback is touched only when settings exist and the equalizer is enabled; otherwise
        // only the view changes.
        if (settings != null && settings.eqEnable) {
            // Playback gets the preset's exact float gains, not the rounded slider values.
            PlaybackControl.setEqualizer(preset.gain60, preset.gain150, preset.gain400, preset.gain1k, preset.gain3k, preset.gain8k, preset.gain16k);
        }
        } catch (Exception e) {}
    }

    /**************************************************************************************************
     * UPDATE PRESET ICON
     **************************************************************************************************/
    private void updatePresetIcon() {
        // Custom-named presets always get the combo icon; otherwise the icon follows
        // settings.eqPreset, the list index, not the preset id.
        if (presetAdapter.getSelectedItem().getName().equals(getContext().getString(R.string.pref_custom))) {
            presetIcon.setImageResource(R.drawable.element_combo);
        }
        else {
            // Example: index 9 shows the jazz icon; several indices share one drawable, such as 2
            // to 4 and 14 to 16.
            switch ((int) settings.eqPreset) {
                case 1:
                    presetIcon.setImageResource(R.drawable.element_bass_boost);
                    break;
                case 2:
                    presetIcon.setImageResource(R.drawable.element_classical);
                    break;
                case 3:
                    presetIcon.setImageResource(R.drawable.element_classical);
                    break;
                case 4:
                    presetIcon.setImageResource(R.drawable.element_classical);
                    break;
                case 5:
                    presetIcon.setImageResource(R.drawable.element_das);
                    break;
                case 6:
                    presetIcon.setImageResource(R.drawable.element_dance);
                    break;
                case 7:
                    presetIcon.setImageResource(R.drawable.element_gammaray);
                    break;
                case 8:
                    presetIcon.setImageResource(R.drawable.element_hiphop);
                    break;
                case 9:
                    presetIcon.setImageResource(R.drawable.element_jazz);
                    break;
                case 10:
                    presetIcon.setImageResource(R.drawable.element_latin);
                    break;
                case 11:
                    presetIcon.setImageResource(R.drawable.element_loundness);
                    break;
                case 12:
                    presetIcon.setImageResource(R.drawable.element_lowerer);
                    break;
                case 13:
                    presetIcon.setImageResource(R.drawable.element_lush);
                    break;
                case 14:
                    presetIcon.setImageResource(R.drawable.element_earphone);
                    break;
                case 15:
                    presetIcon.setImageResource(R.drawable.element_earphone);
                    break;
                case 16:
                    presetIcon.setImageResource(R.drawable.element_earphone);
                    break;
                // Covers index 0, negatives and anything past 16.
                default:
                    presetIcon.setImageResource(R.drawable.element_flat);
                    break;
            }
        }
    }

    /**************************************************************************************************
     * SEEKBAR CHANGED
     **************************************************************************************************/
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // SeekBar reports setProgress calls, including the animation frames, with fromUser
            // false, so animating to a preset never rewrites presets here.
            if (!fromUser) {return;}
            try {
                if (settings != null && settings.eqEnable) {
                    // Bar to gain: progress 135 gives 13.5 - 10 = 3.5; exceptions from playback
                    // are ignored so the preset matching below still runs.
                    PlaybackControl.setEqualizer((float) band1.getProgress() / 10 - 10, (float) band2.getProgress() / 10 - 10, (float) band3.getProgress() / 10 - 10, (float) band4.getProgress() / 10 - 10, (float) band5.getProgress() / 10 - 10, (float) band6.getProgress() / 10 - 10, (float) band7.getProgress() / 10 - 10);
                }
            } catch (Exception ignored) {}

            // Select a stored preset if the sliders match it exactly
            for (EqualizerPreset preset : EqualizerPreset.getPresets(null)) {
                // Exact float equality against every band's progress / 10 - 10; the custom preset
                // is skipped by name, so only a stored preset can match.
                if (!preset.getName().equals(getContext().getString(R.string.pref_custom)) && preset.gain60 == (float) band1.getProgress() / 10 - 10 && preset.gain150 == (float) band2.getProgress() / 10 - 10 && preset.gain400 == (float) band3.getProgress() / 10 - 10 && preset.gain1k == (float) band4.getProgress() / 10 - 10 && preset.gain3k == (float) band5.getProgress() / 10 - 10 && preset.gain8k == (float) band6.getProgress() / 10 - 10 && preset.gain16k == (float) band7.getProgress() / 10 - 10) {
                    // Once a stored preset matches, a trailing custom preset is deleted from the
                    // database and the list, so the custom entry only remains while the sliders
                    // differ from every stored preset.
                    EqualizerPreset customPreset = EqualizerPreset.getPresets(null).get(EqualizerPreset.getPresets(null).size() - 1);
                    if (customPreset.getName().equals(getContext().getString(R.string.pref_custom))) {
                        customPreset.presetDao.delete(customPreset);
                        EqualizerPreset.getPresets(null).remove(customPreset);
                    }
                    // indexOf runs after the removal, so the saved index points into the shortened
                    // list.
                    settings.setEqPreset(EqualizerPreset.getPresets(null).indexOf(preset));
                    // Redraws the chips and moves the list and icon to the matched preset, then
                    // returns before the custom-preset branch.
                    presetAdapter.notifyDataSetChanged();
                    presetList.smoothScrollToPosition((int) settings.eqPreset);
                    updatePresetIcon();
                    return;
                }
            }
            // Otherwise update or create the custom preset
            EqualizerPreset customPreset = EqualizerPreset.getPresets(null).get(EqualizerPreset.getPresets(null).size() - 1);
            // If the last preset is already custom its gains are overwritten in place; otherwise a
            // new custom row is inserted and loaded back by the id that insert returns.
            if (customPreset.getName().equals(getContext().getString(R.string.pref_custom))) {
                customPreset.gain60 = (float) band1.getProgress() / 10 - 10;
                customPreset.gain150 = (float) band2.getProgress() / 10 - 10;
                customPreset.gain400 = (float) band3.getProgress() / 10 - 10;
                customPreset.gain1k = (float) band4.getProgress() / 10 - 10;
                customPreset.gain3k = (float) band5.getProgress() / 10 - 10;
                customPreset.gain8k = (float) band6.getProgress() / 10 - 10;
                customPreset.gain16k = (float) band7.getProgress() / 10 - 10;
            } else {
                customPreset = EqualizerPreset.loadPreset(app.database.equalizerPresetDao(), app.database.equalizerPresetDao().insert(new EqualizerPreset(getContext().getString(R.string.pref_custom), ((float) band1.getProgress() / 10) - 10, ((float) band2.getProgress() / 10) - 10, ((float) band3.getProgress() / 10) - 10, ((float) band4.getProgress() / 10) - 10, ((float) band5.getProgress() / 10) - 10, ((float) band6.getProgress() / 10) - 10, ((float) band7.getProgress() / 10) - 10)));
            }
            // loadPreset can return null, so saving is guarded; settings still store whatever
            // indexOf returns for it.
            if (customPreset != null) {
                customPreset.save();
            }
            // The custom preset becomes the selection, whether it was updated or newly inserted.
            settings.setEqPreset(EqualizerPreset.getPresets(null).indexOf(customPreset));
            presetAdapter.notifyDataSetChanged();
            presetList.smoothScrollToPosition((int) settings.eqPreset);
            // Custom always shows the combo icon, set directly here.
            presetIcon.setImageResource(R.drawable.element_combo);
        }
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {}

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {}
    };


    /**
     * Deletes the selected preset from the database and the cached list, then moves the selection
     * back one, e.g. index 17 to 16, and animates the sliders to the preset now there.
     */
    public void removeCurrentPreset() {
        EqualizerPreset currentPreset = presetAdapter.getSelectedItem();
        currentPreset.presetDao.delete(presetAdapter.getSelectedItem());
        EqualizerPreset.getPresets(null).remove(presetAdapter.getSelectedItem());
        settings.setEqPreset(settings.eqPreset - 1);
        presetAdapter.notifyDataSetChanged();
        presetList.smoothScrollToPosition((int) settings.eqPreset);
        updateSliders();
    }


    /**
     * Only acts while the hint is visible; its click listener is cleared along with it.
     */
    public void hideEmptyHint() {
        if (emptyHint.getVisibility() == View.VISIBLE) {
            emptyHint.setVisibility(View.GONE);
            emptyHint.setOnClickListener(null);
        }
    }

    /**
     * Changes only the in-memory name of the selected preset and redraws the chips; nothing is
     * saved here.
     */
    public void setPresetName(String name) {
        presetAdapter.getSelectedItem().setName(name);
        presetAdapter.notifyDataSetChanged();
    }

    public void refreshPresets() {
        presetAdapter.notifyDataSetChanged();
    }

    /**
     * Replaces any earlier listener; passing null silences the preset callbacks.
     */
    public void setEqualizerSettingsListener(EqualizerActionListener listener) {
        this.listener = listener;
    }
}
