package com.ixvodex.media;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvodex.media.activity.MainActivityNew;
import com.ixvodex.media.service.MediaPlaybackService;
import com.ixvodex.media.setting.DataHolderNew;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import standin.MediaStoreProvider;

/**
 * What Android does around the app under Robolectric: storage granted, the media store
 * stand-in in place, the launcher intent started, started services created, and time let pass
 * for background work.
 */
public final class Host {

    private Host() {}

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Storage granted and the media store stand-in over stubs/media (or -Dmedia.dir). */
    public static void device() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO);
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    /** Copies stubs/media into the folder and points the stand-in at the copy, for tests that change files. */
    public static Path mediaCopy(File folder) throws IOException {
        Path stubs = Paths.get("stubs/media");
        Path media = folder.toPath();
        try (Stream<Path> files = Files.walk(stubs)) {
            for (Path from : (Iterable<Path>) files::iterator) {
                Path to = media.resolve(stubs.relativize(from).toString());
                if (!Files.exists(to)) Files.copy(from, to);
            }
        }
        System.setProperty("media.dir", media.toString());
        return media;
    }

    /** Starts the launcher activity and waits until its library is loaded and shown. */
    public static MainActivityNew launch() {
        device();
        // As in a new process the library is empty until this start's load has read it.
        DataHolderNew.listMusicAllSorted = new ArrayList<>();
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        MainActivityNew activity = (MainActivityNew) Robolectric.buildActivity(MainActivityNew.class, launch).setup().get();
        await(() -> !DataHolderNew.listMusicAllSorted.isEmpty());
        runStartedServices();
        return activity;
    }

    /** Creates the services the app asked to start, as the system would. */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            if (intent.getComponent() == null) continue;
            try {
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                MediaPlaybackService running = MediaPlaybackService.instance;
                if (type == MediaPlaybackService.class && running != null && running.getApplication() == app()) {
                    MediaPlaybackService.instance.onStartCommand(intent, 0, 1);
                } else {
                    Robolectric.buildService(type, intent).create().startCommand(0, 1);
                }
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets background work and the main looper run until the condition holds (at most 10 s). */
    public static void await(BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            idle();
        }
        idle();
    }

    /** The texts a person sees, one a line, in view order. */
    public static String visibleTexts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }
}
