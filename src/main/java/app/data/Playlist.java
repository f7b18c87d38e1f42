/*
 * Models a row of the playlist table and keeps every loaded playlist in one shared in-memory
 * cache. A playlist's songs are stored as one text column of ids joined by "¥¥". Most id-editing
 * methods rewrite that text, rebuild audioList from DataHolderNew's library map, and queue a Room
 * update on AppExecutor. loadAll has to run first: it fills the cache, attaches the dao that
 * saving needs, and makes sure rows with ids -1, -2 and -3 exist. Each playlist id also names a
 * JSON file of named items under files/ext/playlist, which the ext-item methods edit.
 */
package app.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Size;

import androidx.annotation.Nullable;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;
import androidx.room.TypeConverters;

import com.ixvodex.media.media.AudioData;
import com.ixvodex.media.setting.DataHolderNew;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

import app.core.AppContextHolder;
import util.AppExecutor;
import util.AppLog;
import util.DateUtils;

@SuppressWarnings({"unused", "deprecation"})
@Entity(tableName = "playlist")
public class Playlist {

    // Not a column. loadAll attaches it, and persistAsync needs it before any change can be saved.
    @Ignore
    public PlaylistDao dao;

    // Room treats id 0 as unset and assigns a new id on insert; the built-in playlists are given
    // ids 1, -1, -2 and -3 explicitly.
    @PrimaryKey(autoGenerate = true)
    public long   id            = 0;
    @ColumnInfo(name = "name"       )       public String name          = "";
    // Song ids in playlist order. For example, ids 5 and 9 are stored as "5¥¥9", and an empty
    // playlist is the empty string.
    @ColumnInfo(name = "list"       )       public String list          = "";
    @ColumnInfo(name = "last_listen")
    @TypeConverters(DateConverters.class)   public Date lastListenDate  = null;
    @ColumnInfo(name = "add_date"   )
    @TypeConverters(DateConverters.class)   public Date addDate         = null;

    // Songs resolved from list and held only in memory; it can hold fewer entries than list has
    // ids.
    @Ignore private ArrayList<AudioData>    audioList   = new ArrayList<AudioData>();

    // Set whenever the -1 (favourite artists) or -2 (favourite albums) item file is changed by the
    // ext-item methods below. Nothing in this class resets them.
    public static boolean favoriteArtistsDirty;
    public static boolean favoriteAlbumsDirty;
    // Shared cache, null until the first loadAll fills it; every later call returns this same
    // list.
    @Ignore private static ArrayList<Playlist> cachedPlaylists;

    // Used by Room when it reads rows; sortKey stays empty here until getSortKey fills it.
    public Playlist() {}

    @Nullable
    public final String getImagePath (){
        String path = AppContextHolder.getContext().getFilesDir().getPath() + "/img/ext_" + this.getId2() + ".png";
        return new File(path).exists() ? path : "";

    }

    // A stored playlist image wins. Otherwise the first non-empty album art among the songs is
    // used, walking audioList in order. With no songs, the empty string from getImagePath comes
    // back.
    public String getCoverPath(){
        String path = getImagePath();
        if (!TextUtils.isEmpty(path) ){
            return path;
        }

        try {
            for (AudioData audio: audioList) {
                if (audio != null){
                    path = audio.getAlbumArt();
                    if (!TextUtils.isEmpty(path)) break;
                }
            }
        }
        catch (Exception ex){

        }

        return path;
    }

    // Returns the first non-null, non-recycled thumbnail loaded for the playlist's songs, or null.
    // ContentResolver.loadThumbnail exists only from Android Q, so earlier versions get null at
    // once.
    public Bitmap getThumbnail(Context context){
        Bitmap thumbnail = null;

        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                return thumbnail;
            }
            if (audioList == null) {
                return thumbnail;
            }

            for (AudioData audio: audioList) {
                if (audio != null){
                    // a failing item is skipped, the next one is tried
                    try {
                        int thumbnail_SIze = context.getResources().getDimensionPixelSize(2131166105);
                        Bitmap source = context.getContentResolver().loadThumbnail(Uri.parse(audio.getUri()), new Size(thumbnail_SIze, thumbnail_SIze), null);
                        if (source != null && !source.isRecycled()) thumbnail = source;
                    }
                    catch (Exception ex){

                    }
                }
                if (thumbnail != null) break;
            }
        }
        catch (Exception ex){

        }
        return


                thumbnail;
    }

    // Appends one id without refreshing or saving. For example, "" becomes "7" and then "7¥¥12";
    // duplicates are appended as well.
    private void appendId(long id){
        if (this.list.equals("")){
            this.list = String.valueOf(id);
        }
        else{
            this.list += "¥¥" + String.valueOf(id);
        }
    }

    // Field initializers, including sortKey's empty default, run before this body, so the sortKey
    // computed here stays.
    public Playlist(long id, String name, String list, Date lastListen, Date addDate) {
        this.id             = id;
        this.name           = name;
        this.sortKey        = DateUtils.normalize(name, true, true);

        this.list         = list;

        this.lastListenDate    = lastListen;
        this.addDate        = addDate;
    }

    // Entries with id -1, -2 or -3 are left out unless systemIncluded. On any exception the error
    // is logged and the entries gathered so far are returned.
    public static synchronized ArrayList<Playlist> getUserPlaylists(PlaylistDao dao, Context context, boolean systemIncluded){

        // A new list is returned, so removing entries from it leaves the cache untouched; the
        // Playlist objects in it are the cached ones.
        ArrayList<Playlist> playlists = new ArrayList<>();
        try {
            ArrayList<Playlist> loadAllList = loadAll(dao, context);
            for (Playlist playlist : loadAllList){
                if ((playlist.getId2() == -1
                        || playlist.getId2() == -2
                        || playlist.getId2() == -3)
                        && !systemIncluded
                ) continue;
                playlists.add(playlist);
            }
        }
        catch (Exception ex){
            AppLog.e("get instance playlist state" , ex);
        }

        return playlists;
    }
    // Reads the table only on the first call; later calls return the cache whatever dao or context
    // is passed. Each row read gets the dao and its songs. If the table is empty, four rows are
    // created: id 1 plus ids -1, -2 and -3. Otherwise only the missing ones among -1, -2 and -3
    // are added.
    public static synchronized ArrayList<Playlist> loadAll(PlaylistDao dao, Context context){
        if (cachedPlaylists == null){
            cachedPlaylists = new ArrayList<Playlist>();
            Playlist[] playlists = dao.getAll();
            if (playlists != null) {
                for (Playlist playlist : playlists) {
                    playlist.dao = dao;
                    playlist.refreshAudioList();
                    cachedPlaylists.add(playlist);
                }
            }
            if (cachedPlaylists.size() == 0) {
                // Names come from string resources. New instances enter the cache at once, while
                // their inserts run later on AppExecutor, so the row can appear after loadAll has
                // returned.
                Playlist favorite = new Playlist(1, context.getString(2131821046), "", new Date(), new Date());
                favorite.dao = dao;
                AppExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // The returned row id is written back into the cached instance.
                        long pId = dao.insert(favorite);
                        favorite.id = pId;
                    }
                });
                cachedPlaylists.add(favorite);

                Playlist lastAdded = new Playlist(-1, context.getString(2131821045), "", new Date(), new Date());
                lastAdded.dao = dao;
                AppExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        long pId = dao.insert(lastAdded);
                        lastAdded.id = pId;
                        // Rows -1, -2 and -3 each get an empty JSON array file named by their id,
                        // such as files/ext/playlist/-1.txt, which the ext-item methods then use.
                        DateUtils.writeFile(new File(context.getFilesDir().getPath() + "/ext/playlist/" + lastAdded.id + ".txt"), new JSONArray().toString() ) ;

                    }
                });
                cachedPlaylists.add(lastAdded);

                Playlist lastPlayed = new Playlist(-2, context.getString(2131821044), "", new Date(), new Date());
                lastPlayed.dao = dao;
                AppExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        long pId = dao.insert(lastPlayed);
                        lastPlayed.id = pId;
                        DateUtils.writeFile(new File(context.getFilesDir().getPath() + "/ext/playlist/" + lastPlayed.id + ".txt"), new JSONArray().toString() ) ;
                    }
                });
                cachedPlaylists.add(lastPlayed);

                Playlist mostPlayed = new Playlist(-3, context.getString(2131821047), "", new Date(), new Date());
                mostPlayed.dao = dao;
                AppExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        long pId = dao.insert(mostPlayed);
                        mostPlayed.id = pId;
                        DateUtils.writeFile(new File(context.getFilesDir().getPath() + "/ext/playlist/" + mostPlayed.id + ".txt"), new JSONArray().toString() ) ;
                    }
                });
                cachedPlaylists.add(mostPlayed);
            }
            else {
                // Each of -1, -2 and -3 is checked on its own through the calling thread's
                // database read; row 1 is not recreated on this path.
                Playlist[] playlists2 = dao.getById(-1);
                if (playlists2 == null || playlists2.length == 0) {
                    Playlist lastAdded = new Playlist(-1, context.getString(2131821045), "", new Date(), new Date());
                    lastAdded.dao = dao;
                    AppExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            long pId = dao.insert(lastAdded);
                            lastAdded.id = pId;
                            DateUtils.writeFile(new File(context.getFilesDir().getPath() + "/ext/playlist/" + lastAdded.id + ".txt"), new JSONArray().toString() ) ;
                        }
                    });
                    cachedPlaylists.add(lastAdded);
                }
                Playlist[] playlists3 = dao.getById(-2);
                if (playlists3 == null || playlists3.length == 0) {
                    Playlist lastPlayed = new Playlist(-2, context.getString(2131821044), "", new Date(), new Date());
                    lastPlayed.dao = dao;
                    AppExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            long pId = dao.insert(lastPlayed);
                            lastPlayed.id = pId;
                            DateUtils.writeFile(new File(context.getFilesDir().getPath() + "/ext/playlist/" + lastPlayed.id + ".txt"), new JSONArray().toString() ) ;

                        }
                    });
                    cachedPlaylists.add(lastPlayed);
                }

                Playlist[] playlists4 = dao.getById(-3);
                if (playlists4 == null || playlists4.length == 0) {
                    Playlist mostPlayed = new Playlist(-3, context.getString(2131821047), "", new Date(), new Date());
                    mostPlayed.dao = dao;
                    AppExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            long pId = dao.insert(mostPlayed);
                            mostPlayed.id = pId;
                            DateUtils.writeFile(new File(context.getFilesDir().getPath() + "/ext/playlist/" + mostPlayed.id + ".txt"), new JSONArray().toString() ) ;

                        }
                    });
                    cachedPlaylists.add(mostPlayed);
                }

            }
        }
        return cachedPlaylists;
    }

    // Rebuilds the songs of every cached playlist from DataHolderNew's current library, as after a
    // load or a delete. Does nothing before loadAll has run.
    public static synchronized void refreshAll() {
        if (cachedPlaylists == null) return;
        for (Playlist playlist : cachedPlaylists) playlist.refreshAudioList();
    }

    // Searches the cached playlists in cache order and returns the first one that holds a song
    // with an equal getId(). Returns null before loadAll has run, for a null argument, or when
    // nothing matches.
    public static Playlist findPlaylistContaining(AudioData audioData){
        //please dont reload cachedPlaylists
        if (cachedPlaylists == null) return null;

        if (audioData == null) return null;
        for (Playlist playlist : cachedPlaylists) {
            for (AudioData audio : playlist.getAudioList()) {
                if (audio == null) continue;
                if (audioData.getId() == audio.getId()) return playlist;
            }
        }
        return null;
    }

    // Appends all ids in order, then rebuilds audioList and queues one save; ids already present
    // are added again.
    public void addIds(long[] ids) {
        for (long id: ids) {
            appendId(id);
        }
        refreshAudioList();
        persistAsync();
    }

    // The instance is read when the task runs, so changes made before then are saved too. Room's
    // update matches by primary key, so a row that has not been inserted yet is not changed.
    public void persistAsync() {
        AppExecutor.execute(new Runnable() {
            @Override
            public void run() {
                dao.update(Playlist.this);
            }
        });
    }

    public void addId(Long id) {
        if (this.list.equals("")){
            this.list = String.valueOf(id);
        }
        else {
            this.list += "¥¥" + id;
        }
        refreshAudioList();

        persistAsync();
    }

    // Counts the named items in files/ext/playlist/<id>.txt, but only for ids -1, -2 and -3; any
    // other playlist gives 0 without touching a file. A file that reads as empty is first filled
    // with "[]", and a parse failure also gives 0.
    public int getExtItemCount(Context context) {
        if (getId2() != -1 && getId2() != -2 && getId2() != -3) return 0;
        File file = new File(context.getFilesDir().getPath() + "/ext/playlist/" + getId2() + ".txt");
        if (DateUtils.readFile(file).isEmpty()) DateUtils.writeFile(file, new com.google.gson.JsonArray().toString() ) ;
        try {
            JSONArray jsonItems = new JSONArray(DateUtils.readFile(file));
            return jsonItems.length();
        } catch (Exception e) {

        }
        return 0;
    }

    // Collects the name field of each object in the playlist's JSON file, in file order. If
    // reading stops partway, the names gathered so far are returned.
    public ArrayList<String> getExtItemNames(Context context) {
        ArrayList<String> lstNameItems = new ArrayList<>();
        try {
            String pathPlaylist = context.getFilesDir().getPath() + "/ext/playlist/";
            File file = new File(pathPlaylist + getId2() + ".txt");
            try {
                JSONArray jsonItems = new JSONArray(DateUtils.readFile(file));
                for (int i = 0; i < jsonItems.length(); i++) {
                    JSONObject item = jsonItems.getJSONObject(i);
                    lstNameItems.add(item.getString( "name") );
                }
            } catch (Exception e) {
                AppLog.d("removeExtItems: " + e.getMessage());
            }
        }
        catch (Exception ex) {

        }
        return lstNameItems;
    }
    // Appends {"name": extName} to the file and starts a new array when the file reads as empty;
    // the same name can be added more than once. For ids -1 and -2, the dirty flag is set even if
    // the write fails.
    public void addExtItem(Context context, String extName) {
        if (getId2() == -1) favoriteArtistsDirty = true;
        if (getId2() == -2) favoriteAlbumsDirty = true;
        String pathPlaylist = context.getFilesDir().getPath() + "/ext/playlist/";

        File file = new File(pathPlaylist + getId2() + ".txt");

        try {
            String content = DateUtils.readFile(file);
            JSONArray jsonNameItems = content.isEmpty() ? new JSONArray() : new JSONArray(content);
            JSONObject item = new JSONObject().put("name", extName);
            jsonNameItems.put(item);

            DateUtils.writeFile(file, jsonNameItems.toString()) ;
        } catch (Exception e) {
            AppLog.d("removeExtItems: " + e.getMessage());
        }
    }

    // Removes only the first object whose name equals extName, then rewrites the file; with no
    // match, the same items are written back.
    public void removeExtItem(Context context, String extName) {
        if (getId2() == -1) favoriteArtistsDirty = true;
        if (getId2() == -2) favoriteAlbumsDirty = true;
        String pathPlaylist = context.getFilesDir().getPath() + "/ext/playlist/";

        File file = new File(pathPlaylist + getId2() + ".txt");

        try {
            JSONArray jsonNameItems = new JSONArray(DateUtils.readFile(file));
            for (int i = 0; i < jsonNameItems.length(); i++) {
                JSONObject item = jsonNameItems.getJSONObject(i);
                if (item.get("name").equals(extName)) {
                    jsonNameItems.remove(i);
                    break;
                }
            }
            DateUtils.writeFile(file, jsonNameItems.toString()) ;
        } catch (Exception e) {
            AppLog.d("removeExtItems: " + e.getMessage());
        }
    }

    // Replaces the whole file with one object per given name, in list order; an empty list writes
    // "[]".
    public void saveExtItems(Context context, ArrayList<String> listExt) {
        if (getId2() == -1) favoriteArtistsDirty = true;
        if (getId2() == -2) favoriteAlbumsDirty = true;
        String pathPlaylist = context.getFilesDir().getPath() + "/ext/playlist/";

        File file = new File(pathPlaylist + getId2() + ".txt");

        try {
                JSONArray jsonNameItems = new JSONArray();
                for (String item : listExt){
                    jsonNameItems.put(new JSONObject().put("name", item) );
                }

                DateUtils.writeFile(file, jsonNameItems.toString()) ;
        } catch (Exception e) {
            AppLog.d("removeExtItems: " + e.getMessage());
        }

    }

    // A file that reads as empty is first written as "[]". Any failure gives false.
    public boolean containsExtItem(Context context, String extName) {
        try {
            String pathPlaylist = context.getFilesDir().getPath() + "/ext/playlist/";
            File file = new File(pathPlaylist + getId2() + ".txt");
            if (DateUtils.readFile(file).isEmpty()) DateUtils.writeFile(file, new com.google.gson.JsonArray().toString()) ;

            JSONArray jsonNameItems = new JSONArray(DateUtils.readFile(file));
            for (int i = 0; i < jsonNameItems.length(); i++) {
                JSONObject item = jsonNameItems.getJSONObject(i);
                if (item.get("name").equals(extName)) {
                    return true;
                }
            }
        } catch (Exception e) {
            AppLog.d("check Favorite ext: " + e.getMessage());
        }
        return false;
    }

    // Parses list in stored order, so "5¥¥9" gives {5, 9}. An empty list gives an empty array.
    // Text made only of separators gives null, because split drops trailing empty strings. A
    // non-numeric token throws NumberFormatException.
    public long[] getIds(){
        if (list.equals("")) return new long[0];

        String[] split = list.split("¥¥");
        if (split.length == 0) return null;

        long[] ids = new long[split.length];
        for (int i=0; i < split.length; i++){
            ids[i] = Long.parseLong(split[i]);
        }

        return ids;
    }

    // Boxed form of getIds, except that an empty list gives null rather than an empty array; the
    // callers below check for that null.
    public Long[] getIdObjects(){
        if (list.equals("")) return null ;

        String[] split = list.split("¥¥");
        if (split.length == 0) return null;

        Long[] ids = new Long[split.length];
        for (int i=0; i < split.length; i++){
            ids[i] = Long.parseLong(split[i]);
        }

        return ids;
    }

    // Drops every occurrence of searchId and saves through setIds, even when nothing matched; an
    // empty list is left alone and nothing is saved.
    public void removeId(long searchId) {
        Long[] currentList = getIdObjects();
        if (currentList == null || currentList.length <= 0) {

        }
        else {
            ArrayList<Long> temp = new ArrayList<Long>();
            for (int i=0; i<currentList.length; i++){
                if (currentList[i] != searchId){
                    temp.add(currentList[i]);
                }
            }
            Long[] newList = new Long[temp.size()];
            for (int i=0 ; i<temp.size(); i++){
                newList[i] = temp.get(i);
            }
            setIds(newList);
        }
    }

    // Removes one position, so a duplicated id loses only that occurrence; an index outside 0 to
    // length-1 is ignored. For {5, 9, 12} at position 1, the two copy loops give {5, 12}.
    public void removeAt(int position) {
        Long[] currentList = getIdObjects();
        if (position < 0 || currentList == null || currentList.length <= position) {

        }
        else {
            if (currentList.length == 1) setIds(new Long[0]);
            else {
                Long[] newList = new Long[currentList.length - 1];
                for (int i = 0; i < position; i++) {
                    newList[i] = currentList[i];
                }

                for (int j = position; j < newList.length; j++) {
                    newList[j] = currentList[j + 1];
                }

                setIds(newList);
            }
        }
    }

    // Joins ids with "¥¥", so {5, 9} gives "5¥¥9"; null or empty input clears list. The removal
    // methods end here, so each such edit refreshes and saves.
    public void setIds(Long[] ids) {
        StringBuilder stringBuilder = new StringBuilder();
        if (ids == null || ids.length == 0){
            this.list = "";
        }
        else {
            for (int i=0; i<ids.length-1; i++) {
                stringBuilder.append(ids[i]).append("¥¥");
            }
            stringBuilder.append(ids[ids.length-1]);

            this.list = stringBuilder.toString();

        }

        refreshAudioList();
        persistAsync();
    }

    public void refreshAudioList() {
        // Cleared in place, so a list obtained from getAudioList shows the new content.
        audioList.clear();
        Long[] idList = getIdObjects();
        if (idList == null) return ;

        for (Long audioId : idList) {
            // Ids with no entry in DataHolderNew's map are skipped, so a song missing from the
            // library drops out of audioList but stays in list; order and duplicates follow list.
            if (DataHolderNew.getListMusicById().get(audioId) != null){
                audioList.add(DataHolderNew.getListMusicById().get(audioId));
            }
        }
    }

    // Writes the songs' ids into list and puts the given items straight into audioList without a
    // library lookup, then queues a save.
    public void setAudioList(ArrayList<AudioData> songs) {
        StringBuilder stringBuilder = new StringBuilder();
        if (songs == null || songs.size() == 0){
            this.list = "";
        }
        else {
            for (int i=0; i<songs.size()-1; i++) {
                stringBuilder.append(songs.get(i).getId()).append("¥¥");
            }
            stringBuilder.append(songs.get(songs.size()-1).getId());

            this.list = stringBuilder.toString();

        }

        audioList.clear();
        if (songs != null) audioList.addAll(songs);

        persistAsync();
    }

    // Changes only the in-memory name and sortKey; nothing is saved until persistAsync runs.
    public void setName(String name) {
        this.name = name;
        sortKey = DateUtils.normalize(this.name, true, true);
    }

    // Derived from name by DateUtils.normalize. It is not a column, so it is empty on instances
    // Room builds; getSortKey computes it on first use.
    @Ignore private String sortKey = "";
    public String getSortKey() {
        if (TextUtils.isEmpty(sortKey)) sortKey = DateUtils.normalize(this.name, true, true);
        return sortKey;
    }

    @Override
    public String toString() {
        return name;
    }

    // Primary key getter; the built-in playlists are recognised by the values -1, -2 and -3
    // returned here.
    public long    getId2()            {     return id;            }

    public String getName()         {     return name;          }

    // Returns the live list, not a copy; it changes whenever refreshAudioList or setAudioList
    // runs.
    public ArrayList<AudioData> getAudioList() {
        return this.audioList;
    }
}
