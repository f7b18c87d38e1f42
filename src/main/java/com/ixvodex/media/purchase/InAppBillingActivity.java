/*
 * Shows the premium upgrade screen and starts the "upgrade_premium" purchase through the
 * BillingManager singleton when the purchase view is tapped. onCreate inflates the layout, sets
 * the regular BaseTypeface on the eight description texts, then wires the back and purchase
 * listeners. The PurchaseListener callbacks decide what follows: success opens a restart dialog,
 * an error logs and shows a toast, and a cancel does nothing.
 */
package com.ixvodex.media.purchase;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.alnolor.base.model.BaseTypeface;
import com.ixvodex.media.R;
import com.ixvodex.media.activity.MainActivityNew;

import app.theme.ThemeActivity;

import billing.BillingManager;
import billing.PurchaseListener;

import util.AppLog;
import util.DateUtils;

public class InAppBillingActivity extends ThemeActivity {

    private TextView purchaseButton;
    private ImageView backButton;

    /**
     * The eight description labels are looked up from purchase_premium_des1 to
     * purchase_premium_des8 and are used only to receive the regular typeface.
     */
    private TextView text1, text2, text3, text4, text5, text6, text7, text8;

    /**
     * Builds the dialog without showing it, so the caller must call show(); the passed text
     * becomes the title and the body asks for a restart.
     */
    private AlertDialog showPurchaseDialog(String error) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(error);
        builder.setMessage(getString(R.string.need_restart));
        // Because the dialog is not cancelable, back or an outside tap cannot close it, so the
        // user has to choose restart or no.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.restart, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Passes this screen's context with MainActivityNew as the target to
                // DateUtils.restartActivity, then dismisses the dialog.
                DateUtils.restartActivity(InAppBillingActivity.this.context, MainActivityNew.class);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        return builder.create();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_app_billing);
        purchaseButton = findViewById(R.id.purchasePremium);
        backButton = findViewById(R.id.backButton);

        text1 = findViewById(R.id.purchase_premium_des1);
        text2 = findViewById(R.id.purchase_premium_des2);
        text3 = findViewById(R.id.purchase_premium_des3);
        text4 = findViewById(R.id.purchase_premium_des4);
        text5 = findViewById(R.id.purchase_premium_des5);
        text6 = findViewById(R.id.purchase_premium_des6);
        text7 = findViewById(R.id.purchase_premium_des7);
        text8 = findViewById(R.id.purchase_premium_des8);

        text1.setTypeface(BaseTypeface.getInstance().getRegular());
        text2.setTypeface(BaseTypeface.getInstance().getRegular());
        text3.setTypeface(BaseTypeface.getInstance().getRegular());
        text4.setTypeface(BaseTypeface.getInstance().getRegular());
        text5.setTypeface(BaseTypeface.getInstance().getRegular());
        text6.setTypeface(BaseTypeface.getInstance().getRegular());
        text7.setTypeface(BaseTypeface.getInstance().getRegular());
        text8.setTypeface(BaseTypeface.getInstance().getRegular());


        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InAppBillingActivity.this.onBackPressed();
            }
        });
        purchaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result arrives later through one of the three callbacks below, so nothing
                // after this call waits for it.
                BillingManager.getInstance().purchase(InAppBillingActivity.this, "upgrade_premium", new PurchaseListener() {
                    @Override
                    public void onPurchaseCanceled() {
                    }

                    @Override
                    public void onPurchaseSuccess() {
                        showPurchaseDialog(getString(R.string.um_purchase_successfully)).show();
                    }

                    @Override
                    public void onPurchaseError(String error) {
                        // The error text goes only to the log, and the user sees a fixed "Purchase
                        // Error" toast; any exception thrown while showing the toast is swallowed.
                        AppLog.error("purchaseError " + error);
                        try {
                            Toast.makeText(InAppBillingActivity.this.context, "Purchase Error", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                        }
                    }
                });
            }
        });
    }
}
