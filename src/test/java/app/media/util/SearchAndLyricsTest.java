package app.media.util;

import static org.junit.Assert.assertEquals;

import com.ixvodex.media.media.AudioData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rule of the joined pieces: search keys (DateUtils.normalize); .lrc lyrics are PlayerJobsTest's. */
@RunWith(RobolectricTestRunner.class)
public class SearchAndLyricsTest {

    @Test
    public void searchNameIsLowerCaseWithoutAccents() {
        AudioData song = new AudioData();
        song.setDisplayName("Bài Hát Đẹp Café");
        assertEquals("bai hat dep cafe", song.getSearchNameExt());
    }
}
