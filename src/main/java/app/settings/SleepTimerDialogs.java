/*
 * Shows the sleep-timer dialogs and a timed theme picker, saves the choices in AppSettings and
 * asks App to set up its timers again. showSleepTimer offers fixed lengths of 10, 20, 30 or 60
 * minutes, a row that clears the timer, and a custom row that opens showCustomTimer. Both dialogs
 * store an absolute turn-off time in milliseconds, with 0 stored to clear it, then call
 * setUpStopAppTimer. showTimerPicker reuses the custom layout to set minutes on the CUSTOM theme
 * mode, calls setUpChangeThemeTimer and tells an optional listener. The two static fields carry
 * the highlighted option and the fade flag between the sleep dialog, its click handlers and the
 * custom dialog.
 */
package app.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import biz.kasual.materialnumberpicker.MaterialNumberPicker;

import com.ixvodex.media.R;
import com.ixvodex.media.app.App;

import util.AppLog;

public class SleepTimerDialogs {

    /**
     * Highlighted row in the sleep dialog: 0 to 3 for the fixed lengths and 4 for the option6 row,
     * which OK turns into a cleared timer. It is loaded from the stored last pick each time the
     * dialog opens.
     */
    private static int selectedIndex = 0;
    /**
     * Passed to setTimerLastOne on OK. It is loaded and toggled in showSleepTimer and also read by
     * showCustomTimer, which has no toggle of its own and so keeps whatever value the sleep dialog
     * left.
     */
    private static boolean fadeEnabled = false;

    /**
     * Asks for hours and minutes and sets the turn-off time that far from now.
     */
    private static void showCustomTimer(Activity activity) {
        App app = (App) activity.getApplication();
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            View customView = activity.getLayoutInflater().inflate(R.layout.timer_pick_dialog, null);

            builder.setView(customView);

            MaterialNumberPicker picker1 = customView.findViewById(R.id.numberPicker);
            MaterialNumberPicker picker2 = customView.findViewById(R.id.numberPicker2);

            // Both pickers start at 0, so pressing OK without changing them clears the timer.
            picker1.setValue(0);
            picker2.setValue(0);
            builder.setCancelable(true);
            final AlertDialog dialog = builder.create();
            dialog.show();

            customView.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            customView.findViewById(R.id.tvOk).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                    // Both zero stores 0, the same value the sleep dialog's option6 row stores,
                    // and shows no toast.
                    if (picker1.getValue() == 0 && picker2.getValue() == 0) {
                        AppSettings.getInstance2().setTimerTurnOffTime(0);
                    } else {
                        // Hours and minutes are converted to milliseconds and added to the current
                        // time. Example: 1 hour 30 minutes gives now + 3,600,000 + 1,800,000 = now
                        // + 5,400,000.
                        AppSettings.getInstance2().setTimerTurnOffTime(System.currentTimeMillis() + picker1.getValue() * 60 * 60 * 1000 + picker2.getValue() * 60 * 1000);
                        // The yyy and zzz placeholders in the string receive the hour and minute
                        // counts.
                        Toast.makeText(app,
                                activity.getString(R.string.last_from_x_to_zzz)
                                        .replace("yyy", picker1.getValue() + "")
                                        .replace("zzz", picker2.getValue() + ""),
                                Toast.LENGTH_SHORT).show();
                    }
                    // This runs on both branches, so every OK saves the fade flag and sets up the
                    // stop timer again, even when the timer was cleared.
                    AppSettings.getInstance2().setTimerLastOne(fadeEnabled);
                    app.setUpStopAppTimer();
                }
            });

        } catch (Exception e) {
            // Errors while building the dialog are logged rather than thrown, so the caller gets
            // no dialog and no exception.
            AppLog.logError("error custom timer: " + e.getMessage());
        }
    }

    /**
     * Lets the user pick hours and minutes for the CUSTOM theme mode and passes the result to the
     * listener, which may be null.
     */
    public static void showTimerPicker(final Activity activity, final TimerSelectListener listener) {
        final App app = (App) activity.getApplication();
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            View customView = activity.getLayoutInflater().inflate(R.layout.timer_pick_dialog, null);

            builder.setView(customView);

            TextView txtTitle = customView.findViewById(R.id.txtTitle);
            // Same layout as the custom sleep timer, given a different title for theme switching.
            txtTitle.setText(activity.getString(R.string.layover_mode));

            MaterialNumberPicker picker1 = customView.findViewById(R.id.numberPicker);
            MaterialNumberPicker picker2 = customView.findViewById(R.id.numberPicker2);

            picker1.setValue(0);
            picker2.setValue(0);
            builder.setCancelable(true);
            final AlertDialog dialog = builder.create();
            dialog.show();

            customView.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            customView.findViewById(R.id.tvOk).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                    // Zero hours and zero minutes leave the settings, the theme timer and the
                    // listener untouched; the dialog just closes.
                    if (picker1.getValue() == 0 && picker2.getValue() == 0) {
                        return;
                    } else {

                        // CUSTOM is reached statically and changed in place by setTotalMinutes, so
                        // every holder of it sees the new minutes.
                        AppSettings.ThemeMode timer = AppSettings.ThemeMode.CUSTOM;
                        // Hours become minutes and the picked minutes are added. Example: 2 hours
                        // 15 minutes gives 2 * 60 + 15 = 135.
                        timer.setTotalMinutes(picker1.getValue() * 60 + picker2.getValue());
                        AppSettings.getInstance2().setThemeMode(timer);
                        app.setUpChangeThemeTimer();

                        // The listener is called only after the mode is saved and the theme timer
                        // set up.
                        if (listener != null) {
                            listener.onTimerSelected(timer);
                        }
                    }
                }
            });

        } catch (Exception e) {
            AppLog.logError("error custom timer: " + e.getMessage());
        }
    }

    /**
     * Shows the sleep-timer choices with the last pick highlighted. Row clicks store the last pick
     * at once, even if the dialog is then cancelled, but the turn-off time changes only on OK. The
     * custom row is the exception and hands off to its own dialog.
     */
    public static void showSleepTimer(Activity activity) {
        final App app = (App) activity.getApplication();
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            View customView = activity.getLayoutInflater().inflate(R.layout.sleep_timer_dialog, null);

            builder.setView(customView);
            builder.setCancelable(true);
            final AlertDialog dialog = builder.create();
            dialog.show();


            // Both statics are reloaded from settings on every open, replacing values left by an
            // earlier dialog.
            SleepTimerDialogs.fadeEnabled = AppSettings.getInstance2().isTimerLastOne();
            selectedIndex = AppSettings.getInstance2().getTimerPositionLastPick();

            final ImageView ivFade = customView.findViewById(R.id.ivFade);
            final TextView tvFade = customView.findViewById(R.id.tvFade);


            final ImageView ivOption1 = customView.findViewById(R.id.ivOption1);
            final TextView tvOption1 = customView.findViewById(R.id.tvOption1);

            final ImageView ivOption2 = customView.findViewById(R.id.ivOption2);
            final TextView tvOption2 = customView.findViewById(R.id.tvOption2);

            final ImageView ivOption3 = customView.findViewById(R.id.ivOption3);
            final TextView tvOption3 = customView.findViewById(R.id.tvOption3);

            final ImageView ivOption4 = customView.findViewById(R.id.ivOption4);
            final TextView tvOption4 = customView.findViewById(R.id.tvOption4);

            final ImageView ivOption5 = customView.findViewById(R.id.ivOption5);
            final TextView tvOption5 = customView.findViewById(R.id.tvOption5);

            final ImageView ivOption6 = customView.findViewById(R.id.ivOption6);
            final TextView tvOption6 = customView.findViewById(R.id.tvOption6);


            // Only the off state is drawn here; when fade is on, the layout's own image and color
            // are kept.
            if (!SleepTimerDialogs.fadeEnabled) {
                ivFade.setImageResource(R.drawable.checkbox_off_background);
                tvFade.setTextColor(Color.BLACK);
            }

            // Highlights the stored pick. Index 4 marks the option6 row, option5 has no case, and
            // any value outside 0 to 4 highlights nothing.
            switch (selectedIndex) {
                case 0:
                    ivOption1.setImageResource(R.drawable.ic_option_pick);
                    tvOption1.setTextColor(ContextCompat.getColor(activity, R.color.dialog_title_text));
                    break;
                case 1:
                    ivOption2.setImageResource(R.drawable.ic_option_pick);
                    tvOption2.setTextColor(ContextCompat.getColor(activity, R.color.dialog_title_text));
                    break;
                case 2:
                    ivOption3.setImageResource(R.drawable.ic_option_pick);
                    tvOption3.setTextColor(ContextCompat.getColor(activity, R.color.dialog_title_text));
                    break;
                case 3:
                    ivOption4.setImageResource(R.drawable.ic_option_pick);
                    tvOption4.setTextColor(ContextCompat.getColor(activity, R.color.dialog_title_text));
                    break;
                case 4:
                    ivOption6.setImageResource(R.drawable.ic_option_pick);
                    tvOption6.setTextColor(ContextCompat.getColor(activity, R.color.dialog_title_text));
                    break;
            }

            // Each fixed-length row lights itself, dims every other row, then stores its index in
            // selectedIndex and in settings, so reopening the dialog highlights it again.
            customView.findViewById(R.id.option1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ivOption1.setImageResource(R.drawable.ic_option_pick);
                    tvOption1.setTextColor(ContextCompat.getColor(activity, R.color.dialog_title_text));

                    ivOption2.setImageResource(R.drawable.ic_option_unpick);
                    tvOption2.setTextColor(Color.BLACK);

                    ivOption3.setImageResource(R.drawable.ic_option_unpick);
                    tvOption3.setTextColor(Color.BLACK);

                    ivOption4.setImageResource(R.drawable.ic_option_unpick);
                    tvOption4.setTextColor(Color.BLACK);

                    ivOption5.setImageResource(R.drawable.ic_option_unpick);
                    tvOption5.setTextColor(Color.BLACK);

                    ivOption6.setImageResource(R.drawable.ic_option_unpick);
                    tvOption6.setTextColor(Color.BLACK);
                    selectedIndex = 0;
                    AppSettings.getInstance2().setTimerPositionLastPick(0);
                }
            });

            customView.findViewById(R.id.option2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ivOption2.setImageResource(R.drawable.ic_option_pick);
                    tvOption2.setTextColor(ContextCompat.getColor(activity, R.color.dialog_title_text));

                    ivOption1.setImageResource(R.drawable.ic_option_unpick);
                    tvOption1.setTextColor(Color.BLACK);

                    ivOption3.setImageResource(R.drawable.ic_option_unpick);
                    tvOption3.setTextColor(Color.BLACK);

                    ivOption4.setImageResource(R.drawable.ic_option_unpick);
                    tvOption4.setTextColor(Color.BLACK);

                    ivOption5.setImageResource(R.drawable.ic_option_unpick);
                    tvOption5.setTextColor(Color.BLACK);

                    ivOption6.setImageResource(R.drawable.ic_option_unpick);
                    tvOption6.setTextColor(Color.BLACK);
                    selectedIndex = 1;
                    AppSettings.getInstance2().setTimerPositionLastPick(1);
                }
            });

            customView.findViewById(R.id.option3).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ivOption3.setImageResource(R.drawable.ic_option_pick);
                    tvOption3.setTextColor(ContextCompat.getColor(activity, R.color.dialog_title_text));

                    ivOption1.setImageResource(R.drawable.ic_option_unpick);
                    tvOption1.setTextColor(Color.BLACK);

                    ivOption2.setImageResource(R.drawable.ic_option_unpick);
                    tvOption2.setTextColor(Color.BLACK);

                    ivOption4.setImageResource(R.drawable.ic_option_unpick);
                    tvOption4.setTextColor(Color.BLACK);

                    ivOption5.setImageResource(R.drawable.ic_option_unpick);
                    tvOption5.setTextColor(Color.BLACK);

                    ivOption6.setImageResource(R.drawable.ic_option_unpick);
                    tvOption6.setTextColor(Color.BLACK);
                    selectedIndex = 2;
                    AppSettings.getInstance2().setTimerPositionLastPick(2);
                }
            });

            customView.findViewById(R.id.option4).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ivOption4.setImageResource(R.drawable.ic_option_pick);
                    tvOption4.setTextColor(ContextCompat.getColor(activity, R.color.dialog_title_text));

                    ivOption2.setImageResource(R.drawable.ic_option_unpick);
                    tvOption2.setTextColor(Color.BLACK);

                    ivOption1.setImageResource(R.drawable.ic_option_unpick);
                    tvOption1.setTextColor(Color.BLACK);

                    ivOption3.setImageResource(R.drawable.ic_option_unpick);
                    tvOption3.setTextColor(Color.BLACK);

                    ivOption5.setImageResource(R.drawable.ic_option_unpick);
                    tvOption5.setTextColor(Color.BLACK);

                    ivOption6.setImageResource(R.drawable.ic_option_unpick);
                    tvOption6.setTextColor(Color.BLACK);
                    selectedIndex = 3;
                    AppSettings.getInstance2().setTimerPositionLastPick(3);
                }
            });

            // The custom row closes this dialog and opens showCustomTimer, whose OK sets the time
            // itself. It stores 4 as the last pick but leaves selectedIndex unchanged, so the next
            // open highlights the option6 row.
            customView.findViewById(R.id.optionCustom).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    showCustomTimer(activity);

                    AppSettings.getInstance2().setTimerPositionLastPick(4);
                }
            });

            // Index 4 marks this row. On OK it stores turn-off time 0 instead of a length.
            customView.findViewById(R.id.option6).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ivOption6.setImageResource(R.drawable.ic_option_pick);
                    tvOption6.setTextColor(ContextCompat.getColor(activity, R.color.dialog_title_text));

                    ivOption2.setImageResource(R.drawable.ic_option_unpick);
                    tvOption2.setTextColor(Color.BLACK);

                    ivOption1.setImageResource(R.drawable.ic_option_unpick);
                    tvOption1.setTextColor(Color.BLACK);

                    ivOption3.setImageResource(R.drawable.ic_option_unpick);
                    tvOption3.setTextColor(Color.BLACK);

                    ivOption5.setImageResource(R.drawable.ic_option_unpick);
                    tvOption5.setTextColor(Color.BLACK);

                    ivOption4.setImageResource(R.drawable.ic_option_unpick);
                    tvOption4.setTextColor(Color.BLACK);
                    selectedIndex = 4;
                    AppSettings.getInstance2().setTimerPositionLastPick(4);
                }
            });


            customView.findViewById(R.id.option7).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the in-memory flag changes here. It is saved by setTimerLastOne when OK
                    // is pressed, either in this dialog or in the custom dialog opened from it.
                    SleepTimerDialogs.fadeEnabled = !SleepTimerDialogs.fadeEnabled;

                    if (SleepTimerDialogs.fadeEnabled) {
                        ivFade.setImageResource(R.drawable.checkbox_on_background);
                        tvFade.setTextColor(ContextCompat.getColor(activity, R.color.dialog_title_text));
                    } else {
                        ivFade.setImageResource(R.drawable.checkbox_off_background);
                        tvFade.setTextColor(Color.BLACK);
                    }
                }
            });

            customView.findViewById(R.id.tvSleepCancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            customView.findViewById(R.id.tvSleepOk).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                    // Index 4 stores 0, and indexes 0 to 3 add 10, 20, 30 or 60 minutes to the
                    // current time. Example: index 2 gives now + 30 * 60 * 1000 = now + 1,800,000
                    // ms. Any other index leaves the stored time as it was.
                    if (selectedIndex == 4) {
                        AppSettings.getInstance2().setTimerTurnOffTime(0);
                    } else {

                        switch (selectedIndex) {
                            case 0:
                                AppSettings.getInstance2().setTimerTurnOffTime(System.currentTimeMillis() + 10 * 60 * 1000);
                                // The xxx placeholder receives the same minute count that was
                                // added to the time.
                                Toast.makeText(app,
                                        activity.getString(R.string.last_from_xxx_minutes)
                                                .replace("xxx", "10"),
                                        Toast.LENGTH_SHORT).show();
                                break;
                            case 1:
                                AppSettings.getInstance2().setTimerTurnOffTime(System.currentTimeMillis() + 20 * 60 * 1000);
                                Toast.makeText(app,
                                        activity.getString(R.string.last_from_xxx_minutes)
                                                .replace("xxx", "20"),
                                        Toast.LENGTH_SHORT).show();
                                break;
                            case 2:
                                AppSettings.getInstance2().setTimerTurnOffTime(System.currentTimeMillis() + 30 * 60 * 1000);
                                Toast.makeText(app,
                                        activity.getString(R.string.last_from_xxx_minutes)
                                                .replace("xxx", "30"),
                                        Toast.LENGTH_SHORT).show();
                                break;
                            case 3:
                                AppSettings.getInstance2().setTimerTurnOffTime(System.currentTimeMillis() + 60 * 60 * 1000);
                                Toast.makeText(app,
                                        activity.getString(R.string.last_from_xxx_minutes)
                                                .replace("xxx", "60"),
                                        Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }
                    // These run after every branch, so each OK saves the fade flag and asks App to
                    // set up the stop timer, including when the timer was cleared.
                    AppSettings.getInstance2().setTimerLastOne(SleepTimerDialogs.fadeEnabled);
                    app.setUpStopAppTimer();
                }
            });

        } catch (Exception e) {
            // Errors while building the dialog are logged and no dialog appears.
            AppLog.logError("error onClick tvAlarm PlayerActivity: " + e.getMessage());
        }
    }
}
