/*
 * Checks the vertical stitching screen end to end, with native graphics. Picked pictures are
 * checked as ImageViews in frame_layout scaled to the screen width, as a saved stitch_ PNG, and
 * through drag mode, which sets the static isClick flag that MoveScrollView reads. The last two
 * tests call the activity's sampling and placeholder methods directly, without picking.
 */
package com.tallavel.stitchpicture;

import static com.tallavel.stitchpicture.TestPictures.bitmapOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScrollViewToPictureActivityTest {
    /**
     * Placeholder colours: amber under a Chinese default locale, light blue under US English, as
     * the last test pins down.
     */
    private static final int AMBER = 0xFFFFE082, LIGHT_BLUE = 0xFF90CAF9;

    private ScrollViewToPictureActivity screen;
    /**
     * Screen width in pixels, read after setup; every picture is scaled to it, so a 100x50 picture
     * becomes width by width / 2.
     */
    private int width;

    /** Opens the screen and picks a 100x50 red and a 200x300 blue picture. */
    private LinearLayout openWithTwoPictures() throws Exception {
        TestPictures.write("a.png", 100, 50, Color.RED);
        TestPictures.write("b.png", 200, 300, Color.BLUE);
        return open();
    }

    private LinearLayout open() {
        screen = TestPictures.openAndPickAll(ScrollViewToPictureActivity.class);
        width = screen.getResources().getDisplayMetrics().widthPixels;
        return screen.findViewById(R.id.frame_layout);
    }

    @Test
    public void stacksPickedPicturesInOrderAtScreenWidth() throws Exception {
        LinearLayout strip = openWithTwoPictures();

        assertEquals(2, strip.getChildCount());
        Bitmap first = bitmapOf(strip.getChildAt(0)), second = bitmapOf(strip.getChildAt(1));
        assertEquals(width, first.getWidth());
        // Heights keep the aspect ratio: 50/100 gives width / 2 and 300/200 gives width * 3 / 2,
        // that is 160 and 480 px at a 320 px width.
        assertEquals(width / 2, first.getHeight());
        assertEquals(Color.RED, first.getPixel(0, 0));
        assertEquals(width, second.getWidth());
        assertEquals(width * 3 / 2, second.getHeight());
        assertEquals(Color.BLUE, second.getPixel(0, 0));
    }

    @Test
    public void cancelledPickerClosesTheScreen() {
        screen = Robolectric.setupActivity(ScrollViewToPictureActivity.class);
        // Answering the pending picker request with RESULT_CANCELED must close the screen, since
        // nothing was picked.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void dragModeTrimsAndScrollsTheDraggedPicture() throws Exception {
        LinearLayout strip = openWithTwoPictures();
        Button drag = screen.findViewById(R.id.testScrollViewBtn);
        assertEquals(screen.getString(R.string.not_slip), drag.getText());

        // Leaving the screen and coming back must keep the pictures draggable.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(screen);
        drag.performClick();
        assertTrue(ScrollViewToPictureActivity.isClick);
        assertEquals(screen.getString(R.string.slip), drag.getText());
        // Drag mode also swaps the button background; pixel 0,0 of its bitmap tells the on and off
        // drawables apart.
        assertEquals(0xFF81C784, ((BitmapDrawable) drag.getBackground()).getBitmap().getPixel(0, 0));

        // A drag of 30 px down on the second picture, sent through the scroll view.
        View scrollView = screen.findViewById(R.id.scrollview_sv);
        long now = SystemClock.uptimeMillis();
        // The first picture is width / 2 tall, so y lies 20 px into the second one.
        int y = width / 2 + 20;
        scrollView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, y, 0));
        scrollView.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 50, y + 30, 0));
        scrollView.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 50, y + 30, 0));
        // On the default 320x470 screen, focusY is 470 / 4 + 30 = 147.5, so the picture shrinks
        // from 480 to (int) 332.5 = 332 px and scrolls Math.round(147.5) + 1 = 149 px.
        float focusY = screen.getWindowManager().getDefaultDisplay().getHeight() / 4f + 30;
        View dragged = strip.getChildAt(1);
        assertEquals((int) (width * 3 / 2 - focusY), dragged.getLayoutParams().height);
        assertEquals(Math.round(focusY) + 1, dragged.getScrollY());
        // Only the touched picture moves; the first keeps scroll 0.
        assertEquals(0, strip.getChildAt(0).getScrollY());

        drag.performClick();
        assertFalse(ScrollViewToPictureActivity.isClick);
        assertEquals(screen.getString(R.string.not_slip), drag.getText());
        assertEquals(0xFFBDBDBD, ((BitmapDrawable) drag.getBackground()).getBitmap().getPixel(0, 0));
    }

    @Test
    public void saveWritesTheWholeStripAsOnePngAndCloses() throws Exception {
        openWithTwoPictures();

        screen.findViewById(R.id.testBtn).performClick();

        File[] saved = TestPictures.saved();
        assertEquals(1, saved.length);
        Bitmap png = BitmapFactory.decodeFile(saved[0].getPath());
        assertEquals(width, png.getWidth());
        // One screen wide and as tall as both scaled pictures, 160 + 480 = 640 px at a 320 px
        // width; row 1 is red and row 638 blue.
        assertEquals(width / 2 + width * 3 / 2, png.getHeight());
        assertEquals(Color.RED, png.getPixel(1, 1));
        assertEquals(Color.BLUE, png.getPixel(1, png.getHeight() - 2));
        assertEquals(screen.getString(R.string.sved_to_album), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void savingAfterAnOversizedPictureLeavesThePlaceholderUsable() throws Exception {
        // At 1000 dp tall, fifteen screen heights come to 15000 px, above this picture's 12000 px.
        TestPictures.writeNoise("noise.png", 320, 12000);
        LinearLayout strip = open();
        assertEquals(LIGHT_BLUE, bitmapOf(strip.getChildAt(0)).getPixel(0, 0));

        screen.findViewById(R.id.testBtn).performClick();

        // The ying bitmap is shared by every drawable loaded from the resource, so saving must not
        // have recycled it.
        assertFalse(((BitmapDrawable) screen.getResources().getDrawable(R.drawable.ying)).getBitmap().isRecycled());
    }

    @Test
    public void undecodableFileShowsThePlaceholder() throws Exception {
        TestPictures.write("a.png", 100, 50, Color.RED);
        // Three bytes that no decoder accepts; by name it sorts after a.png, so it becomes the
        // second child.
        Files.write(new File(TestPictures.dir(), "broken.png").toPath(), new byte[]{1, 2, 3});
        LinearLayout strip = open();

        Bitmap shown = bitmapOf(strip.getChildAt(1));
        assertEquals(LIGHT_BLUE, shown.getPixel(0, 0));
        assertEquals(width, shown.getWidth());
    }

    @Test
    public void stripLongerThanFifteenScreensIsReplacedByOnePlaceholder() throws Exception {
        // At a 320 px width, 10x250 scales by 32 to 8000 px tall, beyond fifteen heights of the
        // 470 px screen, 7050 px.
        TestPictures.write("tall.png", 10, 250, Color.RED);
        LinearLayout strip = open();

        assertEquals(1, strip.getChildCount());
        assertEquals(LIGHT_BLUE, bitmapOf(strip.getChildAt(0)).getPixel(0, 0));
    }

    @Test
    public void sampleSizeRoundsUpToAPowerOfTwoThenToAMultipleOfEight() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Rows are width, height and expected size against a 4,000,000-pixel cap; the sizes match
        // rounding up the root of the pixel ratio: 4000x3000 is 3 times the cap, root 1.7, so 2;
        // 6000x6000 gives root 3, so 4; 10000x10000 gives root 5, so 8; 20000x20000 gives root 10,
        // above 8, so the next multiple of eight, 16.
        int[][] sidesAndSizes = {{1000, 1000, 1}, {4000, 3000, 2}, {6000, 6000, 4}, {10000, 10000, 8}, {20000, 20000, 16}};
        for (int[] c : sidesAndSizes) {
            options.outWidth = c[0];
            options.outHeight = c[1];
            // Both screens run the same table, so their copies of the calculation must agree.
            assertEquals(c[2], new ScrollViewToPictureActivity().computeSampleSize(options, -1, 4000 * 1000));
            assertEquals(c[2], new HorizontalScrollViewToPictureActivity().computeSampleSize(options, -1, 4000 * 1000));
        }
    }

    @Test
    public void placeholderFollowsTheSystemLanguage() {
        // Built but not created, so createImageThumbnail runs without onCreate; a path that does
        // not exist yields the placeholder.
        ScrollViewToPictureActivity unstarted = Robolectric.buildActivity(ScrollViewToPictureActivity.class).get();
        Locale before = Locale.getDefault();
        try {
            Locale.setDefault(Locale.CHINA);
            assertEquals(AMBER, unstarted.createImageThumbnail("/no/such.png").getPixel(0, 0));
            Locale.setDefault(Locale.US);
            assertEquals(LIGHT_BLUE, unstarted.createImageThumbnail("/no/such.png").getPixel(0, 0));
        } finally {
            // Restores the locale so that later tests do not run under CHINA or US.
            Locale.setDefault(before);
        }
    }
}
