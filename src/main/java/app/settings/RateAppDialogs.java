/*
 * Drives an in-app rating prompt. showRatingIfDue decides from a stored stage and timestamp
 * whether to open the star dialog. showRateDialog lets the user pick one to five stars by touch,
 * and lower ratings lead on to a feedback dialog. The stage is kept in AppSettings through
 * getRateApp and setRateApp: 0 not shown yet, 2 shown once, 3 shown twice, 1 stop asking. The
 * picked star count lives in one static field, so only one rating dialog should be open at a time.
 */
package app.settings;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.ixvodex.media.R;

import util.DateUtils;

public class RateAppDialogs {

    /**
     * Stars picked in the open dialog, 0 to 5. It is reset to 0 each time showRateDialog runs and
     * rewritten on every touch of the star row.
     */
    private static int selectedStars = 0;

    public static void showRatingIfDue(Activity activity) {
        // Stage 1 skips everything, so once the stage reaches 1 this method never shows the dialog
        // again.
        if (AppSettings.getInstance2().getRateApp() != 1) {

            boolean shouldShow;

            if (AppSettings.getInstance2().getRateApp() == 0) {

                // RATE APP DIALOG NOT SHOWN YET
                shouldShow = System.currentTimeMillis() - AppSettings.getInstance2().getRateDialogTime() >= 3600 * 1000;
                // Each stage waits longer after the stored dialog time: 1 hour at stage 0, 4 hours
                // at stage 2 and 24 hours at stage 3. Example: at stage 0 with the time stored 30
                // minutes ago, 1,800,000 ms is under 3,600,000, so nothing shows. After 61 minutes
                // the dialog shows and the stage moves to 2.
                if (shouldShow) {
                    AppSettings.getInstance2().setRateApp(2);
                }
            } else if (AppSettings.getInstance2().getRateApp() == 2) {

                // RATE APP DIALOG SHOWN FIRST TIME
                shouldShow = System.currentTimeMillis() - AppSettings.getInstance2().getRateDialogTime() >= 4 * 3600 * 1000;
                if (shouldShow) {
                    AppSettings.getInstance2().setRateApp(3);
                }
            } else if (AppSettings.getInstance2().getRateApp() == 3) {
                // RATE APP DIALOG SHOWN SECOND TIME
                shouldShow = System.currentTimeMillis() - AppSettings.getInstance2().getRateDialogTime() >= 24 * 3600 * 1000;
                if (shouldShow) {
                    // The stage runs 0, then 2, then 3, then 1, with one showing at each step, so
                    // this method prompts at most three times.
                    AppSettings.getInstance2().setRateApp(1);
                }
            } else {
                // Any other stored value never shows the dialog.
                shouldShow = false;
            }

            if (shouldShow) {

                // This runs before showing, so the next stage's wait is measured from the time
                // value this call stores.
                AppSettings.getInstance2().setRateDialogTime(false);

                // SHOW RATE APP DIALOG
                RateAppDialogs.showRateDialog(activity);
            }
        }
    }

    /**
     * Shows the star dialog and wires its buttons. The views are looked up after show() because
     * the custom view was already inflated and set on the builder.
     */
    public static void showRateDialog(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View customView = activity.getLayoutInflater().inflate(R.layout.rating_app, null);

        builder.setView(customView);
        builder.setCancelable(true);
        final AlertDialog dialog = builder.create();
        dialog.show();

        final ImageView ratingStar1 = customView.findViewById(R.id.ivStar1);
        final ImageView ratingStar2 = customView.findViewById(R.id.ivStar2);
        final ImageView ratingStar3 = customView.findViewById(R.id.ivStar3);
        final ImageView ratingStar4 = customView.findViewById(R.id.ivStar4);
        final ImageView ratingStar5 = customView.findViewById(R.id.ivStar5);

        // Cleared so a count left from an earlier dialog cannot carry into this one.
        selectedStars = 0;
        customView.findViewById(R.id.tvShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Shares a recommendation pointing at this package's store page, then closes the
                // dialog. The stage is left unchanged, so automatic prompts continue.
                DateUtils.shareApp(activity,
                        "Let me recommend you this application\nhttps://play.google.com/store/apps/details?id=" + activity.getPackageName(), activity.getString(com.inmobi.ads.R.string.app_name), "Choose one");
                dialog.dismiss();
            }
        });

        customView.findViewById(R.id.tvRateClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        customView.findViewById(R.id.tvRate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Zero stars only shows a hint and keeps the dialog open. Five stars ends
                // prompting and opens the store page. One to four stars opens the feedback dialog
                // instead.
                if (selectedStars == 0) {
                    Toast.makeText(activity, activity.getString(R.string.choose_star), Toast.LENGTH_SHORT).show();
                } else if (selectedStars == 5) {
                    dialog.dismiss();
                    AppSettings.getInstance2().setRateApp(1);
                    DateUtils.openStore(activity, activity.getPackageName());
                } else {
                    dialog.dismiss();
                    showFeedbackDialog(activity);
                }
            }
        });

        customView.findViewById(R.id.llRate).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The touch x is compared with each star's left edge, starting from the rightmost
                // star, and the first edge it reaches sets the count. Example: a touch past star
                // 3's left edge but before star 4's gives 3 stars. A touch left of star 1 leaves
                // every star unpicked and the count at 0.
                float x = event.getX();

                // Every star is cleared first, so each branch only has to light stars up to the
                // chosen one.
                ratingStar1.setImageResource(R.drawable.ic_star_unpick);
                ratingStar2.setImageResource(R.drawable.ic_star_unpick);
                ratingStar3.setImageResource(R.drawable.ic_star_unpick);
                ratingStar4.setImageResource(R.drawable.ic_star_unpick);
                ratingStar5.setImageResource(R.drawable.ic_star_unpick);

                selectedStars = 0;

                if (x >= ratingStar5.getX()) {
                    ratingStar1.setImageResource(R.drawable.ic_star_pick);
                    ratingStar2.setImageResource(R.drawable.ic_star_pick);
                    ratingStar3.setImageResource(R.drawable.ic_star_pick);
                    ratingStar4.setImageResource(R.drawable.ic_star_pick);
                    ratingStar5.setImageResource(R.drawable.ic_star_pick);

                    selectedStars = 5;
                } else if (x >= ratingStar4.getX()) {
                    ratingStar1.setImageResource(R.drawable.ic_star_pick);
                    ratingStar2.setImageResource(R.drawable.ic_star_pick);
                    ratingStar3.setImageResource(R.drawable.ic_star_pick);
                    ratingStar4.setImageResource(R.drawable.ic_star_pick);

                    selectedStars = 4;

                } else if (x >= ratingStar3.getX()) {
                    ratingStar1.setImageResource(R.drawable.ic_star_pick);
                    ratingStar2.setImageResource(R.drawable.ic_star_pick);
                    ratingStar3.setImageResource(R.drawable.ic_star_pick);

                    selectedStars = 3;

                } else if (x >= ratingStar2.getX()) {
                    ratingStar1.setImageResource(R.drawable.ic_star_pick);
                    ratingStar2.setImageResource(R.drawable.ic_star_pick);

                    selectedStars = 2;

                } else if (x >= ratingStar1.getX()) {
                    ratingStar1.setImageResource(R.drawable.ic_star_pick);

                    selectedStars = 1;

                }

                // Returning true consumes the whole gesture, so each move during a drag updates
                // the stars and the count.
                return true;
            }
        });

    }

    /**
     * Follows a rating of one to four stars and offers rating, dismissal or email feedback.
     */
    private static void showFeedbackDialog(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View customView = activity.getLayoutInflater().inflate(R.layout.feedback_star, null);

        builder.setView(customView);
        builder.setCancelable(true);
        final AlertDialog dialog = builder.create();
        dialog.show();

        customView.findViewById(R.id.tvFeedbackRate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // This button and the OK button both set the stage to 1, which ends automatic
                // prompting.
                AppSettings.getInstance2().setRateApp(1);
                DateUtils.openStore(activity, activity.getPackageName());
            }
        });
        customView.findViewById(R.id.tvFeedbackOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                AppSettings.getInstance2().setRateApp(1);
            }
        });
        customView.findViewById(R.id.tvFeedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The feedback path leaves the stage unchanged. ACTION_SENDTO with a mailto: URI
                // targets mail apps. The activity starts only if one resolves; otherwise the tap
                // just closes the dialog.
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:"));
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
                intent.putExtra(Intent.EXTRA_SUBJECT, "Support " + activity.getString(com.inmobi.ads.R.string.app_name));

                if (intent.resolveActivity(activity.getPackageManager()) != null) {
                    activity.startActivity(intent);
                }
            }
        });
    }
}
