/*
 * Launches the app and checks that the main screen shows the Songs and Videos tabs and two track
 * titles from the scanned media.
 */
package com.ixvodex.media;

import static org.junit.Assert.assertTrue;

import com.ixvodex.media.activity.MainActivityNew;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherActivityListsTheLibrary() {
        MainActivityNew activity = Host.launch();
        String texts = Host.visibleTexts(activity.getWindow().getDecorView());
        assertTrue(texts, texts.contains("Songs") && texts.contains("Videos"));
        // The collected texts are the failure message, so a miss prints everything the screen
        // showed.
        assertTrue(texts, texts.contains("Morning Tone") && texts.contains("Low Hum"));
    }
}
