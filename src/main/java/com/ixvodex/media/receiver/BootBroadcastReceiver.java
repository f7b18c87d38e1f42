package com.ixvodex.media.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import util.AppLog;

/**
 * After a reboot, sets the daily quote alarm again (the system drops alarms on reboot).
 */
public class BootBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AppLog.log("BootBroadcastReceiver -------- ");
        BroadcastReceiverAlarm.schedule(context);
    }
}
