/*
 * Builds a preset row by inflating preset_view_item, exposing its text, icon and disc views as
 * public fields for the caller to fill, and forwarding taps on the flMain area to an
 * ItemActionListener.
 */
package app.playback.ui;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnolor.base.model.BaseTypeface;
import com.ixvodex.media.R;
import com.ixvodex.media.view.ImageViewDisc;

public class PresetItemView extends RelativeLayout {

    public ImageView iconView;
    public TextView gainText;
    public TextView nameText;
    public TextView detailText;
    public TextView rightText;
    public TextView leftText;
    public ImageViewDisc discImage;
    private ItemActionListener clickListener;

    public PresetItemView(Context context) {
        super(context);
        initLayout();
    }

    private void initLayout() {
        /*
         * Inflate item layout
         */
        View rootLayout = View.inflate(getContext(), R.layout.preset_view_item, null);
        // Inflated without a parent, so the layout's root params are dropped; the row then fills
        // this view explicitly.
        addView(rootLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        gainText = (TextView) rootLayout.findViewById(R.id.gainText);
        nameText = (TextView) rootLayout.findViewById(R.id.nameText);
        nameText.setTypeface(BaseTypeface.getInstance().getRegular());
        detailText = (TextView) rootLayout.findViewById(R.id.detailText);
        detailText.setTypeface(BaseTypeface.getInstance().getRegular());

        discImage = (ImageViewDisc) rootLayout.findViewById(R.id.discImage);
        iconView = (ImageView) rootLayout.findViewById(R.id.iconView);
        leftText = (TextView) rootLayout.findViewById(R.id.leftText);
        rightText = (TextView) rootLayout.findViewById(R.id.rightText);
        // Every row starts with the same preset icon; callers may replace it through iconView.
        iconView.setImageResource(R.drawable.ic_preset_view);

        rootLayout.findViewById(R.id.flMain)
                  .setOnClickListener(new OnClickListener() {
                      @Override
                      public void onClick(View v) {
                          // Taps before setFlMainListener, or after it is given null, do nothing.
                          if (clickListener != null) clickListener.onAction();
                      }
                  });
    }


    /**
     * Replaces any earlier listener; only one is kept.
     */
    public void setFlMainListener(ItemActionListener clickListener) {
        this.clickListener = clickListener;
    }
}
