/*
 * Builds one slide-menu row entirely in code: a 24dp icon followed by a single-line title that
 * fills the rest of the width. setItem takes either a promoted game (its web URL) or an app (its
 * store URL) and stores that as the link a tap opens.
 */
package app.playback.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alnolor.base.model.BaseConfig;
import com.bumptech.glide.Glide;
import com.ixvodex.media.R;

import util.DateUtils;

/**
 * Slide menu row for a promoted game or app: its icon and title, in the size of the menu's own
 * rows. A tap opens the item's link.
 */
public class MenuItemView extends LinearLayout {

    private ImageView iconView;
    private TextView titleView;
    private String link;

    public MenuItemView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // The row is 48dp tall and full width, with 16dp of padding at each side.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, DateUtils.dpToPx(getContext(), 48)));
        setPadding(DateUtils.dpToPx(getContext(), 16), 0, DateUtils.dpToPx(getContext(), 16), 0);

        iconView = new ImageView(getContext());
        iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        int iconSize = DateUtils.dpToPx(getContext(), 24);
        addView(iconView, new LayoutParams(iconSize, iconSize));

        titleView = new TextView(getContext());
        titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorTitle));
        titleView.setTextSize(15);
        titleView.setSingleLine(true);
        // Width 0 with weight 1 lets the title fill the space left after the icon and its 24dp
        // margin.
        LayoutParams titleParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        titleParams.setMarginStart(DateUtils.dpToPx(getContext(), 24));
        addView(titleView, titleParams);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A row with no link, or an empty one, ignores taps.
                if (link != null && !link.isEmpty()) {
                    DateUtils.openUrl(getContext(), link);
                }
            }
        });
    }

    public void setItem(BaseConfig.ig_games item) {
        // Games link to their web URL.
        bind(item.getTitle(), item.getIcon(), item.getUrl_web());
    }

    public void setItem(BaseConfig.more_apps item) {
        // Apps link to their store URL.
        bind(item.getTitle(), item.getIcon(), item.getUrl_store());
    }

    private void bind(String title, String icon, String url) {
        titleView.setText(title);
        link = url;
        Glide.with(getContext()).load(icon).into(iconView);
    }
}
