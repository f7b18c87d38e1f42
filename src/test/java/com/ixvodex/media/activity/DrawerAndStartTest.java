/*
 * Checks what the home screen's drawer and the app start do, with every test beginning from
 * cleared settings and a fresh launch. The openDrawer helper clicks the menu button and then steps
 * the drawer's slide through sixty frames of main-looper time. The tap helper first drains the
 * shadow application's queue of started activities, clicks, and then reads the one intent that
 * click started. The drawer rows, the tutorial tips, the more-apps rows, the daily quote alarm,
 * the battery request and the ad banner are each checked through views, preferences, alarms,
 * notifications or started intents.
 */
package com.ixvodex.media.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.alnolor.base.ads.Banner;
import com.alnolor.base.model.BaseConfig;
import com.alnolor.base.model.Settings;
import com.ixvodex.media.Host;
import com.ixvodex.media.R;
import com.ixvodex.media.receiver.BroadcastReceiverAlarm;
import com.ixvodex.media.view.SlideMenu;
import com.ixvodex.media.view.TutorialView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import app.media.ThemePreferences;
import app.settings.AppSettings;

/**
 * The drawer's rows and tips, the more-apps rows of the bundled config, and what the start sets
 * going: the daily quote alarm (and again after a reboot), the battery request and the banner.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawerAndStartTest {

    /**
     * Rebuilt before each test; the tests read its views and reach the shadow application and
     * system services through it.
     */
    private MainActivityNew activity;

    @Before
    public void start() {
        // Preferences outlive a test in this JVM: each test starts as a fresh install.
        AppSettings.getInstance2().clear();
        // Launching after the clear means the start sees no flags left by an earlier test, such as
        // tutorials already shown.
        activity = Host.launch();
    }

    /** Opens the drawer with the menu button, frame by frame as drawing moves it. */
    private SlideMenu openDrawer() {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        activity.findViewById(R.id.menu_button).performClick();
        // Sixty frames of 16 ms give the slide about 960 ms of looper time to finish.
        for (int frame = 0; frame < 60; frame++) {
            // computeScroll moves the drawer's settle animation one step; idling the looper alone
            // would not advance it.
            drawer.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        // Fails here if the slide has not finished, instead of failing later on a closed drawer.
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        return activity.findViewById(R.id.slide_menu);
    }

    /** The class names of the screens asked for so far, oldest first. */
    private static List<String> startedScreens() {
        List<String> names = new ArrayList<>();
        // getNextStartedActivity returns null once the queue is empty, which ends the loop and
        // leaves the queue drained.
        for (Intent intent; (intent = shadowOf(Host.app()).getNextStartedActivity()) != null; ) {
            // Intents with no component, such as a chooser, are recorded by their action.
            names.add(intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction());
        }
        return names;
    }

    /** The intent a tap on the view starts. */
    private static Intent tap(View view) {
        // Draining first discards intents queued earlier, such as the battery request from the
        // launch, so the intent read after the click is the one this tap started.
        startedScreens();
        view.performClick();
        Host.idle();
        // Null if the click started nothing.
        return shadowOf(Host.app()).getNextStartedActivity();
    }

    /** The first view under root, depth first, that is wanted. */
    private static View find(View root, Predicate<View> wanted) {
        // The root itself is tested first, so a matching root is returned before any of its
        // children.
        if (wanted.test(root)) return root;
        // This search has no visibility check, so hidden views can match too.
        if (!(root instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), wanted);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void drawerRowsOpenWhatTheyName() {
        SlideMenu menu = openDrawer();
        // Each row's intent names its screen by class, so the component's class name identifies
        // the target.
        assertEquals(ThemeSettingsActivity.class.getName(), tap(menu.findViewById(R.id.slideMenuItemThemes)).getComponent().getClassName());
        assertEquals(HelpWidget.class.getName(), tap(menu.findViewById(R.id.slideMenuItemHelp)).getComponent().getClassName());

        Intent share = tap(menu.findViewById(R.id.slideMenuItemShare));
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The chooser carries the real send intent as its EXTRA_INTENT.
        Intent sent = share.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text must contain "id=" followed by this app's package name.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("id=" + activity.getPackageName()));

        // The sleep timer opens a dialog, not an activity, so the latest dialog is checked instead
        // of the started-activity queue.
        menu.findViewById(R.id.slideMenuItemSleepTimer).performClick();
        Host.idle();
        Dialog timer = ShadowDialog.getLatestDialog();
        assertTrue(timer.isShowing());
        // The ivFade view marks the dialog as the timer layout.
        assertNotNull(timer.findViewById(R.id.ivFade));
    }

    @Test
    public void openingTheDrawerShowsTheThemeTipThenTheAlarmTip() {
        TutorialView tip = activity.getTutorialView();
        // The home screen's own first-start tips, tapped away one by one.
        for (int i = 0; i < 5 && tip.getParent() != null; i++) tip.performClick();
        // The tip must be gone before the drawer opens, so any tip seen afterwards comes from the
        // drawer.
        assertNull(tip.getParent());

        SlideMenu menu = openDrawer();
        // The two icons the tips circle show an image.
        assertNotNull(((ImageView) menu.findViewById(R.id.menuIconThemeMode)).getDrawable());
        assertNotNull(((ImageView) menu.findViewById(R.id.menuIconU)).getDrawable());
        // Opening the drawer attaches the tip again and marks the theme tip as shown, while the
        // alarm tip is still due.
        assertNotNull(tip.getParent());
        assertFalse(ThemePreferences.getInstance().shouldShowTutorial("slide_menu_theme"));
        assertTrue(ThemePreferences.getInstance().shouldShowTutorial("slide_menu_alarm"));
        tip.performClick();
        // One click moves the tip on to the alarm tip: it stays attached and the alarm tutorial is
        // now marked as shown.
        assertNotNull(tip.getParent());
        assertFalse(ThemePreferences.getInstance().shouldShowTutorial("slide_menu_alarm"));
        tip.performClick();
        // A second click removes the tip.
        assertNull(tip.getParent());
    }

    @Test
    public void moreAppsRowsComeFromTheBundledConfigAndOpenTheirStorePage() {
        SlideMenu menu = openDrawer();
        // Offline the remote config fails and nothing is saved, so the bundled one stands.
        assertFalse(new File(activity.getFilesDir(), "txt/base.txt").exists());
        String texts = Host.visibleTexts(menu);
        // The newlines require the two app rows to come directly under the "More apps" header, in
        // this order.
        assertTrue(texts, texts.contains("More apps\nExample Radio\nExample Notes\n"));

        View title = find(menu, view -> view instanceof TextView && "Example Radio".contentEquals(((TextView) view).getText()));
        // The title text itself is not the clickable part; its parent row starts the intent.
        Intent store = tap((View) title.getParent());
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The row opens the store details page for the package named in the bundled config.
        assertEquals("market://details?id=com.example.radio", store.getDataString());
    }

    @Test
    public void dailyQuoteAlarmIsSetAtStartAndAfterRebootAndNotifies() {
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // peekNextScheduledAlarm returns the next alarm without removing it, so it can be
        // cancelled and fired later.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        // The alarm's pending intent targets the alarm receiver by class.
        assertEquals(BroadcastReceiverAlarm.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // A reboot drops alarms; the boot broadcast sets it again.
        alarms.cancel(alarm.operation);
        // The broadcast must schedule the alarm again, because it was cancelled just above.
        activity.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Host.idle();
        alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertNotNull(alarm);

        shadowOf(alarms).fireAlarm(alarm);
        Host.idle();
        // The notification is read by the id the receiver posts it under.
        Notification quote = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2314);
        assertTrue(quote.extras.getCharSequence(Notification.EXTRA_TEXT).length() > 0);
        // Tapping the notification opens the main screen.
        assertEquals(MainActivityNew.class.getName(), shadowOf(quote.contentIntent).getSavedIntent().getComponent().getClassName());

        // With local_push_notify off in the config, nothing is set.
        alarms.cancel(alarm.operation);
        // BaseConfig is a singleton shared by every test in this JVM.
        BaseConfig.getInstance().getConfig_apps().setLocal_push_notify(0);
        try {
            activity.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
            Host.idle();
            assertNull(shadowOf(alarms).peekNextScheduledAlarm());
        } finally {
            // Put back to 1 even when an assertion fails, so later tests see the flag on again.
            BaseConfig.getInstance().getConfig_apps().setLocal_push_notify(1);
        }
    }

    @Test
    public void startAsksForTheBatteryExemptionAndTheBannerShowsNoAd() {
        // This also drains the queue, so the check after the second start below only sees intents
        // from that start.
        assertTrue(startedScreens().contains(RequestBatteryPermission.class.getName()));
        // The start time is recorded at launch, so it lies within the last minute.
        assertTrue(System.currentTimeMillis() - Settings.getInstance().getTimeStartApp() < 60_000);
        // No fill: the banner takes itself down and shows nothing.
        View banner = find(activity.findViewById(R.id.main_content), view -> view instanceof Banner);
        // The banner is found depth first anywhere under main_content.
        assertNotNull(banner);
        // Zero children means no ad view was added.
        assertEquals(0, ((Banner) banner).getChildCount());

        // Once exempt, a start asks nothing.
        shadowOf(activity.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(activity.getPackageName(), true);
        // A second main activity is built and taken through setup after the exemption is set.
        Robolectric.buildActivity(MainActivityNew.class).setup();
        assertFalse(startedScreens().contains(RequestBatteryPermission.class.getName()));
    }

}
