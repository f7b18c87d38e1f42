/*
 * Callback that receives the text of a tapped saved search keyword.
 */
package app.ui.adapter;

public interface SearchListener {
    void onKeywordClicked(String keyword);
}
