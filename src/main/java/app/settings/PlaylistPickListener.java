/*
 * Adds every song of the chosen folder to the playlist tapped in the dialog, then shows a short
 * toast naming that playlist.
 */
package app.settings;

import android.content.DialogInterface;
import android.widget.Toast;

import com.ixvodex.media.R;

import app.data.Playlist;

class PlaylistPickListener implements DialogInterface.OnClickListener {

    final AddToPlaylistClickListener outer;

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The list is fetched again and the index checked against its size, so a list that shrank
        // since the dialog opened gives no pick. A null folder also does nothing.
        if (outer.folder != null && Playlist.getUserPlaylists(null, outer.activity, false).size() > i) {

            Playlist playlist = Playlist.getUserPlaylists(null, outer.activity, false).get(i);


            // Ids are copied in folder order; an empty folder passes an empty array to addIds.
            long[] arraySongIds = new long[outer.folder.getAudioList().size()];

            for (int n = 0; n < arraySongIds.length; n++) {
                arraySongIds[n] = outer.folder.getAudioList().get(n).getId();
            }

            playlist.addIds(arraySongIds);


            Toast.makeText(outer.activity, outer.activity.getString(R.string.added_to) + " " + playlist.name, Toast.LENGTH_SHORT).show();
        }
    }

    PlaylistPickListener(AddToPlaylistClickListener outer) {
        this.outer = outer;
    }
}
