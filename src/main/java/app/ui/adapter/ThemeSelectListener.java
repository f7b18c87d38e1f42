package app.ui.adapter;

/**
 * Receives the global theme number chosen across all pager pages.
 */
public interface ThemeSelectListener {

    public void onThemeSelected(int pos);

}
