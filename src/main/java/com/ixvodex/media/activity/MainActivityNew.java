/*
 * Hosts the home fragment inside a drawer and turns slide-menu clicks into page switches or other
 * screens. onCreate makes this activity the menu's listener, commits the home fragment, then asks
 * for storage access and loads the library. A finished load posts an ImageRequest on EventBus and
 * then notifies every registered ChangeListener on the UI thread. A storage permission answer
 * triggers a second load. Back presses close the drawer first, then give the home fragment a
 * chance to consume them, and only then fall through to the default handling.
 */
package com.ixvodex.media.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.ixvodex.media.R;
import com.ixvodex.media.purchase.InAppBillingActivity;
import com.ixvodex.media.receiver.BroadcastReceiverAlarm;
import com.ixvodex.media.service.MediaPlaybackService;
import com.ixvodex.media.setting.DataHolderNew;
import com.ixvodex.media.view.SlideMenu;
import com.ixvodex.media.view.TutorialView;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ads.AdManager;
import app.data.Playlist;
import app.home.HomeFragment;
import app.media.ImageRequest;
import app.media.util.PlaybackControl;
import app.playback.ui.SlideMenuListener;
import app.settings.RateAppDialogs;
import app.settings.SleepTimerDialogs;
import app.theme.ThemeActivity;
import com.alnolor.base.model.BaseConfig;
import com.alnolor.base.model.Settings;
import listener.ChangeListener;

/**
 * The main screen: the home pages in a drawer layout with the slide menu. At start it asks for
 * storage access, loads the playlists and the music library, starts the player service, asks for
 * a newer remote config, sets the daily quote alarm, asks to be exempt from battery optimizations
 * when it is not, starts the ads, and offers the rating dialog when it is due.
 */
public class MainActivityNew extends ThemeActivity implements SlideMenuListener {

    private static final int REQUEST_PERMISSIONS = 2401;

    /**
     * Other code registers here to hear that the library was reloaded; a copy-on-write list lets a
     * listener add or remove itself inside onChange without breaking the notifying loop.
     */
    public final List<ChangeListener> listeners = new CopyOnWriteArrayList<>();
    private DrawerLayout drawerLayout;
    private HomeFragment homeFragment;
    private TutorialView tutorialView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        drawerLayout = findViewById(R.id.drawer_layout);
        SlideMenu slideMenu = findViewById(R.id.slide_menu);
        slideMenu.setSlideMenuListener(this);
        slideMenu.populateMenuLists();
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                slideMenu.showThemeOrAlarmPrompt();
            }
        });
        Playlist.loadAll(app.database.playlistDao(), this);
        homeFragment = new HomeFragment();
        // commitNow attaches the fragment before onCreate returns, so onPostCreate's
        // showPendingTip and onBackPressed find it in place.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_content, homeFragment).commitNow();
        requestStorage();
        // This load runs whether or not access was granted; if a request was shown,
        // onRequestPermissionsResult loads once more after the answer.
        loadLibrary();
        startService(new Intent(this, MediaPlaybackService.class));
        BaseConfig.getInstance().loadNewConfig(null, true);
        Settings.getInstance().startApp();
        BroadcastReceiverAlarm.schedule(this);
        // isIgnoringBatteryOptimizations exists only from API 23, hence the version guard before
        // the call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !((PowerManager) getSystemService(POWER_SERVICE)).isIgnoringBatteryOptimizations(getPackageName())) {
            startActivity(new Intent(this, RequestBatteryPermission.class));
        }
        AdManager.getInstance().initAds(this);
        RateAppDialogs.showRatingIfDue(this);
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        homeFragment.showPendingTip();
    }

    private String[] storagePermissions() {
        // From API 33 the separate audio and video media permissions stand in for the external
        // storage pair.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return new String[]{Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO};
        }
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    private void requestStorage() {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : storagePermissions()) {
            // Only permissions not yet granted are requested; when none are missing no dialog
            // appears and no result callback arrives.
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) missing.add(permission);
        }
        if (!missing.isEmpty()) ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), REQUEST_PERMISSIONS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults is not inspected, so the reload happens on a denial as well as a grant.
        if (requestCode == REQUEST_PERMISSIONS) loadLibrary();
    }

    /** Reads the library; then every page reloads and the listeners are told. */
    private void loadLibrary() {
        // The completion callback is moved onto the UI thread before the event is posted and the
        // listeners run, so listeners can touch views.
        DataHolderNew.load(this, app.database, () -> runOnUiThread(() -> {
            EventBus.getDefault().post(new ImageRequest("action_gen_new_data"));
            for (ChangeListener listener : listeners) listener.onChange();
        }));
    }

    @Override
    public TutorialView getTutorialView() {
        // Created on first use and reused after that.
        if (tutorialView == null) tutorialView = new TutorialView(this);
        return tutorialView;
    }

    public void toggleDrawer() {
        if (drawerLayout.isDrawerOpen(Gravity.START)) drawerLayout.closeDrawer(Gravity.START);
        else drawerLayout.openDrawer(Gravity.START);
    }

    /**
     * Starts the intent after an ad when one is due, and returns true; false when the caller is
     * to start it.
     */
    public boolean tryStartActivity(Intent intent) {
        // Passes false to startWithAd and returns its answer unchanged.
        return startWithAd(intent, false);
    }

    /** A new artwork was saved: every home page reloads and redraws it. */
    @Override
    public void onDataRefresh() {
        super.onDataRefresh();
        EventBus.getDefault().post(new ImageRequest("action_gen_new_data"));
    }

    @Override
    public void onObjectReceived(Object message) {
        super.onObjectReceived(message);
        // Intents addressed to PickFromInternetArtwork are left for other handling; any other
        // Intent message is started here.
        if (message instanceof Intent && !((Intent) message).getComponent().getClassName().equals(PickFromInternetArtwork.class.getName())) {
            startActivity((Intent) message);
        }
    }

    public void setKeepScreenOn(boolean keepScreenOn) {
        // The flag acts on this window only, so it has effect only while this screen is showing.
        if (keepScreenOn) getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onBackPressed() {
        // With the drawer open, Back only closes it, even if the home fragment would have handled
        // the press.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else if (!homeFragment.handleBackPressed()) {
            super.onBackPressed();
        }
    }

    /**
     * The drawer is closed in every case, but the page switch only happens when the pager is
     * found; a null lookup leaves the current page unchanged.
     */
    private void showPage(int page) {
        drawerLayout.closeDrawer(Gravity.START);
        // The pager is looked up on each call rather than kept in a field.
        ViewPager pager = findViewById(R.id.view_pager);
        if (pager != null) pager.setCurrentItem(page, true);
    }

    @Override
    public void onSongClick() {
        // Pager indices follow the menu: 0 songs, 1 playlists, 2 albums, 3 artists, 4 folders, 5
        // genres.
        showPage(0);
    }

    @Override
    public void onPlaylistClick() {
        showPage(1);
    }

    @Override
    public void onAlbumClick() {
        showPage(2);
    }

    @Override
    public void onArtistClick() {
        showPage(3);
    }

    @Override
    public void onFolderClick() {
        showPage(4);
    }

    @Override
    public void onGenreClick() {
        showPage(5);
    }

    @Override
    public void onEqualizerClick() {
        // Entries that leave the pages close the drawer first, so it is already shut when the user
        // returns to this screen.
        drawerLayout.closeDrawer(Gravity.START);
        PlaybackControl.openEqualizer(this);
    }

    @Override
    public void onSleepTimerClick() {
        drawerLayout.closeDrawer(Gravity.START);
        SleepTimerDialogs.showSleepTimer(this);
    }

    @Override
    public void onPremiumClick() {
        drawerLayout.closeDrawer(Gravity.START);
        startActivity(new Intent(this, InAppBillingActivity.class));
    }
}
