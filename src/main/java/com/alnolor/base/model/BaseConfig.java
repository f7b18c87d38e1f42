/*
 * Holds the app's remote configuration as one lazily created singleton, parsed with Gson from JSON
 * and falling back from a saved copy in the files directory to a bundled asset and then to
 * built-in defaults. getInstance builds the object once, then strips promoted apps that are
 * already installed. loadNewConfig fetches fresh JSON on a background thread, saves it over the
 * stored copy and clears the cached instance so the next getInstance call rereads it; it can also
 * download cover and background images into the files directory. The nested types mirror the JSON
 * sections (ads, keys, update, thumbnails, music sources), and their field initializers act as
 * defaults for keys the JSON omits.
 */
package com.alnolor.base.model;

import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;

import app.core.AppContextHolder;

import util.AppExecutor;
import util.AppLog;
import util.DateUtils;

import okio.BufferedSink;
import okio.Okio;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

import okhttp3.Request;
import okhttp3.Response;

import com.google.gson.annotations.SerializedName;

public class BaseConfig {
    /**
     * Cached result of getInstance; loadNewConfig sets it back to null after saving new JSON,
     * which forces the next getInstance call to rebuild it from the saved file.
     */
    private static BaseConfig instance;
    private int search_option = 1;
    private Update update = new Update();
    private ArrayList<String> list_host = new ArrayList<>();
    private ConfigApps config_apps = new ConfigApps();
    private key key = new key();
    private config_ads config_ads = new config_ads();
    private ads_network_new ads_network_new = new ads_network_new();
    /**
     * The JSON key is spelled "thumnail_config", so the server's spelling must match that
     * annotation, not the field name.
     */
    @SerializedName("thumnail_config")
    private thumbnail_config thumbnail_config = new thumbnail_config();
    private ArrayList<more_apps> list_popup_home_music = new ArrayList<>();
    /**
     * Exposed through getMore_apps; like list_popup_home_music it is pruned of installed packages
     * by initMoreApps.
     */
    private ArrayList<more_apps> more_apps_popup = new ArrayList<>();
    private ArrayList<ig_games> list_ig_games = new ArrayList<>();
    private data_music_source data_music_source = new data_music_source();

    /**
     * Tries the saved file, then the asset, then a default object, stopping at the first that
     * yields a non-null instance. Because the method is static synchronized it locks
     * BaseConfig.class, the same monitor loadNewConfig uses to clear the instance, so a reset
     * cannot land in the middle of a rebuild.
     */
    public static synchronized BaseConfig getInstance() {
        if (instance == null) {
            // check the saved copy in the files dir
            File file = new File(AppContextHolder.context().getFilesDir().getPath() + "/txt/base.txt");
            if (file.exists()) {
                try {
                    AppLog.i("base file in sdcard");
                    // A read or parse error here is dropped without logging, and a null result
                    // also falls through, so a corrupt saved file quietly yields to the asset
                    // copy.
                    instance = new Gson().fromJson(DateUtils.readFile(file), BaseConfig.class);
                } catch (Exception ex) {
                }

            }
            if (instance == null) {
                // get from assets
                try {
                    AppLog.i("base file in assets");
                    // Gson builds BaseConfig through its no-arg constructor, so keys missing from
                    // the JSON keep the initializer values declared above.
                    instance = new Gson().fromJson(DateUtils.readAsset(AppContextHolder.context(), "base.txt"), BaseConfig.class);
                } catch (Exception ex) {
                    AppLog.e("base file in assets " + ex.getMessage());
                }

            }
            if (instance == null) {
                // Last resort: every field keeps its declared default, with empty lists and
                // default nested objects.
                instance = new BaseConfig();
            }
            // Runs once for each newly built instance, including the first getInstance after a
            // loadNewConfig reset, so the installed check reflects packages present at that
            // moment.
            instance.initMoreApps();
        }

        return instance;
    }

    /**
     * Recreates the list when the JSON set it to null, so callers can iterate without their own
     * null check.
     */
    public ArrayList<more_apps> getList_popup_home_music() {
        if (this.list_popup_home_music == null)
            this.list_popup_home_music = new ArrayList<>();
        return this.list_popup_home_music;
    }

    /**
     * Removes in place every entry whose package DateUtils.isInstalled reports as present, first
     * from more_apps_popup and then from list_popup_home_music.
     */
    public void initMoreApps() {
        try {
            for (int i = 0; i < more_apps_popup.size(); i++) {
                if (DateUtils.isInstalled(AppContextHolder.context(), more_apps_popup.get(i).getPackagename())) {
                    // Stepping i back after a removal rechecks the element that shifted into this
                    // slot; with [A, B] and A installed, A is removed, i goes to -1 then 0, and B
                    // is tested next.
                    more_apps_popup.remove(i);
                    i--;
                }
            }
        } catch (Exception ex) {
            AppLog.e("init more apps: " + ex.getMessage());
        }

        // A separate try block means a failure while pruning the first list, such as a null list,
        // is only logged and does not stop the second list from being pruned.
        try {
            for (int i = 0; i < list_popup_home_music.size(); i++) {
                if (DateUtils.isInstalled(AppContextHolder.context(), list_popup_home_music.get(i).getPackagename())) {
                    list_popup_home_music.remove(i);
                    i--;
                }
            }
        } catch (Exception ex) {
            AppLog.e("init list spash popup: " + ex.getMessage());
        }
    }

    /**
     * Returns at once. The config request and an optional country lookup each run on background
     * threads, and listener callbacks arrive on the request thread, not the caller's.
     */
    public void loadNewConfig(BaseConfigListener listener, boolean isDowloadSource) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                // make request
                String url = "https://sdk.control.example/android/apps/control-new.php" +
                        "?code=57793" +
                        "&date_install=" + Settings.getInstance().getDateInstall() +
                        "&version=" + DateUtils.versionName(AppContextHolder.context()) +
                        "&deviceID=null" +
                        "&country=null" +
                        "&referrer=null" +
                        "&ipInfo=null" +
                        "&packageName=" + AppContextHolder.context().getPackageName();
                AppLog.d("url control: " + url);
                try {
                    // The query carries the install date, version name and package name; the other
                    // parameters are sent as the literal text "null".
                    Request request = new Request.Builder()
                            .url(url)
                            .build();
                    Response response = AppContextHolder.httpClient().newCall(request).execute();
                    if (response.isSuccessful()) {
                        String rs = response.body().string();

                        // Parsing happens before writing, so a body Gson cannot turn into an
                        // object never replaces the stored copy.
                        BaseConfig baseConfig = new Gson().fromJson(rs, BaseConfig.class);
                        if (baseConfig != null) {
                            // success;
                            File file = new File(AppContextHolder.context().getFilesDir().getPath() + "/txt/base.txt");
                            // Stores the raw response text, the same format getInstance reads back
                            // from this path.
                            DateUtils.writeFile(file, rs);
                            // The new object is not installed as the singleton; clearing instance
                            // under the class lock makes the next getInstance load the file just
                            // written.
                            synchronized (BaseConfig.class) {
                                BaseConfig.instance = null;
                            }
                            // onSuccess is called before any resource download starts, so it does
                            // not wait for images.
                            if (listener != null)
                                listener.onSuccess();

                            if (isDowloadSource)
                                baseConfig.downloadResource();
                            return;
                        }
                    }
                    // Reached only when the status is unsuccessful or parsing yielded null; the
                    // success path returns above without this close.
                    response.close();
                } catch (Exception ignored) {
                }
                // onFailed covers every path that did not return: HTTP failure, a null parse, or
                // any exception, including one thrown while writing the file.
                if (listener != null)
                    listener.onFailed();
            }
        }.start();

        // lay thong tin country
        if (TextUtils.isEmpty(Settings.getInstance().countryIpInfo())) {
            // The country lookup is skipped once a value is stored, so it normally runs only until
            // one lookup succeeds.
            AppExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Checked again inside the task because another call may have stored the
                        // country between scheduling and running.
                        if (TextUtils.isEmpty(Settings.getInstance().countryIpInfo())) {
                            Request request = new Request.Builder()
                                    .url("https://ipinfo.io/json")
                                    .build();
                            Response response = AppContextHolder.httpClient().newCall(request).execute();
                            if (response.isSuccessful()) {
                                String rs = response.body().string();
                                JSONObject js = new JSONObject(rs);
                                // A body without a "country" key throws here and is swallowed,
                                // leaving the setting empty so a later call tries again.
                                Settings.getInstance().countryIpInfo(js.getString("country").toLowerCase());
                            }
                            response.close();
                        }
                    } catch (Exception ignored) {
                    }
                }
            });
        }
    }

    public ads_network_new getAds_network_new() {
        return ads_network_new;
    }

    public config_ads getConfig_ads() {
        return config_ads;
    }

    public ConfigApps getConfig_apps() {
        return config_apps;
    }

    public data_music_source getData_music_source() {
        return data_music_source;
    }

    /**
     * Keeps only the last path segment as a bare file name, so a path ending in /a/b/cover1.jpg
     * gives cover1.jpg; a URL with no segment gives the name "null" through String.valueOf.
     */
    private static String fileName(String href) {
        return new File(String.valueOf(Uri.parse(href).getLastPathSegment())).getName();
    }

    /**
     * Fetches each thumbnail cover into source/thumbnail and each background's big image into
     * source/bg under the files directory, one request at a time on the calling thread.
     */
    private void downloadResource() {
        // dowload thumbnail cover
        for (String href : data_music_source.getThumbnail_cover()) {
            File file = new File(AppContextHolder.context().getFilesDir().getPath() + "/source/thumbnail/" + fileName(href));
            // Files are keyed only by name, so an existing file is never refreshed and two URLs
            // ending in the same name share one file.
            if (file.exists())
                continue;
            AppLog.d("download " + href);
            // download
            try {
                Request request = new Request.Builder()
                        .url(href)
                        .build();
                try (Response response = AppContextHolder.httpClient().newCall(request).execute();
                     BufferedSink sink = Okio.buffer(Okio.sink(file))) {
                    // The sink has already opened the file by this point, so a non-2xx status is
                    // turned into an exception to reach the delete below.
                    if (!response.isSuccessful())
                        throw new IOException("HTTP " + response.code());
                    sink.writeAll(response.body().source());

                    sink.flush();
                }
            } catch (Exception ignored) {
                // Removes any partial or empty file; without this, the exists check above would
                // skip the URL on every later run.
                file.delete();
            }
        }

        // download bg themes
        for (data_music_source.bg_themes bt : data_music_source.getBg_themes()) {
            // Only the big image of each background theme is downloaded.
            String href = bt.getBig();
            File file = new File(AppContextHolder.context().getFilesDir().getPath() + "/source/bg/" + fileName(href));
            if (file.exists())
                continue;
            AppLog.d("download " + href);
            // download
            try {
                Request request = new Request.Builder()
                        .url(href)
                        .build();
                try (Response response = AppContextHolder.httpClient().newCall(request).execute();
                     BufferedSink sink = Okio.buffer(Okio.sink(file))) {
                    if (!response.isSuccessful())
                        throw new IOException("HTTP " + response.code());
                    sink.writeAll(response.body().source());

                    sink.flush();
                }
            } catch (Exception ignored) {
                file.delete();
            }
        }
    }

    public key getKey() {
        return key;
    }

    public ArrayList<String> getList_host() {
        return list_host;
    }

    public ArrayList<ig_games> getList_ig_games() {
        return list_ig_games;
    }

    public ArrayList<more_apps> getMore_apps() {
        return more_apps_popup;
    }

    /**
     * Always 0, whatever the JSON contains.
     */
    public int getQc_r() {
        return 0;
    }

    public int getSearch_option() {
        return search_option;
    }

    public void setSearch_option(int search_option) {
        this.search_option = search_option;
    }

    public thumbnail_config getThumnail_config() {
        return thumbnail_config;
    }

    public Update getUpdate() {
        return update;
    }

    /**
     * Static and Serializable, so entries can be built directly through its constructors and
     * passed whole, unlike the inner classes below.
     */
    public static class more_apps implements Serializable {
        private String title; // app name
        private String description = "";
        private String packagename; // ten package
        /**
         * Defaults to "market" when neither the JSON nor the four-argument constructor sets a
         * type.
         */
        private String type = "market";
        private String icon; // icon app
        private String url_store;
        private String banner = "";
        private String thumbai = "";
        private String popup = "";

        private String button_name;

        public more_apps(String title, String packagename, String icon, String url_store) {
            this.title = title;
            this.packagename = packagename;
            this.icon = icon;
            this.url_store = url_store;
        }

        /**
         * Falls back to thumbai when popup is null or empty, so an entry with only a thumbnail
         * still has an image for the popup.
         */
        public String getPopup() {
            if (popup == null || popup.equals(""))
                return thumbai;
            return popup;
        }

        public more_apps(String title, String description, String packagename, String type, String icon, String url_store, String banner, String thumbai, String popup, String button_name) {
            this.title = title;
            this.description = description;
            this.packagename = packagename;
            this.type = type;
            this.icon = icon;
            this.url_store = url_store;
            this.banner = banner;
            this.thumbai = thumbai;
            this.popup = popup;
            this.button_name = button_name;
        }

        public String getBanner() {
            return banner;
        }

        public String getButton_name() {
            return button_name;
        }

        public String getDescription() {
            return description;
        }

        public String getIcon() {
            return icon;
        }

        public String getPackagename() {
            return packagename;
        }

        public String getThumbai() {
            return thumbai;
        }

        public String getTitle() {
            return title;
        }

        public String getType() {
            return type;
        }

        public String getUrl_store() {
            return url_store;
        }

        public void setBanner(String banner) {
            this.banner = banner;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public void setPackagename(String packagename) {
            this.packagename = packagename;
        }

        public void setPopup(String popup) {
            this.popup = popup;
        }

        public void setThumbai(String thumbai) {
            this.thumbai = thumbai;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setUrl_store(String url_store) {
            this.url_store = url_store;
        }
    }

    /**
     * Each ad slot defaults to "admob"; the JSON key "thumbai" fills thumbnail.
     */
    public class ads_network_new {
        private String banner = "admob";

        public String getBanner() {
            return banner;
        }

        public void setBanner(String banner) {
            this.banner = banner;
        }

        public String getPopup() {
            return popup;
        }

        public void setPopup(String popup) {
            this.popup = popup;
        }

        public String getThumbnail() {
            return thumbnail;
        }

        public void setThumbnail(String thumbnail) {
            this.thumbnail = thumbnail;
        }

        private String popup = "admob";
        @SerializedName("thumbai")
        private String thumbnail = "admob";
    }

    /**
     * Times, offsets and click limits with defaults used when the JSON leaves them out; the
     * country lists start empty.
     */
    public class config_ads {
        private int time_start_show_popup = 15;
        private int offset_time_show_popup = 150;
        private int offset_time_show_reward = 60;
        private int time_hidden_to_click_banner = 0;

        public int getTime_hidden_to_click_popup() {
            return time_hidden_to_click_popup;
        }

        private int time_hidden_to_click_popup = 0;

        public int getMax_click_ads() {
            return max_click_ads;
        }

        private int max_click_ads = 4;
        private int is_show_popup_splash = 1;
        private String ads_network = "admob";

        private admob admob = new admob();
        private ArrayList<String> hide_ads_country = new ArrayList<>();
        private ArrayList<String> show_ads_country = new ArrayList<>();

        /**
         * Replaces a null admob section from the JSON with defaults so callers always receive an
         * object.
         */
        public admob getAdmobConfig() {
            if (admob == null)
                admob = new admob();
            return admob;
        }

        public String getAds_network() {
            return ads_network;
        }

        public ArrayList<String> getHide_ads_country() {
            return hide_ads_country;
        }

        public int getIs_show_popup_splash() {
            return is_show_popup_splash;
        }

        public int getOffset_time_show_popup() {
            return offset_time_show_popup;
        }

        public int getOffset_time_show_reward() {
            return offset_time_show_reward;
        }

        public ArrayList<String> getShow_ads_country() {
            return show_ads_country;
        }

        public int getTime_hidden_to_click_banner() {
            return time_hidden_to_click_banner;
        }

        public int getTime_start_show_popup() {
            return time_start_show_popup;
        }

        public void setAds_network(String ads_network) {
            this.ads_network = ads_network;
        }

        public void setIs_show_popup_splash(int is_show_popup_splash) {
            this.is_show_popup_splash = is_show_popup_splash;
        }

        public void setMax_click_ads(int max_click_ads) {
            this.max_click_ads = max_click_ads;
        }

        public void setOffset_time_show_popup(int offset_time_show_popup) {
            this.offset_time_show_popup = offset_time_show_popup;
        }

        public void setTime_start_show_popup(int time_start_show_popup) {
            this.time_start_show_popup = time_start_show_popup;
        }

        /**
         * Integer flags from the JSON; by default the banner is shown and the popup is not.
         */
        public class admob {
            private int show_banner = 1;
            private int show_popup = 0;

            public void setShow_banner(int show_banner) {
                this.show_banner = show_banner;
            }

            public void setShow_popup(int show_popup) {
                this.show_popup = show_popup;
            }

            /**
             * Only the exact value 1 counts as on; any other number, such as 2, reads as off.
             */
            public boolean showBanner() {
                return show_banner == 1;
            }

            public boolean showPopup() {
                return show_popup == 1;
            }
        }
    }

    /**
     * Update prompt data; status and offset_show default to 0 and the text fields to empty strings
     * when absent.
     */
    public class Update {
        private int status = 0;
        private int offset_show = 0;
        private String title = "";
        private String description = "";

        public void setDescription(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }

        private String url_store = "";

        public void setUrl_store(String url_store) {
            this.url_store = url_store;
        }

        public String getUrl_store() {
            return url_store;
        }

        private String type = "";

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        private String version = "";
        private String packagename = "";

        public String getPackagename() {
            return packagename;
        }

        public int getStatus() {
            return status;
        }

        public String getVersion() {
            return version;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public int getOffset_show() {
            return offset_show;
        }
    }

    public class ConfigApps {
        /**
         * Defaults to 1 when the JSON has no local_push_notify key.
         */
        private int local_push_notify = 1;

        public int getLocal_push_notify() {
            return this.local_push_notify;
        }

        public void setLocal_push_notify(int local_push_notify) {
            this.local_push_notify = local_push_notify;
        }
    }

    /**
     * Source lists read by downloadResource; the defaults are empty, so a config without this
     * section downloads nothing.
     */
    public class data_music_source {
        private ArrayList<String> thumbnail_cover = new ArrayList<>();
        private ArrayList<bg_themes> bg_themes = new ArrayList<>();

        public ArrayList<bg_themes> getBg_themes() {
            return bg_themes;
        }

        public ArrayList<String> getThumbnail_cover() {
            return thumbnail_cover;
        }

        public class bg_themes {
            /**
             * Defaults to an empty string rather than null when a theme entry has no big key.
             */
            private String big = "";

            public String getBig() {
                return big;
            }
        }
    }

    public class ig_games implements Serializable {
        String title = "";
        String description = "";
        String icon = "";
        String url_web = "";
        String url_fb_app = "";
        String banner = "";
        String thumbai = "";
        private String button_name;
        private String title_label = "";

        /**
         * Falls back to the banner when thumbai is null or empty.
         */
        public String getThumbai() {
            if (TextUtils.isEmpty(thumbai))
                return getBanner();
            return thumbai;
        }

        public String getBanner() {
            return banner;
        }

        public String getButton_name() {
            return button_name;
        }

        public String getDescription() {
            return description;
        }

        public String getIcon() {
            return icon;
        }

        public String getTitle() {
            return title;
        }

        public String getTitle_label() {
            return title_label;
        }

        public String getUrl_fb_app() {
            return url_fb_app;
        }

        public String getUrl_web() {
            return url_web;
        }
    }

    /**
     * Per-network ad identifiers, with defaults used for any key the JSON omits.
     */
    public class key {
        private facebook facebook = new facebook();
        private admob admob = new admob();
        private huawei huawei = new huawei();

        public admob getAdmob() {
            return admob;
        }

        public facebook getFacebook() {
            return facebook;
        }

        public huawei getHuawei() {
            return huawei;
        }

        public class huawei {
            private String banner = "testw6vs28auh3";
            /**
             * The JSON key "native" is a Java keyword, so it is mapped onto nativeKey.
             */
            @SerializedName("native")
            private String nativeKey = "testy63txaom86";
            private String popup = "testb4znbuh3n2";

            public String getBanner() {
                return banner;
            }

            public String getNativeKey() {
                return nativeKey;
            }

            public String getPopup() {
                return popup;
            }
        }

        public class facebook {
            private String banner = "YOUR_FACEBOOK_BANNER_PLACEMENT_ID";
            private String banner_native = "YOUR_FACEBOOK_BANNER_PLACEMENT_ID";
            private String popup = "YOUR_FACEBOOK_POPUP_PLACEMENT_ID";
            /**
             * The JSON key "thumbai" fills thumbnail.
             */
            @SerializedName("thumbai")
            private String thumbnail = "YOUR_FACEBOOK_THUMBNAIL_PLACEMENT_ID";

            public String getBanner() {
                return banner;
            }

            public String getBanner_native() {
                return banner_native;
            }

            public String getPopup() {
                return popup;
            }

            public String getThumbnail() {
                return thumbnail;
            }
        }

        public class admob {
            private String appid = "YOUR_ADMOB_APP_ID";
            private String banner = "YOUR_ADMOB_BANNER_UNIT_ID";
            private String popup = "YOUR_ADMOB_POPUP_UNIT_ID";
            /**
             * The JSON key "native" fills nativeId, since native cannot be a field name.
             */
            @SerializedName("native")
            private String nativeId = "YOUR_ADMOB_NATIVE_UNIT_ID";

            public String getBanner() {
                // When Settings flags a test device, each getter here returns a fixed ID in place
                // of the configured one.
                if (Settings.getInstance().isTestDevice())
                    return "ca-app-pub-3940256099942544/6300978111";
                return banner;
            }

            public String getNativeId() {
                if (Settings.getInstance().isTestDevice())
                    return "ca-app-pub-3940256099942544/2247696110";
                return nativeId;
            }

            public String getPopup() {
                if (Settings.getInstance().isTestDevice())
                    return "ca-app-pub-3940256099942544/1033173712";
                return popup;
            }
        }
    }

    /**
     * Several fields take their values from JSON keys whose names differ from the field names,
     * given by the annotations.
     */
    public class thumbnail_config {
        @SerializedName("start_video_show_thumbai")
        private int start_show = 4;
        @SerializedName("offset_video_to_show_thumbai")
        private int offset_show = 6;
        @SerializedName("random_show_thumbai_hdv")
        private int random_show_local = 20;
        @SerializedName("random_show_popup_hdv")
        private int random_show_local_popup = 20;

        /**
         * No annotation, so the JSON key must match this field name.
         */
        private int offset_show_popup_home_music = 20;

        public int getOffset_show() {
            return offset_show;
        }

        public int getOffset_show_popup_home_music() {
            return offset_show_popup_home_music;
        }

        public int getRandom_show_local() {
            return random_show_local;
        }

        public int getRandom_show_local_popup() {
            return random_show_local_popup;
        }

        public int getStart_show() {
            return start_show;
        }

        public void setOffset_show(int offset_show) {
            this.offset_show = offset_show;
        }

        public void setRandom_show_local(int random_show_local) {
            this.random_show_local = random_show_local;
        }

        public void setRandom_show_local_popup(int random_show_local_popup) {
            this.random_show_local_popup = random_show_local_popup;
        }

        public void setStart_show(int start_show) {
            this.start_show = start_show;
        }
    }

}
