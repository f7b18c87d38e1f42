package com.ixvodex.media.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alnolor.base.model.BaseConfig;
import com.alnolor.base.model.Settings;
import com.applovin.sdk.AppLovinSdk;
import com.ixvodex.media.Host;
import com.ixvodex.media.R;
import com.ixvodex.media.activity.ListMusicActivityNew;
import com.ixvodex.media.activity.MainActivityNew;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import ads.AdManager;
import app.settings.AppSettings;

/**
 * The drawer's premium row against the billing stand-in (every purchase ends unpaid), and the
 * start with the AppLovin MAX SDK, which has no ad to show here.
 */
@RunWith(RobolectricTestRunner.class)
public class PremiumAndAdsTest {

    @Test
    public void premiumRowEndsUnpaidAndThePremiumCheckStaysClosed() {
        MainActivityNew main = Host.launch();
        main.findViewById(R.id.layout_premium).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(InAppBillingActivity.class.getName(), started.getComponent().getClassName());

        InAppBillingActivity billing = Robolectric.buildActivity(InAppBillingActivity.class, started).setup().get();
        billing.findViewById(R.id.purchasePremium).performClick();
        Host.idle();
        assertEquals("Purchase Error", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(Settings.getInstance().isPurChase("upgrade_premium"));
        assertFalse(AppSettings.getInstance2().isPurChase("upgrade_premium"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_premium).getVisibility());
    }

    @Test
    public void withNoAdFillAnAlbumStillOpens() {
        // The remote config picks AppLovin MAX (not the one-in-five ironSource draw) and no house popup.
        Host.device();
        Settings.getInstance().status = 0;
        BaseConfig.getInstance().getConfig_ads().setAds_network("max");
        BaseConfig.getInstance().getThumnail_config().setRandom_show_local_popup(0);
        MainActivityNew main = Host.launch();
        assertEquals("max", AppLovinSdk.getInstance(main).getMediationProvider());
        // Past the "since start" gate: the app started longer ago than time_start_show_popup.
        Settings.getInstance().setTimeStartApp(0);

        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(2, false);
        Host.idle();
        TextView album = main.findViewById(R.id.txt_album_name);
        View row = album;
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        row.performClick();

        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(ListMusicActivityNew.class.getName(), started.getComponent().getClassName());
        assertEquals(album.getText().toString(), started.getStringExtra("name"));
        // The interstitial was asked for (past its time gates) and none was shown.
        assertSame(started, AdManager.getInstance().getPopupData());
        assertEquals(0, Settings.getInstance().getTimeShowPopup());
    }
}
