/*
 * Lets the user browse colour themes in a pager, preview the chosen theme's gradient and save it
 * to AppSettings. The pager adapter reports a picked theme through ThemeSelectListener, which
 * updates selectedThemeIndex and the preview. Nothing is stored until a save action runs. With the
 * "showBack" extra, saving goes through a popup that stores the theme and restarts the app through
 * AlarmManager. Without it, the Done button stores the theme, returns RESULT_OK and finishes.
 */
package com.ixvodex.media.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.ixvodex.media.R;
import com.ixvodex.media.view.VPFixed;
import com.rd.PageIndicatorView;

import app.ui.adapter.ThemePagerAdapter;
import app.ui.adapter.ThemeSelectListener;

import app.settings.AppSettings;

public class ThemeColorActivity extends AppCompatActivity {

    // Views
    private ImageView backButton, previewImage;
    private TextView menuButton, doneButton;
    private ProgressBar progressBar;
    private RelativeLayout popupOverlay, bottomBar;
    private CardView restartCard, closeCard;
    private VPFixed viewPager;
    private ThemePagerAdapter colorAdapter;
    private PageIndicatorView pageIndicator;
    private View colorPreview;

    // State
    private int selectedThemeIndex;
    /**
     * Chooses between the restart-popup flow (true) and the Done flow (false).
     */
    private boolean showBack = false;

    // ================= Lifecycle =================

    @Override
    public void onBackPressed() {
        // Backing out runs the same policy check as Done but does not save the previewed theme.
        AppSettings.getInstance2().checkFirstShowPolicy();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Color status bar
        getWindow().setStatusBarColor(Color.parseColor("#27314f"));
        setContentView(R.layout.activity_theme_color);

        // Map view
        colorPreview = findViewById(R.id.cl_frame_bg);
        bottomBar = findViewById(R.id.constraint_done);
        pageIndicator = findViewById(R.id.pageIndicatorView);
        viewPager = findViewById(R.id.view_pager);
        popupOverlay = findViewById(R.id.rl_restart_app_popup);

        // Tapping the dimmed overlay dismisses the popup without saving.
        popupOverlay.setOnClickListener(v -> popupOverlay.setVisibility(View.GONE));

        restartCard = findViewById(R.id.btn_startart_apg);
        restartCard.setOnClickListener(v -> {
            popupOverlay.setVisibility(View.GONE);

            // Save and apply -> restart app
            AppSettings.getInstance2().setBackgroundStyle(AppSettings.BackgroundStyle.COLOR);
            AppSettings.getInstance2().setPositionTheme(selectedThemeIndex);
            progressBar.setVisibility(View.VISIBLE);

            // After a 1 s delay with the progress bar showing, a launch of MainActivityNew is
            // scheduled and the process exits. The alarm is held by the system, so it outlives the
            // process and starts the app again.
            new Handler().postDelayed(() -> {
                Intent intent = new Intent(ThemeColorActivity.this, MainActivityNew.class);
                PendingIntent pendingIntent;
                // FLAG_IMMUTABLE exists only from API 23, so older versions get just
                // FLAG_CANCEL_CURRENT, which replaces any earlier pending intent with the same
                // request code.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    pendingIntent = PendingIntent.getActivity(
                            ThemeColorActivity.this, 123456, intent,
                            PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE
                    );
                } else {
                    pendingIntent = PendingIntent.getActivity(
                            ThemeColorActivity.this, 123456, intent,
                            PendingIntent.FLAG_CANCEL_CURRENT
                    );
                }
                AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                // An RTC alarm at the current time is due at once. RTC does not wake a sleeping
                // device.
                mgr.set(AlarmManager.RTC, System.currentTimeMillis(), pendingIntent);
                System.exit(0);
            }, 1000);
        });

        closeCard = findViewById(R.id.btn_cancel_restart);
        closeCard.setOnClickListener(v -> popupOverlay.setVisibility(View.GONE));

        // This is assigned after the restart listener is set, which works because the listener
        // reads the field only when clicked.
        progressBar = findViewById(R.id.progress_bar);

        backButton = findViewById(R.id.iv_back);
        backButton.setOnClickListener(v -> onBackPressed());

        doneButton = findViewById(R.id.tv_done);
        doneButton.setOnClickListener(v -> {
            // Save and return the result
            AppSettings.getInstance2().setBackgroundStyle(AppSettings.BackgroundStyle.COLOR);
            AppSettings.getInstance2().setPositionTheme(selectedThemeIndex);
            // Done runs the same policy check as the back path before returning.
            AppSettings.getInstance2().checkFirstShowPolicy();
            setResult(RESULT_OK);
            finish();
        });

        menuButton = findViewById(R.id.tv_menu_lock);
        menuButton.setOnClickListener(v -> popupOverlay.setVisibility(View.VISIBLE));

        previewImage = findViewById(R.id.iv_gift);

        // Null checks leave showBack false when the activity is started without extras.
        if (getIntent() != null && getIntent().getExtras() != null) {
            showBack = getIntent().getExtras().getBoolean("showBack", false);
        }
        if (showBack) {
            backButton.setVisibility(View.VISIBLE);
            doneButton.setVisibility(View.GONE);
            menuButton.setVisibility(View.VISIBLE);
            // In the back mode the indicator is pinned to the bottom of its parent. The cast
            // requires that parent to be a RelativeLayout.
            RelativeLayout.LayoutParams layoutParams =
                    (RelativeLayout.LayoutParams) pageIndicator.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            pageIndicator.setLayoutParams(layoutParams);
        } else {
            // Without back mode the bottom bar is hidden and Done is the only way to save.
            bottomBar.setVisibility(View.GONE);
            doneButton.setVisibility(View.VISIBLE);
        }

        // ---- Pager + adapter ----
        selectedThemeIndex = AppSettings.getInstance2().getPositionTheme();
        colorAdapter = new ThemePagerAdapter(this);
        // The listener is set before the adapter reaches the pager, so the first pick is already
        // reported.
        colorAdapter.setSelectionListener(new ThemeSelectListener() {
            @Override
            public void onThemeSelected(int themePosition) {
                selectedThemeIndex = themePosition;
                updatePreviewBackground();
            }
        });

        viewPager.setAdapter(colorAdapter);
        pageIndicator.setViewPager(viewPager);

        // Jump to the page that contains current selection
        // 0: 0-11, 1: 12-23, 2: 24-35, 3: 36-47
        int savedPos = selectedThemeIndex;
        // Each page holds 12 indexes, and anything above 35 goes to the last page. For example,
        // saved index 30 opens page 2, while 60 opens page 3 and a negative index opens page 0.
        if (savedPos <= 11) {
            viewPager.setCurrentItem(0);
        } else if (savedPos <= 23) {
            viewPager.setCurrentItem(1);
        } else if (savedPos <= 35) {
            viewPager.setCurrentItem(2);
        } else {
            viewPager.setCurrentItem(3);
        }

        // The first preview comes from the saved index, before any pick is made.
        updatePreviewBackground();
    }


    // ================= Helpers =================

    private void updatePreviewBackground() {
        // Indexes 0 to 47 each map to their own gradient, and any other value falls back to
        // gradient_0. For example, 47 shows gradient_47 and 48 shows gradient_0.
        switch (selectedThemeIndex) {
            case 0: colorPreview.setBackgroundResource(R.drawable.gradient_0); break;
            case 1: colorPreview.setBackgroundResource(R.drawable.gradient_1); break;
            case 2: colorPreview.setBackgroundResource(R.drawable.gradient_2); break;
            case 3: colorPreview.setBackgroundResource(R.drawable.gradient_3); break;
            case 4: colorPreview.setBackgroundResource(R.drawable.gradient_4); break;
            case 5: colorPreview.setBackgroundResource(R.drawable.gradient_5); break;
            case 6: colorPreview.setBackgroundResource(R.drawable.gradient_6); break;
            case 7: colorPreview.setBackgroundResource(R.drawable.gradient_7); break;
            case 8: colorPreview.setBackgroundResource(R.drawable.gradient_8); break;
            case 9: colorPreview.setBackgroundResource(R.drawable.gradient_9); break;
            case 10: colorPreview.setBackgroundResource(R.drawable.gradient_10); break;
            case 11: colorPreview.setBackgroundResource(R.drawable.gradient_11); break;
            case 12: colorPreview.setBackgroundResource(R.drawable.gradient_12); break;
            case 13: colorPreview.setBackgroundResource(R.drawable.gradient_13); break;
            case 14: colorPreview.setBackgroundResource(R.drawable.gradient_14); break;
            case 15: colorPreview.setBackgroundResource(R.drawable.gradient_15); break;
            case 16: colorPreview.setBackgroundResource(R.drawable.gradient_16); break;
            case 17: colorPreview.setBackgroundResource(R.drawable.gradient_17); break;
            case 18: colorPreview.setBackgroundResource(R.drawable.gradient_18); break;
            case 19: colorPreview.setBackgroundResource(R.drawable.gradient_19); break;
            case 20: colorPreview.setBackgroundResource(R.drawable.gradient_20); break;
            case 21: colorPreview.setBackgroundResource(R.drawable.gradient_21); break;
            case 22: colorPreview.setBackgroundResource(R.drawable.gradient_22); break;
            case 23: colorPreview.setBackgroundResource(R.drawable.gradient_23); break;
            case 24: colorPreview.setBackgroundResource(R.drawable.gradient_24); break;
            case 25: colorPreview.setBackgroundResource(R.drawable.gradient_25); break;
            case 26: colorPreview.setBackgroundResource(R.drawable.gradient_26); break;
            case 27: colorPreview.setBackgroundResource(R.drawable.gradient_27); break;
            case 28: colorPreview.setBackgroundResource(R.drawable.gradient_28); break;
            case 29: colorPreview.setBackgroundResource(R.drawable.gradient_29); break;
            case 30: colorPreview.setBackgroundResource(R.drawable.gradient_30); break;
            case 31: colorPreview.setBackgroundResource(R.drawable.gradient_31); break;
            case 32: colorPreview.setBackgroundResource(R.drawable.gradient_32); break;
            case 33: colorPreview.setBackgroundResource(R.drawable.gradient_33); break;
            case 34: colorPreview.setBackgroundResource(R.drawable.gradient_34); break;
            case 35: colorPreview.setBackgroundResource(R.drawable.gradient_35); break;
            case 36: colorPreview.setBackgroundResource(R.drawable.gradient_36); break;
            case 37: colorPreview.setBackgroundResource(R.drawable.gradient_37); break;
            case 38: colorPreview.setBackgroundResource(R.drawable.gradient_38); break;
            case 39: colorPreview.setBackgroundResource(R.drawable.gradient_39); break;
            case 40: colorPreview.setBackgroundResource(R.drawable.gradient_40); break;
            case 41: colorPreview.setBackgroundResource(R.drawable.gradient_41); break;
            case 42: colorPreview.setBackgroundResource(R.drawable.gradient_42); break;
            case 43: colorPreview.setBackgroundResource(R.drawable.gradient_43); break;
            case 44: colorPreview.setBackgroundResource(R.drawable.gradient_44); break;
            case 45: colorPreview.setBackgroundResource(R.drawable.gradient_45); break;
            case 46: colorPreview.setBackgroundResource(R.drawable.gradient_46); break;
            case 47: colorPreview.setBackgroundResource(R.drawable.gradient_47); break;
            default: colorPreview.setBackgroundResource(R.drawable.gradient_0); break;
        }
    }
}
