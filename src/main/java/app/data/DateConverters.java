/*
 * Lets Room store Date values as yyyy-MM-dd HH:mm:ss text and read them back; both converters
 * share one SimpleDateFormat, which keeps mutable state, so each is synchronized on the class.
 */
package app.data;

import androidx.room.TypeConverter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateConverters {

    public static String DATE_FORMAT_PATTERN = "yyyy-MM-dd HH:mm:ss";

    private static DateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT_PATTERN);

    @TypeConverter
    public static synchronized Date parseDate(String value) {
        Date date = null;

        // Null text gives null, and text the formatter cannot parse also gives null after its
        // stack trace is printed.
        if (value != null) {
            try {
                date = dateFormat.parse(value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return date;
    }

    @TypeConverter
    public static synchronized String formatDate(Date value) {
        return (value == null) ? null : dateFormat.format(value);
    }
}
