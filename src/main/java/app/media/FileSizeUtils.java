/*
 * Converts a byte count into text with two decimals and a unit, and compares two longs.
 */
package app.media;

import android.annotation.SuppressLint;

public class FileSizeUtils {

    @SuppressLint("DefaultLocale")
    public static String formatFileSize(long size) {
        float temp = size;
        int step = 0;
        // Divides by 1024 only while the value is strictly greater than 1024. Example: 1024 gives
        // "1024.00 Byte" and 1536 gives "1.50 KB".
        while (temp > 1024) {
            temp /= 1024;
            step++;
        }
        // Uses the default locale, so the decimal separator follows the device settings.
        String fSize = String.format("%.2f", temp);
        switch (step) {
            case 0:
                fSize += " Byte";
                break;
            case 1:
                fSize += " KB";
                break;
            case 2:
                fSize += " MB";
                break;
            case 3:
                fSize += " GB";
                break;
            case 4:
                fSize += " TB";
                break;
            case 5:
                fSize += " PB";
                break;
            case 6:
                fSize += " EB";
                break;
            case 7:
                fSize += " ZB";
                break;
            case 8:
                fSize += " YB";
                break;
            case 9:
                fSize += " EB";
                break;
            case 10:
                fSize += " XB";
                break;
            default:
                break;
        }
        return fSize;
    }

    public static int compareLong(long x, long y) {
        // Returns -1, 0 or 1, in the same way as Long.compare.
        return x < y ? -1 : (x == y ? 0 : 1);
    }
}
