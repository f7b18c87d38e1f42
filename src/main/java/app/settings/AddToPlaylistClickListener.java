/*
 * Opens the add-to-playlist picker for one music folder. On click it closes the shared popup menu,
 * then shows a dialog listing the user's playlists. The pick goes to PlaylistPickListener, which
 * reads this listener's activity and folder fields.
 */
package app.settings;

import android.view.View;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AlertDialog;

import com.applovin.sdk.R;

import app.base.AppBaseActivity;
import app.data.Playlist;
import model.MusicFolder;

class AddToPlaylistClickListener implements View.OnClickListener {

    final AppBaseActivity activity;
    final MusicFolder folder;

    @Override
    public void onClick(View view) {

        // The popup is a static field on MediaPopupMenus, so it is null-checked in case no popup
        // is held.
        if (MediaPopupMenus.popupWindow != null) {
            MediaPopupMenus.popupWindow.dismiss();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        // PlaylistPickListener fetches this list again and indexes it by the tapped position, so
        // both calls must return playlists in the same order.
        ArrayAdapter<Playlist> adapter = new ArrayAdapter<>(activity, R.layout.select_dialog_item_material,
                Playlist.getUserPlaylists(null, activity, false));

        builder.setAdapter(adapter, new PlaylistPickListener(this));

        builder.setCancelable(true);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    AddToPlaylistClickListener(AppBaseActivity activity, MusicFolder folder) {
        this.activity = activity;
        this.folder = folder;
    }
}
