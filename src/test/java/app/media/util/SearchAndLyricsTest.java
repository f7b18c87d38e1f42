package app.media.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixvodex.media.media.AudioData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Rules of the joined pieces: search keys (DateUtils.normalize) and .lrc lyrics (LrcParser). */
@RunWith(RobolectricTestRunner.class)
public class SearchAndLyricsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void searchNameIsLowerCaseWithoutAccents() {
        AudioData song = new AudioData();
        song.setDisplayName("Bài Hát Đẹp Café");
        assertEquals("bai hat dep cafe", song.getSearchNameExt());
    }

    @Test
    public void lrcNextToTheSongGivesItsLinesInTimeOrder() throws Exception {
        File song = folder.newFile("Night Walk.wav");
        Files.write(new File(folder.getRoot(), "Night Walk.lrc").toPath(),
                "[ar:Someone]\n[00:12.00]Second line\n[00:01.50]First line\n".getBytes(StandardCharsets.UTF_8));
        final String[] got = new String[2];
        CountDownLatch done = new CountDownLatch(1);
        MediaHelper.fetchLyrics("Night Walk", "Someone", song.getPath(), (title, lyric) -> {
            got[0] = title;
            got[1] = lyric;
            done.countDown();
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals("First line\nSecond line", got[1]);
    }
}
