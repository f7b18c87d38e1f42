/*
 * Pages four ThemeColorView instances, built once with indexes 0 to 3 and returned again each time
 * the pager asks for a page. Each view reports a local pick, which becomes a global theme number
 * by adding 12 for every earlier page. A pick on one page hides the getIvCb view of the other
 * three, so a selection shows on one page at a time. The global number goes to a single
 * ThemeSelectListener, which may be set after construction because the callbacks read the field
 * when a pick happens.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import app.playback.ui.ThemeColorListener;
import app.playback.ui.ThemeColorView;

public class ThemePagerAdapter extends PagerAdapter {

    /**
     * Kept as fields so instantiateItem returns the same instance for a position instead of
     * building new views.
     */
    private ThemeColorView firstThemeView, secondThemeView, thirdThemeView, fourthThemeView;
    private ThemeSelectListener listener;

    public ThemePagerAdapter(Context context){
        firstThemeView = new ThemeColorView(context, 0);
        secondThemeView = new ThemeColorView(context, 1);
        thirdThemeView = new ThemeColorView(context, 2);
        fourthThemeView = new ThemeColorView(context, 3);
        // each page offsets its theme index by 12 per preceding page
        firstThemeView.setSelectThemeListener(new ThemeColorListener() {
            @Override
            public void onThemeSelected(int pos) {
                // A pick here hides the marks on the other three pages; this page's own mark is
                // not touched here.
                secondThemeView.getIvCb().setVisibility(View.GONE);
                thirdThemeView.getIvCb().setVisibility(View.GONE);
                fourthThemeView.getIvCb().setVisibility(View.GONE);
                // The first page passes pos unchanged, so a local pick of 5 stays theme 5.
                if(listener != null)
                    listener.onThemeSelected(pos);
            }
        });
        secondThemeView.setSelectThemeListener(new ThemeColorListener() {
            @Override
            public void onThemeSelected(int pos) {
                // On the second page a local pick of 5 is reported as 17.
                firstThemeView.getIvCb().setVisibility(View.GONE);
                thirdThemeView.getIvCb().setVisibility(View.GONE);
                fourthThemeView.getIvCb().setVisibility(View.GONE);
                if(listener != null)
                    listener.onThemeSelected(pos+12);
            }
        });
        thirdThemeView.setSelectThemeListener(new ThemeColorListener() {
            @Override
            public void onThemeSelected(int pos) {
                // On the third page a local pick of 5 is reported as 29.
                firstThemeView.getIvCb().setVisibility(View.GONE);
                secondThemeView.getIvCb().setVisibility(View.GONE);
                fourthThemeView.getIvCb().setVisibility(View.GONE);
                if(listener != null)
                    listener.onThemeSelected(pos+24);
            }
        });
        fourthThemeView.setSelectThemeListener(new ThemeColorListener() {
            @Override
            public void onThemeSelected(int pos) {
                // On the fourth page a local pick of 5 is reported as 41.
                firstThemeView.getIvCb().setVisibility(View.GONE);
                secondThemeView.getIvCb().setVisibility(View.GONE);
                thirdThemeView.getIvCb().setVisibility(View.GONE);
                if(listener != null)
                    listener.onThemeSelected(pos+36);
            }
        });
    }

    @Override
    public int getCount() {
        // Fixed at four pages; instantiateItem maps any position from 3 up to the fourth view.
        return 4;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Each page object is the view itself, so identity comparison suffices.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {

        // Each view is a single instance, so it must have been removed in destroyItem before being
        // added again, since a view can have only one parent.
        if (position == 0) {
            container.addView(firstThemeView);
            return firstThemeView;
        } else if (position == 1) {
            container.addView(secondThemeView);
            return secondThemeView;
        } else if (position == 2) {
            container.addView(thirdThemeView);
            return thirdThemeView;
        } else {
            container.addView(fourthThemeView);
            return fourthThemeView;
        }
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Detaching the view lets instantiateItem add the same instance again later.
        container.removeView((View) object);
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // The title is the position as text, e.g. "2" for the third page.
        return position+"";
    }

    /**
     * A null listener stops reporting, but picks still hide the marks on other pages.
     */
    public void setSelectionListener(ThemeSelectListener listener){
        this.listener = listener;
    }
}
