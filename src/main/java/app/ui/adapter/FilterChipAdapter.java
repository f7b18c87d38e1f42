/*
 * Shows the equalizer presets from EqualizerPreset.getPresets(null) as a row of chips and keeps
 * the highlighted chip in step with the preset index stored in the Setting singleton. Binding pads
 * short names and picks the selected or unselected background by comparing each position with that
 * stored index. A tap writes the tapped position back into Setting, rebinds every chip and then
 * tells the FilterListener, so the list and the setting share one record of the selection.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alnolor.base.view.TextViewExt;
import com.ixvodex.media.R;
import com.ixvodex.media.app.App;

import app.data.EqualizerPreset;
import app.data.Setting;

public class FilterChipAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private App app;
    private FilterListener listener;

    public FilterChipAdapter(Context context, FilterListener filterListener) {
        this.context = context;
        this.app = (App) context.getApplicationContext();
        this.listener = filterListener;
        // A stored index at or past the end of the preset list, say 6 when only 5 presets exist,
        // is reset to 0 so the highlight and getSelectedItem refer to a real preset.
        if(Setting.getInstance(null).eqPreset >= EqualizerPreset.getPresets(null).size()){
            Setting.getInstance(null).setEqPreset(0);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ChipViewHolder chipViewHolder = (ChipViewHolder) holder;
        EqualizerPreset equalizerPreset = EqualizerPreset.getPresets(null).get(position);
        // Short names are padded so chips keep a similar width: up to 2 characters get three
        // spaces on each side, 3 characters get two, 4 or 5 get one, and longer names get none; a
        // name of 3 letters ends up 7 characters long.
        if (equalizerPreset.getName().length() <= 2) {
            chipViewHolder.label.setText("   " + equalizerPreset.getName() + "   ");
        } else if (equalizerPreset.getName().length() <= 3) {
            chipViewHolder.label.setText("  " + equalizerPreset.getName() + "  ");
        } else if (equalizerPreset.getName().length() <= 5){
            chipViewHolder.label.setText(" " + equalizerPreset.getName() + " ");
        } else {
            chipViewHolder.label.setText(equalizerPreset.getName());
        }
        if ((int) Setting.getInstance(null).eqPreset == position) {
            chipViewHolder.label.setBackgroundResource(R.drawable.bg_button_chip_select);
        } else {
            chipViewHolder.label.setBackgroundResource(R.drawable.bg_button_chip_unselect);
        }
    }

    public EqualizerPreset getSelectedItem() {
        try {
            // Any exception from the lookup, such as an index outside the list, yields null
            // instead.
            return EqualizerPreset.getPresets(null).get((int) Setting.getInstance(null).eqPreset);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public int getItemCount() {
        return EqualizerPreset.getPresets(null).size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ChipViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chip_preset, parent, false));
    }

    class ChipViewHolder extends RecyclerView.ViewHolder {
        private TextViewExt label;

        public ChipViewHolder(@NonNull View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() < 0) {
                        return;
                    }
                    // This checks the preset selected before this tap: the more-filters callback
                    // fires only if that preset carries the more_effect name and the tapped chip
                    // is the last one; the selection is then updated as for any other chip.
                    if (getSelectedItem().getName().equals(context.getString(R.string.more_effect))) {
                        if (getAdapterPosition() == EqualizerPreset.getPresets(null).size() - 1) {
                            if (listener != null) {
                                listener.onMoreFiltersClicked();
                            }
                        }
                    }
                    Setting.getInstance(null).setEqPreset(getAdapterPosition());
                    // Rebinding the whole list clears the old highlight and draws the new one
                    // before the listener reacts.
                    notifyDataSetChanged();
                    if (listener != null) {
                        listener.onFilterSelected();
                    }
                }
            });
            label = itemView.findViewById(R.id.tv_filter_chip);
        }
    }
}
