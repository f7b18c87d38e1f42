package app.media.util;

import android.content.Context;

import util.DateUtils;

/**
 * Formats a duration in seconds as "MM:SS", or "H:MM:SS" from one hour on.
 */
public class TimeFormatter {
    public static final TimeFormatter DEFAULT = new TimeFormatter();

    public String format(Context context, long seconds) {
        return DateUtils.formatDuration(seconds);
    }
}
