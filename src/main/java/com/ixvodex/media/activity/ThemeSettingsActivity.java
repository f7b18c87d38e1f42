/*
 * Shows the theme settings: two rows that open the color and image theme screens, and three check
 * boxes for how the theme changes (not at all, daily, or on a timer). A check icon marks whichever
 * background style is stored. The boxes act as a single choice. Clicking "none" or "daily" stores
 * the mode and then calls app.setUpChangeThemeTimer, while the timed box goes through a picker
 * dialog. onResume redraws every mark from AppSettings, so changes made on the screens opened from
 * here appear on return.
 */
package com.ixvodex.media.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;

import com.ixvodex.media.R;
import com.ixvodex.media.app.App;

import util.DateUtils;

import app.theme.ThemeActivity;

import app.settings.SleepTimerDialogs;
import app.settings.TimerSelectListener;
import app.settings.AppSettings;

public class ThemeSettingsActivity extends ThemeActivity {

    private ImageView colorCheckIcon;
    private ImageView imageCheckIcon;
    private App app;
    private RelativeLayout colorThemeItem;
    private RelativeLayout imageThemeItem;
    private AppCompatCheckBox noneCheckBox;
    private AppCompatCheckBox dailyCheckBox;
    private AppCompatCheckBox randomCheckBox;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_theme_settings_2);

        app = (App) getApplication();

        findViewById(R.id.btn_settings_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        colorThemeItem = findViewById(R.id.rl_colors);
        imageThemeItem = findViewById(R.id.rl_images);
        colorCheckIcon = findViewById(R.id.img_color);
        imageCheckIcon = findViewById(R.id.img_image);
        noneCheckBox = findViewById(R.id.check_none);
        dailyCheckBox = findViewById(R.id.check_daily);
        randomCheckBox = findViewById(R.id.check_random);

        colorThemeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes showBack=true as an extra to the color screen.
                Intent intent = new Intent(context, ThemeColorActivity.class);
                intent.putExtra("showBack", true);
                startActivity(intent);
            }
        });

        imageThemeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, ThemeImageActivity.class));
            }
        });

        noneCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click has already toggled the box. Checking it clears the other two;
                // unchecking is undone, so one mode stays checked, as with radio buttons.
                if (noneCheckBox.isChecked()) {
                    dailyCheckBox.setChecked(false);
                    randomCheckBox.setChecked(false);
                } else {
                    noneCheckBox.setChecked(true);
                }
                AppSettings.getInstance2().setThemeMode(AppSettings.ThemeMode.NO);
                // Called only after the new mode is stored.
                app.setUpChangeThemeTimer();
            }
        });

        dailyCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dailyCheckBox.isChecked()) {
                    noneCheckBox.setChecked(false);
                    randomCheckBox.setChecked(false);
                } else {
                    dailyCheckBox.setChecked(true);
                }
                AppSettings.getInstance2().setThemeMode(AppSettings.ThemeMode.DAILY);
                // Saves today's date as yyyy-MM-dd together with the daily mode.
                AppSettings.getInstance2().setChangeThemeDailyDate(DateUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd"));
                app.setUpChangeThemeTimer();
            }
        });

        randomCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This box is checked only from onTimerSelected, so it stays unchecked unless the
                // dialog reports a choice; this handler itself stores no mode.
                randomCheckBox.setChecked(false);
                SleepTimerDialogs.showTimerPicker(context, new TimerSelectListener() {
                    @Override
                    public void onTimerSelected(AppSettings.ThemeMode mode) {
                        randomCheckBox.setChecked(true);
                        noneCheckBox.setChecked(false);
                        dailyCheckBox.setChecked(false);
                        // Replaces the label template's xxx and yyy markers with the chosen mode's
                        // hours and minutes; a mode of 2 hours 30 minutes fills in "2" and "30".
                        randomCheckBox.setText(getString(R.string.each_xx_hour_yy_minute)
                                .replace("xxx", mode.getHours() + "")
                                .replace("yyy", mode.getMinutes() + ""));
                    }
                });
            }
        });
    }

    /**
     * Every style other than COLOR marks the image row. Every mode other than NO and DAILY is
     * treated as a timed mode, and its hours and minutes label the third box. If anything throws,
     * the marks are left as they were.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            AppSettings.BackgroundStyle backgroundStyle = AppSettings.getInstance2().getBackgroundStyle();
            if (backgroundStyle == AppSettings.BackgroundStyle.COLOR) {
                colorCheckIcon.setVisibility(View.VISIBLE);
                imageCheckIcon.setVisibility(View.GONE);
            } else {
                colorCheckIcon.setVisibility(View.GONE);
                imageCheckIcon.setVisibility(View.VISIBLE);
            }
            AppSettings.ThemeMode themeMode = AppSettings.getInstance2().getThemeMode();
            if (themeMode == AppSettings.ThemeMode.NO) {
                noneCheckBox.setChecked(true);
                dailyCheckBox.setChecked(false);
                randomCheckBox.setChecked(false);
                randomCheckBox.setText(getString(R.string.no_changed));
            } else if (themeMode == AppSettings.ThemeMode.DAILY) {
                noneCheckBox.setChecked(false);
                dailyCheckBox.setChecked(true);
                randomCheckBox.setChecked(false);
                randomCheckBox.setText(getString(R.string.no_changed));
            } else {
                noneCheckBox.setChecked(false);
                dailyCheckBox.setChecked(false);
                randomCheckBox.setChecked(true);
                randomCheckBox.setText(getString(R.string.each_xx_hour_yy_minute)
                        .replace("xxx", themeMode.getHours() + "")
                        .replace("yyy", themeMode.getMinutes() + ""));
            }
        } catch (Exception ignored) {
        }
    }
}
