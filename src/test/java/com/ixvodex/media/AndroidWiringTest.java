package com.ixvodex.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Fails when the build breaks its Android wiring: linked resources, the app R and an alias R. */
@RunWith(RobolectricTestRunner.class)
public class AndroidWiringTest {
    @Test
    public void inflatesLayoutAndReadsStringsThroughBothRs() {
        Context context = RuntimeEnvironment.getApplication();
        View popup = LayoutInflater.from(context).inflate(com.alnolor.base.R.layout.activity_popup, null);
        assertNotNull(popup.findViewById(R.id.btn_close));
        assertEquals("Favorites", context.getString(2131821046));
        assertEquals(context.getString(R.string.close),
                context.getString(com.pelnotra.cdmusicplayer.R.string.close));
    }
}
