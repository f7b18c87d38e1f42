package util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.TypedValue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * The app's general helpers: dp conversion, text files and assets, search-key normalisation,
 * date and duration text, and the share/store/url/restart intents.
 */
public class DateUtils {
    private static final Pattern MARKS = Pattern.compile("\\p{M}+");

    public static int dpToPx(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    /** The whole file as UTF-8 text; "" when the file is missing or unreadable. */
    public static String readFile(File file) {
        if (file == null || !file.isFile()) {
            return "";
        }
        try (InputStream in = new FileInputStream(file)) {
            return readStream(in);
        } catch (IOException e) {
            return "";
        }
    }

    /** Writes text as UTF-8, replacing the file and creating its parent folders. */
    public static void writeFile(File file, String text) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            AppLog.e("writeFile " + file, e);
        }
    }

    /** An asset as UTF-8 text; "" when it is missing. */
    public static String readAsset(Context context, String name) {
        try (InputStream in = context.getAssets().open(name)) {
            return readStream(in);
        } catch (IOException e) {
            return "";
        }
    }

    private static String readStream(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int n;
        while ((n = in.read(chunk)) != -1) {
            buf.write(chunk, 0, n);
        }
        return new String(buf.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * A search key: with lowerCase the text is lower-cased, with removeAccents diacritics are
     * dropped ("Đà Nẵng" gives "Da Nang"). null gives "".
     */
    public static String normalize(String text, boolean lowerCase, boolean removeAccents) {
        if (text == null) {
            return "";
        }
        String result = text;
        if (removeAccents) {
            result = MARKS.matcher(Normalizer.normalize(result, Normalizer.Form.NFD)).replaceAll("")
                    .replace('đ', 'd').replace('Đ', 'D');
        }
        if (lowerCase) {
            result = result.toLowerCase(Locale.ROOT);
        }
        return result;
    }

    /** Time in millis with a SimpleDateFormat pattern, e.g. "yyyy-MM-dd". */
    public static String formatDate(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /** Time in millis as "yyyy-MM-dd". */
    public static String formatDate(long millis) {
        return formatDate(millis, "yyyy-MM-dd");
    }

    /** Two digits at least: 5 gives "05", 12 gives "12". */
    public static String formatDateNumber(int number) {
        return String.format(Locale.US, "%02d", number);
    }

    /** Seconds as "MM:SS", or "H:MM:SS" from one hour on. */
    public static String formatDuration(long seconds) {
        return android.text.format.DateUtils.formatElapsedTime(seconds);
    }

    public static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return false;
        }
    }

    /** This app's versionName; "" when unknown. */
    public static String versionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The share sheet for a plain text, with a subject and a chooser title. */
    public static void shareApp(Context context, String text, String subject, String chooserTitle) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        start(context, Intent.createChooser(intent, chooserTitle));
    }

    /** The store page of a package: the market app, else the Play web page. */
    public static void openStore(Context context, String packageName) {
        try {
            context.startActivity(newTask(context, new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageName))));
        } catch (ActivityNotFoundException e) {
            openUrl(context, "https://play.google.com/store/apps/details?id=" + packageName);
        }
    }

    /** Opens a URL (or market:// link) in the app that handles it. */
    public static void openUrl(Context context, String url) {
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** Starts the activity in a new task, closing every activity of the current one. */
    public static void restartActivity(Context context, Class<?> activityClass) {
        Intent intent = new Intent(context, activityClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    private static Intent newTask(Context context, Intent intent) {
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    private static void start(Context context, Intent intent) {
        try {
            context.startActivity(newTask(context, intent));
        } catch (ActivityNotFoundException e) {
            AppLog.e("no activity for " + intent);
        }
    }
}
