/*
 * Drives the home screen under Robolectric and checks each click through the shadow's queue of
 * started activities. The two scroll-view buttons open their screens at once. The web button
 * refuses an empty webPathEt with a toast and otherwise passes the typed address on as the WEBPATH
 * extra.
 */
package com.tallavel.stitchpicture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    @Test
    public void opensEachScreenAndRefusesAnEmptyAddress() {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);

        home.findViewById(R.id.scrollViewBtn).performClick();
        assertEquals(ScrollViewToPictureActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.horizontalScrollViewBtn).performClick();
        assertEquals(HorizontalScrollViewToPictureActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        home.findViewById(R.id.webViewBtn).performClick();
        // getNextStartedActivity takes intents off the queue, so null here proves the
        // empty-address click started nothing; the two earlier intents were already taken.
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(home.getString(R.string.input_web_path), ShadowToast.getTextOfLatestToast());

        ((EditText) home.findViewById(R.id.webPathEt)).setText("https://example.org/");
        home.findViewById(R.id.webViewBtn).performClick();
        Intent web = shadowOf(home).getNextStartedActivity();
        assertEquals(WebviewToPictureActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://example.org/", web.getStringExtra("WEBPATH"));
    }
}
