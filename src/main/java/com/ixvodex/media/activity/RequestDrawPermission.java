/*
 * Explains why the app needs permission to draw over other apps and sends the user to the system
 * overlay settings for this package. The message gets the app name in place of the "xxxxxx"
 * placeholder. The grant button opens Settings.ACTION_MANAGE_OVERLAY_PERMISSION with a package URI
 * and finishes this screen, so leaving the settings screen does not return here.
 */
package com.ixvodex.media.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alnolor.base.model.BaseTypeface;
import com.ixvodex.media.R;

import app.theme.ThemeActivity;

public class RequestDrawPermission extends ThemeActivity {

    private TextView titleText, grantButton;
    private TextView messageText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_draw);

        ((ImageView) findViewById(R.id.draw_back_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        titleText = (TextView) findViewById(R.id.draw_title_text);
        titleText.setTypeface(BaseTypeface.getInstance().getMedium());
        grantButton = (TextView) findViewById(R.id.grant_btn);
        grantButton.setTypeface(BaseTypeface.getInstance().getMedium());
        messageText = (TextView) findViewById(R.id.message);
        messageText.setTypeface(BaseTypeface.getInstance().getRegular());

        // The placeholder is replaced by the localized app name.
        messageText.setText(getString(R.string.tuto_screen5_message_marshmallow).replace("xxxxxx", getString(R.string.app_name)));
        grantButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The package URI makes the settings screen open on this app's own entry.
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
                startActivity(intent);
                finish();
            }
        });
    }
}
