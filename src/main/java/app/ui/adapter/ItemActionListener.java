/*
 * Position-based callbacks for tapping or removing a list item.
 */
package app.ui.adapter;

public interface ItemActionListener {

    public void onItemClick(int pos);

    public void onItemRemove(int pos);

}
