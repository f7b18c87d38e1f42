/*
 * Builds a drawer view that inflates the slide_menu layout, tints its icons and wires each row to
 * a SlideMenuListener callback, a direct activity launch, or a share, rate, mail or browser
 * action. Two switches mirror flags in the playback Setting. A main-thread Handler retries every
 * second until the host activity, the settings and MediaPlaybackService.instance all exist, then
 * loads the switch states, and the switch listeners write back only once all three are present.
 * The background image and overlay come from AppSettings and are rebuilt when an EventBus
 * ImageRequest with key action_change_theme arrives. EventBus registration and the retry task
 * follow attach and detach.
 */
package com.ixvodex.media.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.alnolor.base.model.BaseConfig;
import com.alnolor.base.view.TextViewExt;
import com.ixvodex.media.R;
import com.ixvodex.media.activity.HelpWidget;
import com.ixvodex.media.activity.ListVideoActivity;
import com.ixvodex.media.activity.MainActivityNew;
import com.ixvodex.media.activity.ThemeSettingsActivity;
import com.ixvodex.media.app.App;
import com.ixvodex.media.service.MediaPlaybackService;

import app.media.BlurTransformation;
import app.media.ImageRequest;
import app.media.ImageUtils;
import app.media.ThemePreferences;
import app.data.Setting;
import app.playback.ui.Callback;
import app.playback.ui.MenuItemView;
import app.playback.ui.SlideMenuListener;
import app.settings.AppSettings;
import app.settings.RateAppDialogs;
import util.DateUtils;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SlideMenu extends RelativeLayout {

    private LinearLayout menuContainer;

    private LinearLayout gamesSection;
    private View moreAppsDivider;
    private LinearLayout moreAppsHeader;
    private LinearLayout settingsSection;
    private ImageView headerImage;
    private TextViewExt footerLabel1, footerLabel2;

    private Switch alarmSwitch;
    private Switch themeSwitch;
    private App app;

    /**
     * Field initializers run after super() and before initViews(), so mainHandler and
     * syncSwitchesTask already exist when initViews() posts the first sync, even though they are
     * declared further down.
     */
    public SlideMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Any lookup failure, such as a missing package, is caught and turns into an empty string, so
     * the version label then reads just the prefix and ": ".
     */
    public static String getVersionName(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (Exception e) {
            return "";
        }
    }


    private LinearLayout premiumSection;
    private ImageView menuIconR, menuIconS, menuIconT, menuIconU, menuIconV, menuIconX, menuIconY, menuIconZ, menuIconA, menuIconB, menuIconC, menuIconD, menuIconE, menuIconF, menuIconG, menuIconH;
    private ImageView themeIcon;

    private TextViewExt menuLabelI, menuLabelJ, menuLabelK, menuLabelL, menuLabelM, menuLabelN, menuLabelO, menuLabelP, menuLabelQ, menuLabelR, menuLabelS, menuLabelT, menuLabelU, menuLabelW;
    private TextViewExt versionLabel;


    private ImageView backgroundImage;
    private View backgroundOverlay;

    /**
     * Must run once per instance: it adds the inflated layout as a child, so a second call would
     * add a second copy. Lookups through this.findViewById work because rootView is already
     * attached as a child when they run.
     */
    private void initViews() {
        app = (App) getContext().getApplicationContext();
        View rootView = inflate(getContext(), R.layout.slide_menu, null);
        addView(rootView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        menuContainer = (LinearLayout) rootView.findViewById(R.id.menuContainer);

        gamesSection = (LinearLayout) rootView.findViewById(R.id.layout_game);
        moreAppsHeader = (LinearLayout) rootView.findViewById(R.id.more_header);
        settingsSection = (LinearLayout) rootView.findViewById(R.id.layout_setting);
        headerImage = (ImageView) rootView.findViewById(R.id.headerImage);


        premiumSection = (LinearLayout) rootView.findViewById(R.id.layout_premium);
        // Called here because premiumSection was found on the line before; listener is still null,
        // so the click handler it installs checks listener at click time rather than capturing it
        // now.
        updatePremiumVisibility();

        menuIconR = (ImageView) findViewById(R.id.menuIconR);
        menuIconS = (ImageView) findViewById(R.id.menuIconS);
        menuIconT = (ImageView) findViewById(R.id.menuIconT);
        menuIconU = (ImageView) findViewById(R.id.menuIconU);
        menuIconV = (ImageView) findViewById(R.id.menuIconV);
        themeIcon = (ImageView) findViewById(R.id.menuIconThemeMode);

        menuIconX = (ImageView) findViewById(R.id.menuIconX);
        menuIconY = (ImageView) findViewById(R.id.menuIconY);
        menuIconZ = (ImageView) findViewById(R.id.menuIconZ);
        menuIconA = (ImageView) findViewById(R.id.menuIconA);
        menuIconB = (ImageView) findViewById(R.id.menuIconB);
        menuIconC = (ImageView) findViewById(R.id.menuIconC);
        menuIconD = (ImageView) findViewById(R.id.menuIconD);
        menuIconE = (ImageView) findViewById(R.id.menuIconE);
        menuIconF = (ImageView) findViewById(R.id.menuIconF);
        menuIconG = (ImageView) findViewById(R.id.menuIconG);
        moreAppsDivider = rootView.findViewById(R.id.more_divider);
        menuIconH = (ImageView) rootView.findViewById(R.id.menuIconH);


        menuLabelI = (TextViewExt) findViewById(R.id.menuLabelI);
        menuLabelJ = (TextViewExt) findViewById(R.id.menuLabelJ);
        menuLabelK = (TextViewExt) findViewById(R.id.menuLabelK);
        menuLabelL = (TextViewExt) findViewById(R.id.menuLabelL);
        menuLabelM = (TextViewExt) findViewById(R.id.menuLabelM);
        menuLabelN = (TextViewExt) findViewById(R.id.menuLabelN);
        menuLabelO = (TextViewExt) findViewById(R.id.menuLabelO);
        menuLabelP = (TextViewExt) findViewById(R.id.menuLabelP);
        menuLabelQ = (TextViewExt) findViewById(R.id.menuLabelQ);
        menuLabelR = (TextViewExt) findViewById(R.id.menuLabelR);
        menuLabelS = (TextViewExt) findViewById(R.id.menuLabelS);
        menuLabelT = (TextViewExt) findViewById(R.id.menuLabelT);
        menuLabelU = (TextViewExt) findViewById(R.id.menuLabelU);
        versionLabel = (TextViewExt) findViewById(R.id.versionLabel);
        menuLabelW = (TextViewExt) findViewById(R.id.menuLabelW);
        footerLabel1 = (TextViewExt) findViewById(R.id.slideMenuFooterLabel1);
        footerLabel2 = (TextViewExt) findViewById(R.id.slideMenuFooterLabel2);
        backgroundImage = (ImageView) findViewById(R.id.menuBackgroundImage);
        backgroundOverlay = findViewById(R.id.menuBackgroundOverlay);
        infoLabel1 = (TextViewExt) findViewById(R.id.slideMenuInfoLabel1);
        infoLabel2 = (TextViewExt) rootView.findViewById(R.id.slideMenuInfoLabel2);
        infoLabel3 = (TextViewExt) rootView.findViewById(R.id.slideMenuInfoLabel3);

        themeSwitch = (Switch) rootView.findViewById(R.id.menuSwitchThemeMode);
        alarmSwitch = (Switch) rootView.findViewById(R.id.menuSwitchAlarm);

        // SRC_IN keeps each icon's alpha shape and replaces its colour with
        // mNavigationIconDefaultColor, so every icon gets the same tint whatever its source
        // colour.
        menuIconR.setColorFilter(ContextCompat.getColor(this.getContext(), R.color.mNavigationIconDefaultColor), PorterDuff.Mode.SRC_IN);
        menuIconS.setColorFilter(ContextCompat.getColor(this.getContext(), R.color.mNavigationIconDefaultColor), PorterDuff.Mode.SRC_IN);
        menuIconT.setColorFilter(ContextCompat.getColor(this.getContext(), R.color.mNavigationIconDefaultColor), PorterDuff.Mode.SRC_IN);
        menuIconU.setColorFilter(ContextCompat.getColor(this.getContext(), R.color.mNavigationIconDefaultColor), PorterDuff.Mode.SRC_IN);
        menuIconV.setColorFilter(ContextCompat.getColor(this.getContext(), R.color.mNavigationIconDefaultColor), PorterDuff.Mode.SRC_IN);
        themeIcon.setColorFilter(ContextCompat.getColor(this.getContext(), R.color.mNavigationIconDefaultColor), PorterDuff.Mode.SRC_IN);
        menuIconX.setColorFilter(ContextCompat.getColor(this.getContext(), R.color.mNavigationIconDefaultColor), PorterDuff.Mode.SRC_IN);
        menuIconY.setColorFilter(ContextCompat.getColor(this.getContext(), R.color.mNavigationIconDefaultColor), PorterDuff.Mode.SRC_IN);
        menuIconZ.setColorFilter(ContextCompat.getColor(this.getContext(), R.color.mNavigationIconDefaultColor), PorterDuff.Mode.SRC_IN);
        menuIconA.setColorFilter(ContextCompat.getColor(this.getContext(), R.color.mNavigationIconDefaultColor), PorterDuff.Mode.SRC_IN);
        menuIconB.setColorFilter(ContextCompat.getColor(this.getContext(), R.color.mNavigationIconDefaultColor), PorterDuff.Mode.SRC_IN);
        menuIconC.setColorFilter(ContextCompat.getColor(this.getContext(), R.color.mNavigationIconDefaultColor), PorterDuff.Mode.SRC_IN);
        menuIconD.setColorFilter(ContextCompat.getColor(this.getContext(), R.color.mNavigationIconDefaultColor), PorterDuff.Mode.SRC_IN);
        menuIconE.setColorFilter(ContextCompat.getColor(this.getContext(), R.color.mNavigationIconDefaultColor), PorterDuff.Mode.SRC_IN);
        menuIconF.setColorFilter(ContextCompat.getColor(this.getContext(), R.color.mNavigationIconDefaultColor), PorterDuff.Mode.SRC_IN);
        menuIconG.setColorFilter(ContextCompat.getColor(this.getContext(), R.color.mNavigationIconDefaultColor), PorterDuff.Mode.SRC_IN);
        menuIconH.setColorFilter(ContextCompat.getColor(this.getContext(), R.color.mNavigationIconDefaultColor), PorterDuff.Mode.SRC_IN);

        // Until syncSwitchesTask has filled mainActivity and playbackPrefs and the service
        // instance exists, toggling only changes the switch and nothing is stored. When the task
        // later calls setChecked with a changed value, this fires and writes the same stored value
        // back.
        themeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mainActivity != null && playbackPrefs != null
                        && MediaPlaybackService.instance != null) {
                    playbackPrefs.setPauseWhenHeadsetPlugOut(isChecked);
                }
            }
        });
        // Stores the flag and then passes the stored value to mainActivity.setKeepScreenOn, so the
        // screen setting follows what was saved rather than the raw switch state.
        alarmSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mainActivity != null && playbackPrefs != null
                        && MediaPlaybackService.instance != null) {
                    playbackPrefs.setAlwaysScreenOn(isChecked);
                    mainActivity.setKeepScreenOn(playbackPrefs.alwaysScreenOn);
                }
            }
        });




        // The text is the localized version label, a colon and a space, then getVersionName's
        // result.
        versionLabel.setText(getContext().getString(R.string.version) + ": " + getVersionName(getContext()));

        rootView.findViewById(R.id.slideMenuItemShare).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes a recommendation message that ends in a store link built from this
                // package name, the app name as subject, and a chooser title.
                DateUtils.shareApp(getContext(), "Let me recommend you this application\n" +
                        "https://play.google.com/store/apps/details?id=" + getContext().getPackageName(), getContext().getString(R.string.app_name), "Choose one");
            }
        });

        rootView.findViewById(R.id.slideMenuItemRate).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The rate dialog needs an Activity; if this view was inflated with any other
                // context the click does nothing.
                if (getContext() instanceof Activity) {
                    RateAppDialogs.showRateDialog((Activity) getContext());
                }
            }
        });

        rootView.findViewById(R.id.slideMenuItemFeedback).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:")); // only email apps should handle this
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@app.example"});
                intent.putExtra(Intent.EXTRA_SUBJECT, "Support " + getContext().getString(R.string.app_name));
                // Without this check startActivity would throw when no app accepts the mailto
                // intent; with it the click is silently ignored.
                if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                    getContext().startActivity(intent);
                }
            }
        });

        rootView.findViewById(R.id.slideMenuItemPolicy).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a fixed policy page through DateUtils.openUrl.
                DateUtils.openUrl(getContext(), "http://sdk.publisher.example/android/apps/policy/apps.php?id=4");
            }
        });


        rootView.findViewById(R.id.slideMenuItemPlaylist).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every listener-backed row follows this pattern: the listener is read at click
                // time, so a click before setSlideMenuListener is ignored.
                if (listener != null) {
                    listener.onPlaylistClick();
                }
            }
        });

        rootView.findViewById(R.id.slideMenuItemAlbum).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAlbumClick();
                }
            }
        });

        rootView.findViewById(R.id.slideMenuItemFolder).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onFolderClick();
                }
            }
        });

        rootView.findViewById(R.id.slideMenuItemSongs).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSongClick();
                }
            }
        });

        rootView.findViewById(R.id.slideMenuItemGenre).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onGenreClick();
                }
            }
        });

        rootView.findViewById(R.id.slideMenuItemEqualizer).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onEqualizerClick();
                }
            }
        });

        rootView.findViewById(R.id.slideMenuItemArtist).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onArtistClick();
                }
            }
        });
        rootView.findViewById(R.id.slideMenuItemVideos).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Video, theme and help rows start their activities directly from the view's
                // context instead of going through the listener.
                getContext().startActivity(new Intent(getContext(), ListVideoActivity.class));
            }
        });
        rootView.findViewById(R.id.slideMenuItemThemes).setOnClickListener(v -> getContext().startActivity(new Intent(getContext(), ThemeSettingsActivity.class)));
        rootView.findViewById(R.id.slideMenuItemHelp).setOnClickListener(v -> getContext().startActivity(new Intent(getContext(), HelpWidget.class)));
        rootView.findViewById(R.id.slideMenuItemSleepTimer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSleepTimerClick();
                }
            }
        });
        // First switch sync after one second; onAttachedToWindow later removes this post and
        // schedules a fresh one, so only one is pending.
        mainHandler.postDelayed(syncSwitchesTask,1000);

        updateBackground();

        // The isRegistered guard matters because onAttachedToWindow registers again; EventBus
        // refuses a second registration of the same subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * COLOR style shows the colour theme's background and hides the overlay. Otherwise the custom
     * image is used if its path is set and the file exists, falling back to the normal path. If
     * neither file exists, the old image stays but the overlay still updates. Overlay alpha
     * example: a setting of 47 becomes 45, giving 0.45.
     */
    public void updateBackground() {
        if (AppSettings.getInstance2().getBackgroundStyle() == AppSettings.BackgroundStyle.COLOR) {
            backgroundImage.setImageResource(app.getThemeBackgroundResource());
            backgroundOverlay.setVisibility(GONE);
        } else {
            String path = AppSettings.getInstance2().getThemeImageCustomPath();
            // The custom path wins only when it is non-empty and points at an existing file; an
            // empty or stale custom path falls back to the normal path.
            if (TextUtils.isEmpty(path) || !new File(path).exists()) {
                path = AppSettings.getInstance2().getThemeImageNormalPath();
            }
            if (new File(path).exists()) {
                // A blur of 0 loads the file unchanged; any other value is passed to
                // BlurTransformation as a bitmap transform. Both branches hand the result to
                // ImageUtils.setDrawableSafely.
                if (AppSettings.getInstance2().getThemeImageBlur() == 0) {
                    Glide.with(getContext()).load(path).into(new CustomTarget<Drawable>() {
                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }

                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            ImageUtils.setDrawableSafely(resource, backgroundImage);
                        }
                    });
                } else {
                    Glide.with(getContext()).load(path)
                            .apply(RequestOptions.bitmapTransform(new BlurTransformation(AppSettings.getInstance2().getThemeImageBlur())))
                            .into(new CustomTarget<Drawable>() {
                                @Override
                                public void onLoadCleared(@Nullable Drawable placeholder) {

                                }

                                @Override
                                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                    ImageUtils.setDrawableSafely(resource, backgroundImage);
                                }
                            });
                }
            }
            // overlay percentage rounded down to a multiple of 5
            backgroundOverlay.setAlpha(AppSettings.getInstance2().getThemeImageOverlay() / 5 * 5 / 100f);
            backgroundOverlay.setVisibility(VISIBLE);
        }
    }

    /**
     * Each part runs in its own try block, so a failure while adding game rows still lets the
     * more-apps part run; rows added before an exception stay in place.
     */
    public void populateMenuLists() {
        try {
            // Game rows are appended to menuContainer on every call; the games section is shown
            // when the list has at least one entry and hidden when it is empty.
            if (BaseConfig.getInstance().getList_ig_games().size() > 0) {
                for (BaseConfig.ig_games item : BaseConfig.getInstance().getList_ig_games()) {
                    MenuItemView row = new MenuItemView(getContext());
                    row.setItem(item);
                    menuContainer.addView(row);
                }
                gamesSection.setVisibility(VISIBLE);
            } else {
                gamesSection.setVisibility(GONE);
            }
        } catch (Exception ignored) {
        }

        try {
            BaseConfig.getInstance().initMoreApps();
            // Removing the header and divider, then re-adding them, moves both to the end of
            // menuContainer so they sit directly above the app rows added next. removeView on a
            // view that is not a child does nothing, so this works on the first call too.
            menuContainer.removeView(moreAppsHeader);
            menuContainer.removeView(moreAppsDivider);
            // With no more apps the header and divider stay removed, so no empty section is shown.
            if (BaseConfig.getInstance().getMore_apps().size() > 0) {
                menuContainer.addView(moreAppsDivider);
                menuContainer.addView(moreAppsHeader);
                for (BaseConfig.more_apps item : BaseConfig.getInstance().getMore_apps()) {
                    MenuItemView row = new MenuItemView(getContext());
                    row.setItem(item);
                    menuContainer.addView(row);
                }
            }
        } catch (Exception ignored) {
        }

    }

    /**
     * Shows at most one tutorial per call. The theme tutorial comes first and its onFinish calls
     * this method again, which re-checks both keys, so the alarm tutorial follows it in the same
     * session. Both anchor views must already be laid out inside a MainActivityNew; any other host
     * context shows nothing.
     */
    public void showThemeOrAlarmPrompt() {
        if (getContext() instanceof MainActivityNew) {
            if (ThemePreferences.getInstance().shouldShowTutorial("slide_menu_theme")) {
                ((MainActivityNew) getContext()).getTutorialView()
                        .show(themeIcon, getContext().getString(R.string.tutorial_slide_menu_theme),
                                "slide_menu_theme", new Callback() {
                                    @Override
                                    public void onFinish() {
                                        showThemeOrAlarmPrompt();
                                    }
                                });
            } else if (ThemePreferences.getInstance().shouldShowTutorial("slide_menu_alarm")) {
                ((MainActivityNew) getContext()).getTutorialView()
                        .show(menuIconU, getContext().getString(R.string.tutorial_slide_menu_alarm),
                                "slide_menu_alarm", null);
            }
        }
    }

    public void updatePremiumVisibility() {
        // Returns early when called before initViews has found the section.
        if (premiumSection == null) {
            return;
        }
        // A completed upgrade_premium purchase hides the section. Otherwise only the click handler
        // is set and the visibility is left as it is.
        if (AppSettings.getInstance2().isPurChase("upgrade_premium")) {
            premiumSection.setVisibility(GONE);
            return;
        }
        premiumSection.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPremiumClick();
                }
            }
        });
    }

    /**
     * MAIN thread mode delivers the event on the UI thread, which updateBackground needs because
     * it changes views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ImageRequest event) {
        try {
            // Only action_change_theme is handled and other keys fall through. A null key makes
            // the String switch throw, which the catch below swallows.
            switch (event.getKey()) {
                case "action_change_theme":
                    updateBackground();
                    break;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Bound to the main looper, so the sync task always runs on the UI thread where the switches
     * may be changed.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private SlideMenuListener listener;
    private TextViewExt infoLabel1;
    private TextViewExt infoLabel2;
    private TextViewExt infoLabel3;

    /**
     * Both stay null until syncSwitchesTask succeeds; the switch listeners use their null state as
     * the sign that syncing has not finished.
     */
    private MainActivityNew mainActivity;
    private Setting playbackPrefs;
    // retries every second until the activity, settings and playback service are available
    private Runnable syncSwitchesTask = new Runnable() {
        @Override
        public void run() {
            // The cast assumes the view's context is a MainActivityNew; it is not inside the try
            // block below.
            mainActivity = (MainActivityNew) getContext();
            try {
                // A failure here leaves playbackPrefs null, which sends the task to the retry
                // branch instead of aborting it.
                playbackPrefs = Setting.getInstance(null);
            } catch (Exception ignored) {

            }
            // There is no retry limit. While the view is attached, the task repeats every second
            // for as long as any of the three stays null.
            if (mainActivity == null || playbackPrefs == null || MediaPlaybackService.instance == null) {
                mainHandler.postDelayed(this, 1000);
            } else {
                // setChecked fires the switch listeners when the value changes; by now all three
                // references are set, so the listeners write the same values back.
                themeSwitch.setChecked(playbackPrefs.pauseWhenHeadsetPlugOut);
                alarmSwitch.setChecked(playbackPrefs.alwaysScreenOn);
            }
        }
    };

    /**
     * Called again each time the view is reattached, so registration and the sync task restart
     * after a detach.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Removing any pending copy first keeps a single retry chain, since initViews already
        // posted one.
        mainHandler.removeCallbacks(syncSwitchesTask);
        mainHandler.postDelayed(syncSwitchesTask, 1000);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the retry chain so it does not keep running while detached, then unregisters so
        // theme events stop reaching a detached view.
        mainHandler.removeCallbacks(syncSwitchesTask);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDetachedFromWindow();
    }

    /**
     * Can be set or replaced at any time after construction; row clicks read the field when they
     * happen.
     */
    public void setSlideMenuListener(SlideMenuListener listener) {
        this.listener = listener;
    }
}
