/*
 * Receives a toggled folder with row and cover view coordinates.
 */
package app.ui.adapter;

import model.MusicFolder;

public interface CategorySelectListener {

    public void onCategorySelected(MusicFolder category, float clickX, float clickY, float imageX, float imageY);

}
