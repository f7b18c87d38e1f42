package com.ixvodex.media.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import util.AppLog;

/**
 * Only logs that a broadcast arrived. Nothing is scheduled or started here.
 */
public class BootBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AppLog.log("BootBroadcastReceiver -------- ");
    }
}
