/*
 * A help screen with four tutorial images in a ViewPager, a page indicator, previous/next buttons
 * and one overlay panel. Selecting a page sets the title from that page's string, with "xxxxxx"
 * replaced by the app name. The FAQ, tips and rating buttons all show the same overlay; tapping it
 * or pressing back hides it, and any other back press closes the screen.
 */
package com.ixvodex.media.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.theme.ThemeActivity;
import com.alnolor.base.view.TextViewExt;
import com.ixvodex.media.R;
import com.ixvodex.media.app.App;
import com.rd.PageIndicatorView;

public class HelpWidget extends ThemeActivity {
    private ViewPager pager;
    private PageIndicatorView pageIndicator;
    private RelativeLayout helpOverlay;
    private ImageView prevButton;
    private ImageView nextButton;
    private TextViewExt titleText;


    /**
     * While the overlay is visible, back only hides it; otherwise the screen closes as usual.
     */
    @Override
    public void onBackPressed() {
        // Intercept BACK to close overlay safely
        if (helpOverlay != null && helpOverlay.getVisibility() == View.VISIBLE) {
            helpOverlay.setVisibility(View.GONE);
            return; // consume back
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (App) application;

        setContentView(R.layout.activity_help_new);

        prevButton = findViewById(R.id.helpPrev);
        nextButton = findViewById(R.id.helpNext);
        titleText = findViewById(R.id.helpTitle);


        // Consume clicks on the container so they don't pass through
        findViewById(R.id.container).setOnClickListener(HelpWidget::onNoOpClick);


        findViewById(R.id.helpBack).setOnClickListener(this::onBackClick);

        helpOverlay = findViewById(R.id.helpOverlay);
        findViewById(R.id.helpFaq).setOnClickListener(this::onFaqClick);
        findViewById(R.id.helpTips).setOnClickListener(this::onTipsClick);
        findViewById(R.id.helpRating).setOnClickListener(this::onSupportClick);
        helpOverlay.setOnClickListener(this::onCloseOverlayClick); // tapping the backdrop closes the overlay

        // Pager
        pager = findViewById(R.id.helpPager);
        pageIndicator = findViewById(R.id.helpIndicator);
        // Four pages: getCount, instantiateItem, the title switch and the last index in
        // onNextClick all assume positions 0 to 3 and must change together.
        pager.setAdapter(new HelpPagerAdapter(context));
        pageIndicator.setViewPager(pager);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        // Each page string has an "xxxxxx" placeholder that is replaced with the
                        // app name before display.
                        titleText.setText(getString(R.string.help_how_to_play).replace("xxxxxx", getString(R.string.app_name)));
                        break;
                    case 1:
                        titleText.setText(getString(R.string.view_your_playlists_more_easily).replace("xxxxxx", getString(R.string.app_name)));
                        break;
                    case 2:
                        titleText.setText(getString(R.string.choose_the_music_you_want_to_play).replace("xxxxxx", getString(R.string.app_name)));
                        break;
                    case 3:
                        titleText.setText(getString(R.string.open_the_quick_actions_menu).replace("xxxxxx", getString(R.string.app_name)));
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        prevButton.setOnClickListener(this::onPrevClick);
        nextButton.setOnClickListener(this::onNextClick);


    }

    // --- Internal adapter for ViewPager ---
    public class HelpPagerAdapter extends PagerAdapter {

        private Context context;

        public HelpPagerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // Must stay equal to last + 1 in onNextClick and to the cases handled below.
            return 4;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so identity is enough to match view
            // and key.
            return view == object;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The title is just the position as text, "0" to "3".
            return "" + position;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A new ImageView is built for each page. A position outside 0 to 3 would get an empty
            // image.
            ImageView imageView = new ImageView(context);
            switch (position) {
                case 0:
                    imageView.setImageResource(R.drawable.helpmusic1);
                    break;
                case 1:
                    imageView.setImageResource(R.drawable.helpmusic2);
                    break;
                case 2:
                    imageView.setImageResource(R.drawable.helpmusic3);
                    break;
                case 3:
                    imageView.setImageResource(R.drawable.helpmusic4);
                    break;
            }
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem added for this page.
            container.removeView((View) object);
        }
    }

    private static void onNoOpClick(View v) {
        // Absorbs the click so it doesn't pass through.
    }

    private void onBackClick(View v) {
        // Same as pressing back.
        onBackPressed();
    }

    private void onFaqClick(View v) {
        // All three help buttons open the same overlay; nothing here shows different content per
        // button.
        helpOverlay.setVisibility(View.VISIBLE);
    }

    private void onTipsClick(View v) {
        helpOverlay.setVisibility(View.VISIBLE);
    }

    private void onSupportClick(View v) {
        helpOverlay.setVisibility(View.VISIBLE);
    }

    private void onCloseOverlayClick(View v) {
        // Hide the overlay.
        helpOverlay.setVisibility(View.GONE);
    }

    // Previous tutorial page

    private void onPrevClick(View v) {
        int i = pager.getCurrentItem();
        // Stops at the first page; nothing happens on page 0.
        if (i > 0) pager.setCurrentItem(i - 1);
    }

    // Next tutorial page
    private void onNextClick(View v) {
        // Hard-coded as getCount() - 1 of the pager adapter.
        int last = 3; // total pages - 1
        int i = pager.getCurrentItem();
        if (i < last) pager.setCurrentItem(i + 1);
    }
}
