/*
 * Starts the web capture screen with a WEBPATH extra and follows it from loading to saving.
 * Robolectric's WebView only records loads, so the test signals the page's end by calling the
 * client's onPageFinished directly, then checks that the view appears, the progress dialog closes,
 * and saving writes one screen-wide PNG and returns home.
 */
package com.tallavel.stitchpicture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.lafonapps.common.preferences.CommonConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebviewToPictureActivityTest {
    @Test
    public void loadsTheAddressShowsTheFinishedPageAndSavesIt() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebviewToPictureActivity.class)
                .putExtra("WEBPATH", "https://example.org/");
        // Set before the screen is built; the banner assertion below checks that the false value
        // took effect.
        CommonConfig.sharedCommonConfig.shouldShowBannerView = false;
        WebviewToPictureActivity screen = Robolectric.buildActivity(WebviewToPictureActivity.class, intent).setup().get();
        WebView webView = screen.findViewById(R.id.webView);
        assertEquals("https://example.org/", shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.GONE, webView.getVisibility());
        // While loading, the WebView stays hidden behind a showing dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.GONE, screen.findViewById(R.id.banner_view_container).getVisibility());

        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://example.org/");
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Runs the work posted to the main looper before the save button is pressed.
        shadowOf(Looper.getMainLooper()).idle();

        screen.findViewById(R.id.testBtn).performClick();
        File[] saved = TestPictures.saved();
        assertEquals(1, saved.length);
        // The saved picture is as wide as the screen.
        assertEquals(screen.getResources().getDisplayMetrics().widthPixels, BitmapFactory.decodeFile(saved[0].getPath()).getWidth());
        assertEquals(screen.getString(R.string.sved_to_album), ShadowToast.getTextOfLatestToast());
        // Saving then starts the home screen.
        assertEquals(HomeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
