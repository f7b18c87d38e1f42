/*
 * Picks one music quote at random and posts it as a high-priority notification each time this
 * receiver gets a broadcast, while schedule() arms the daily repeating alarm that sends that
 * broadcast. schedule() acts only when the config flag local_push_notify is 1, and it aims at the
 * next 20:00 with a one-day interval. The alarm's PendingIntent points back at this class, so
 * onReceive calls showNotification. showNotification builds a tap intent for MainActivityNew,
 * creates the channel on Android O and later, and posts under a fixed id.
 */
package com.ixvodex.media.receiver;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.alnolor.base.model.BaseConfig;
import com.inmobi.ads.R;
import com.ixvodex.media.activity.MainActivityNew;

import java.util.Calendar;
import java.util.Random;

/**
 * Posts one notification with a randomly chosen quote each time a broadcast arrives; schedule()
 * sets the daily alarm that sends it.
 */
public class BroadcastReceiverAlarm extends BroadcastReceiver {

    /**
     * This array is the pool of notification texts and holds 47 entries, so showNotification draws
     * an index from 0 to 46, each equally likely. Entries can be added or removed with no other
     * change, because the bound comes from quotes.length.
     */
    private String[] quotes = new String[]{
            "If you look deep enough you will see music; the heart of nature being everywhere music.",
            "Of all noises, I think music is the least disagreeable.",
            "Music is nothing else but wild sounds civilized into time and tune.",
            "Music expresses that which can not be said and on which it is impossible to be silent.",
            "How much has to be explored and discarded before reaching the naked flesh of feeling.",
            "If music be the food of love, play on",
            "Music is mediator between spiritual and sensual life.",
            "After silence, that which comes nearest to expressing the inexpressible is music.",
            "I love music passionately. And because I love it I try to free it from barren traditions that stifle it.",
            "Works of art make rules; rules do not make works of art.",
            "Music is a higher revelation than all wisdom and philosophy.",
            "Music is the arithmetic of sounds as optics is the geometry of light.",
            "It was like being in the eye of a hurricane. You'd wake up in a concert and think, Wow, how did I get here?",
            "Music should strike fire from the heart of man, and bring tears form the eyes of woman.",
            "People come to music to seek oblivion: is that not also a form of deception?",
            "I wish to sing of my interior visions with the naive candour of a child.",
            "There are two means of refuge from the miseries of life: music and cats.",
            "Music is the expression of the movement of the waters, the play of curves described by changing breezes.",
            "Music is the silence between the notes.",
            "The human voice is the most beautiful instrument of all, but it is the most difficult to play.",
            "Music is what feelings sound like.",
            "Life is a lot like jazz... it's best when you improvise.",
            "It is music's lofty mission to shed light on the depths of the human heart.",
            "There are only two things worth aiming for, good music and a clean conscience.",
            "I like to think of music as an emotional science.",
            "First of all, ladies and gentlemen, you must forget that you are singers.",
            "Love cannot express the idea of music, while music may give an idea of love.",
            "I may not be a first-rate composer, but I am a first-class second-rate composer.",
            "The painter turns a poem into a painting; the musician sets a picture to music.",
            "I frequently hear music in the heart of noise.",
            "Music is everybody's possession. It's only publishers who think that people own it.",
            "There is nothing more difficult than talking about music.",
            "The aim and final end of all music should be none other than the glory of God and the refreshment of the soul.",
            "Respectable people do not write music or make love as a career.",
            "Music is a hidden arithmetic exercise of the soul, which does not know that it is counting.",
            "I cannot conceive of music that expresses absolutely nothing.",
            "Every kind of music is good, except the boring kind.",
            "People who make music together cannot be enemies, at least while the music lasts.",
            "I want to do nothing chic, I want to have ideas before beginning a piece.",
            "Where words fail, music speaks.",
            "The music is not in the notes, but in the silence between.",
            "There's nothing like a love song to give you a good laugh.",
            "Music is liquid architecture; Architecture is frozen music.",
            "Music is a pastime, a relaxation from more serious occupations.",
            "Music fills the infinite between two souls.",
            "Music is a kind of harmonious language.",
            "The tragedy of music is that it begins with perfection."
    };

    private void showNotification(Context context) {
        Random random = new Random();
        // nextInt(quotes.length) returns a value from 0 to length minus one, so the index always
        // falls inside the array. A fresh Random on each call means the same quote can come up on
        // consecutive days.
        int index = random.nextInt(quotes.length);
        String contentText = quotes[index];
        int currentapiVersion = Build.VERSION.SDK_INT;
        PendingIntent pendingIntent = null;
        // FLAG_IMMUTABLE exists only from API 23 (M), so older devices get FLAG_UPDATE_CURRENT
        // alone. Request code 0 with the same intent means each call updates the one matching
        // PendingIntent instead of making a new one.
        if (currentapiVersion >= Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getActivity(context, 0,
                    new Intent(context, MainActivityNew.class),
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pendingIntent = PendingIntent.getActivity(context, 0,
                    new Intent(context, MainActivityNew.class),
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // The channel id is the app_name string. On Android O and later it must match the channel
        // created below, or the system does not show the notification. PRIORITY_HIGH is what sets
        // urgency before O, where channels do not exist.
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, context.getResources().getString(R.string.app_name))
                        .setSmallIcon(R.drawable.ic_red_piano)
                        .setContentText(contentText)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(contentText))
                        .setContentIntent(pendingIntent)
                        .setPriority(NotificationCompat.PRIORITY_HIGH);

        if (currentapiVersion >= Build.VERSION_CODES.O) {
            String name = context.getString(R.string.app_name);
            String description = context.getString(R.string.app_name);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            // Creating a channel whose id already exists does not add a second one, so running
            // this on every notification still leaves a single channel.
            NotificationChannel channel = new NotificationChannel(context.getResources().getString(R.string.app_name), name, importance);
            channel.setDescription(description);
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // The fixed id 2314 makes a new quote replace one still showing, instead of stacking a
        // second notification.
        notificationManager.notify(2314, builder.build());
    }

    /**
     * Sets the daily quote for 20:00 (the next one to come) when the config's local_push_notify
     * is on. Called at start and after a reboot; setting it again replaces the earlier alarm.
     */
    public static void schedule(Context context) {
        // Any value other than 1 returns without setting or clearing an alarm, so an alarm set
        // earlier stays in place.
        if (BaseConfig.getInstance().getConfig_apps().getLocal_push_notify() != 1) return;
        Calendar at = Calendar.getInstance();
        at.set(Calendar.HOUR_OF_DAY, 20);
        at.set(Calendar.MINUTE, 0);
        at.set(Calendar.SECOND, 0);
        // A target already in the past moves to tomorrow. At 21:15, today's 20:00 has passed, so
        // the first alarm is tomorrow at 20:00; at 19:00 it stays today at 20:00.
        if (at.getTimeInMillis() < System.currentTimeMillis()) at.add(Calendar.DAY_OF_MONTH, 1);
        // Request code 0, this class and FLAG_UPDATE_CURRENT give a PendingIntent matching any
        // earlier one, and AlarmManager drops an alarm holding a matching PendingIntent.
        // setInexactRepeating lets the system shift delivery, so the quote may arrive somewhat
        // after 20:00.
        PendingIntent alarm = PendingIntent.getBroadcast(context, 0, new Intent(context, BroadcastReceiverAlarm.class),
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).setInexactRepeating(AlarmManager.RTC_WAKEUP, at.getTimeInMillis(), AlarmManager.INTERVAL_DAY, alarm);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Every broadcast delivered here posts a quote, whatever the intent carries, and the daily
        // alarm from schedule() is the only sender set up in this class.
        showNotification(context);
    }
}
