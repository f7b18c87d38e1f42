/*
 * Checks that the theme choices reach the home screen and that the help pages work, with each test
 * starting from cleared preferences and a fresh launch. Screens open through open, which taps a
 * view, takes the intent that tap started and builds that activity, so a test follows the same
 * route a user does. Once a theme is applied, the test builds a new main activity to stand for the
 * home screen after the restart. It then compares that screen's window background by drawing it
 * into a small bitmap, and native graphics mode makes that drawing give real pixels.
 */
package com.ixvodex.media.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ixvodex.media.Host;
import com.ixvodex.media.R;
import com.ixvodex.media.app.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import app.settings.AppSettings;

/**
 * The theme screens reached from the drawer's Themes row (a colour theme, a gallery picture, the
 * automatic change) as the home screen shows them, and the help pages of its Help row.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThemesAndHelpTest {

    private MainActivityNew home;

    @Before
    public void start() {
        // Preferences outlive a test in this JVM: each test starts as a fresh install.
        AppSettings.getInstance2().clear();
        home = Host.launch();
    }

    /** Taps the view and starts the screen it asks for, as the system would. */
    private static <T extends Activity> T open(View view, Class<T> screen) {
        while (shadowOf(Host.app()).getNextStartedActivity() != null) ;
        // The empty loop just before this drains earlier starts, so the intent read after the
        // click is the one this tap caused.
        view.performClick();
        Intent intent = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The extra idle lets the new screen finish its posted work before the test touches it.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        Host.idle();
        return activity;
    }

    private ThemeSettingsActivity themes() {
        return open(home.findViewById(R.id.slideMenuItemThemes), ThemeSettingsActivity.class);
    }

    /** The main screen the restart starts again. */
    private static MainActivityNew restarted() {
        // Built without an intent, as the launcher would start it.
        return Robolectric.buildActivity(MainActivityNew.class).setup().get();
    }

    private static Drawable background(Activity activity) {
        return activity.getWindow().getDecorView().getBackground();
    }

    private static int colourOf(Drawable drawable) {
        Bitmap pixels = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // A fresh drawable from the constant state takes its own bounds without resizing the
        // window's background.
        drawable = drawable.getConstantState().newDrawable();
        drawable.setBounds(0, 0, 8, 8);
        drawable.draw(new Canvas(pixels));
        // Samples the centre pixel (4,4) of the 8 by 8 render.
        return pixels.getPixel(4, 4);
    }

    @Test
    public void colourThemeShowsOnTheHomeScreenAfterTheRestart() {
        ThemeColorActivity colours = open(themes().findViewById(R.id.rl_colors), ThemeColorActivity.class);
        // On the colour pager's first page, the third child of the second child is the swatch
        // whose colour must match gradient_5.
        ViewGroup firstPage = (ViewGroup) ((ViewPager) colours.findViewById(R.id.view_pager)).getChildAt(0);
        ((ViewGroup) firstPage.getChildAt(1)).getChildAt(2).performClick();
        colours.findViewById(R.id.tv_menu_lock).performClick();
        colours.findViewById(R.id.btn_startart_apg).performClick();

        // Equal centre colours show that the restarted home screen draws gradient_5.
        assertEquals(colourOf(home.getDrawable(R.drawable.gradient_5)), colourOf(background(restarted())));
    }

    @Test
    public void galleryPictureShowsOnTheHomeScreenOfAFreshInstall() throws Exception {
        File saved = new File(home.getFilesDir(), "img");
        // A fresh install has no saved-picture folder yet.
        assertFalse(saved.exists());
        ThemeImageActivity images = open(themes().findViewById(R.id.rl_images), ThemeImageActivity.class);
        RecyclerView list = images.findViewById(R.id.rc_theme);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Row 0 asks for a picker, and its intent is kept so it can be answered below.
        Intent pick = shadowOf(Host.app()).getNextStartedActivity();

        // The gallery hands back a plain magenta picture.
        File picture = new File(home.getCacheDir(), "picked.png");
        Bitmap magenta = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        magenta.eraseColor(Color.MAGENTA);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            magenta.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The result carries a file URI of the 64 by 64 magenta PNG, as a gallery would hand back.
        shadowOf(images).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // Saving runs asynchronously; one file in the img folder means the picture was stored.
        Host.await(() -> saved.list() != null && saved.list().length == 1);
        images.findViewById(R.id.btn_more).performClick();
        images.findViewById(R.id.btn_restart).performClick();

        MainActivityNew restarted = restarted();
        // The restarted screen loads the picture asynchronously, so the wait ends once the
        // background is a bitmap.
        Host.await(() -> background(restarted) instanceof BitmapDrawable);
        int shown = colourOf(background(restarted));
        // Magenta is 255, 0, 255; the summed distance of the centre pixel from it must stay under
        // 24, which allows a small shift from scaling.
        assertTrue(Integer.toHexString(shown), Math.abs(Color.red(shown) - 255) + Color.green(shown) + Math.abs(Color.blue(shown) - 255) < 24);
    }

    @Test
    public void reopenedImageScreenMarksTheSavedBundledPicture() {
        ThemeSettingsActivity themes = themes();
        ThemeImageActivity images = open(themes.findViewById(R.id.rl_images), ThemeImageActivity.class);
        ((RecyclerView) images.findViewById(R.id.rc_theme)).findViewHolderForAdapterPosition(2).itemView.performClick();
        // Row 2 was chosen above and is saved by these two buttons; the same themes screen then
        // reopens the image list.
        images.findViewById(R.id.btn_more).performClick();
        images.findViewById(R.id.btn_restart).performClick();

        images = open(themes.findViewById(R.id.rl_images), ThemeImageActivity.class);
        RecyclerView list = images.findViewById(R.id.rc_theme);
        // Only the saved row shows a check drawable: row 2 has one and row 1 has none.
        assertNotNull(checkMark(list, 2).getDrawable());
        assertNull(checkMark(list, 1).getDrawable());
    }

    private static ImageView checkMark(RecyclerView list, int row) {
        return list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.iv_selected);
    }

    @Test
    public void automaticThemeChangeRepaintsTheOpenHomeScreenWhenItsTimeComes() {
        themes().findViewById(R.id.check_random).performClick();
        Dialog timer = ShadowDialog.getLatestDialog();
        ((NumberPicker) timer.findViewById(R.id.numberPicker2)).setValue(1);
        // With the picker set to 1, the waits below show that the change fires at 60 seconds.
        timer.findViewById(R.id.tvOk).performClick();

        Drawable before = background(home);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        // At 59 seconds the same drawable object is still shown; one second later it is replaced
        // by the app's current theme background.
        assertSame(before, background(home));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotSame(before, background(home));
        assertEquals(colourOf(home.getDrawable(((App) home.getApplication()).getThemeBackgroundResource())), colourOf(background(home)));
    }

    @Test
    public void helpPagesTurnWithTheirTitlesAndTheOverlayCloses() {
        HelpWidget help = open(home.findViewById(R.id.slideMenuItemHelp), HelpWidget.class);
        ViewPager pages = help.findViewById(R.id.helpPager);
        TextView title = help.findViewById(R.id.helpTitle);
        assertEquals(4, pages.getAdapter().getCount());
        // Four Next taps from page 0 end on page 3, so Next stops at the last of the four pages.
        for (int i = 0; i < 4; i++) help.findViewById(R.id.helpNext).performClick();
        assertEquals(3, pages.getCurrentItem());
        assertEquals("Open the quick actions menu of Media Player", title.getText().toString());
        help.findViewById(R.id.helpPrev).performClick();
        assertEquals(2, pages.getCurrentItem());

        help.findViewById(R.id.helpFaq).performClick();
        View overlay = help.findViewById(R.id.helpOverlay);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // Back first closes the FAQ overlay and leaves the help screen open.
        help.onBackPressed();
        assertEquals(View.GONE, overlay.getVisibility());
        assertFalse(help.isFinishing());
    }
}
