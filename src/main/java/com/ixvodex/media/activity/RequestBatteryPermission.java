/*
 * Shows a slide-up prompt asking the user to exempt the app from battery optimizations. Once
 * layout is done, animateIn fades the background in and slides the dialog up from one
 * dialog-height below. "Later" runs the reverse animation and finishes when it ends. "Allow" opens
 * the system exemption request on API 23 and later and finishes straight away.
 */
package com.ixvodex.media.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.ixvodex.media.R;

import util.AppLog;

public class RequestBatteryPermission extends AppCompatActivity {

    View background;
    LinearLayout dialogLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the layout draw behind the status and navigation bars so the background covers the
        // whole screen.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        AppLog.debug(getTheme() + "");
        setContentView(R.layout.activity_request_ignore_battery_optimizations);
        background = findViewById(R.id.background);
        dialogLayout = (LinearLayout) findViewById(R.id.dialog);
        findViewById(R.id.later).setOnClickListener(view -> hideAndFinish(view));
        findViewById(R.id.allow).setOnClickListener(view -> requestIgnoreBatteryOptimization(view));
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Posted so it runs after layout, when getHeight returns the measured height. Run earlier,
        // the offset would be 0 and the dialog would not slide.
        dialogLayout.post(() -> animateIn());
    }

    private void animateIn() {
        // Starts one full dialog-height below its resting place.
        dialogLayout.setTranslationY(dialogLayout.getHeight());
        dialogLayout.setAlpha(1);

        background.animate().alpha(1).start();
        dialogLayout.animate().translationY(0).start();
    }

    private void requestIgnoreBatteryOptimization(View view) {
        // This settings action exists only from API 23. Below that, or when no activity resolves
        // the intent, the screen simply closes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(intent, 125);
            }
        }
        finish();
    }

    private void hideAndFinish(View view) {
        background.animate().alpha(0).start();
        // finish waits for the end of the dialog's slide. The background fade runs at the same
        // time and is not awaited.
        dialogLayout.animate().translationY(dialogLayout.getHeight()).setListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                finish();
            }
        }).start();
    }
}
