/*
 * Checks the horizontal stitching screen end to end, with native graphics so bitmaps hold real
 * pixels. Each test writes pictures into the Pictures folder and lets TestPictures open the screen
 * and pick them all. It then inspects the ImageViews in horizontal_frame_layout, the stitch_ PNG
 * that saving writes, or drag mode, which a button toggles through a static flag on the activity.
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
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HorizontalScrollViewToPictureActivityTest {
    private HorizontalScrollViewToPictureActivity screen;
    /**
     * Read from the display metrics after setup, so the assertions follow whatever screen
     * Robolectric configures.
     */
    private int height;

    /** Opens the screen and picks two pictures that the default 470 px screen height scales to 1000 and 235 px wide. */
    private LinearLayout openWithTwoPictures() throws Exception {
        TestPictures.write("a.png", 100, 47, Color.RED);
        TestPictures.write("b.png", 47, 94, Color.BLUE);
        return open();
    }

    private LinearLayout open() {
        screen = TestPictures.openAndPickAll(HorizontalScrollViewToPictureActivity.class);
        height = screen.getResources().getDisplayMetrics().heightPixels;
        return screen.findViewById(R.id.horizontal_frame_layout);
    }

    @Test
    public void linesPickedPicturesUpInOrderAtScreenHeight() throws Exception {
        LinearLayout strip = openWithTwoPictures();

        // Children follow the picker's order, which sorts file names, so a.png comes before b.png.
        assertEquals(2, strip.getChildCount());
        Bitmap first = bitmapOf(strip.getChildAt(0)), second = bitmapOf(strip.getChildAt(1));
        assertEquals(height, first.getHeight());
        assertEquals(1000, first.getWidth());
        assertEquals(Color.RED, first.getPixel(0, 0));
        assertEquals(height, second.getHeight());
        assertEquals(235, second.getWidth());
        assertEquals(Color.BLUE, second.getPixel(0, 0));
    }

    @Test
    public void cancelledPickerClosesTheScreen() {
        screen = Robolectric.setupActivity(HorizontalScrollViewToPictureActivity.class);
        // setupActivity has already started the picker for result; answering that request with
        // RESULT_CANCELED and no data must finish the screen.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void dragModeTrimsAndScrollsTheDraggedPicture() throws Exception {
        LinearLayout strip = openWithTwoPictures();
        Button drag = screen.findViewById(R.id.horizontal_testScrollViewBtn);

        drag.performClick();
        // The flag is a static field, so it is read on the class rather than on the instance.
        assertTrue(HorizontalScrollViewToPictureActivity.isClickHorizontal);
        assertEquals(screen.getString(R.string.slip), drag.getText());

        // A drag from x 50 to x 80 on the first picture, sent through the scroll view.
        View scrollView = screen.findViewById(R.id.horizontal_scrollview_sv);
        long now = SystemClock.uptimeMillis();
        // The events go to the scroll view, not the picture, so the assertions below hold only if
        // the touch reaches the picture under x 50.
        scrollView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 20, 0));
        scrollView.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 80, 20, 0));
        scrollView.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 80, 20, 0));
        View dragged = strip.getChildAt(0);
        // Both expected values follow the focus x of the last move, 80: the picture's layout width
        // drops from 1000 to 920 and it scrolls 81 px, one more than the focus.
        assertEquals(1000 - 80, dragged.getLayoutParams().width);
        assertEquals(81, dragged.getScrollX());

        // A second click turns drag mode off and restores the label.
        drag.performClick();
        assertFalse(HorizontalScrollViewToPictureActivity.isClickHorizontal);
        assertEquals(screen.getString(R.string.not_slip), drag.getText());
    }

    @Test
    public void saveWritesTheWholeStripAsOnePngAndCloses() throws Exception {
        openWithTwoPictures();

        screen.findViewById(R.id.horizontal_testBtn).performClick();

        // saved() matches only the stitch_ prefix, so exactly one file means one save per click.
        File[] saved = TestPictures.saved();
        assertEquals(1, saved.length);
        Bitmap png = BitmapFactory.decodeFile(saved[0].getPath());
        // The width is the sum of the scaled widths, 1000 + 235 = 1235; column 1 lies in the red
        // picture and column 1233 in the blue one.
        assertEquals(1000 + 235, png.getWidth());
        assertEquals(Color.RED, png.getPixel(1, 1));
        assertEquals(Color.BLUE, png.getPixel(png.getWidth() - 2, 1));
        assertEquals(screen.getString(R.string.sved_to_album), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void savingAfterAnOversizedPictureLeavesThePlaceholderUsable() throws Exception {
        TestPictures.writeNoise("noise.png", 8000, 470);
        LinearLayout strip = open();
        // The 8000x470 noise picture is not shown; the first child holds the light-blue
        // placeholder instead.
        assertEquals(0xFF90CAF9, bitmapOf(strip.getChildAt(0)).getPixel(0, 0));

        screen.findViewById(R.id.horizontal_testBtn).performClick();

        // Drawables from Resources share their bitmap, so a bitmap recycled while saving would
        // break every later use of the ying placeholder.
        assertFalse(((BitmapDrawable) screen.getResources().getDrawable(R.drawable.ying)).getBitmap().isRecycled());
    }

    @Test
    public void stripLongerThanFifteenScreensIsReplacedByOnePlaceholder() throws Exception {
        // At the 470 px height, 250x10 scales by 47 to 11750 px wide.
        TestPictures.write("wide.png", 250, 10, Color.RED);
        LinearLayout strip = open();

        assertEquals(1, strip.getChildCount());
        assertEquals(0xFF90CAF9, bitmapOf(strip.getChildAt(0)).getPixel(0, 0));
    }
}
