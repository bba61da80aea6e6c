/*
 * Turns a scrollable view's full content into one PNG. Each public method works out the content
 * size: the summed child heights, the summed child widths, or the page height scaled to pixels.
 * savePng then allocates a bitmap of that size and draws the view into it. It writes the result to
 * the public Pictures folder under a time-stamped name and asks the media scanner to index the
 * file.
 */
package com.tallavel.stitchpicture.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Draws the whole content of a scroll view or a web page into one picture and saves it to the album. */
public class ContentToPictureUtils {

    public static void scrollviewContent2Png(Activity activity, ScrollView scrollView) {
        int height = 0;
        // A ScrollView holds one child, so this sum is that child's height. A 3000 px child on a
        // 1200 px screen gives a 3000 px tall picture.
        for (int i = 0; i < scrollView.getChildCount(); i++) {
            height += scrollView.getChildAt(i).getHeight();
        }
        savePng(activity, scrollView, scrollView.getWidth(), height);
    }

    public static void horizontalScrollViewContent2Png(Activity activity, HorizontalScrollView scrollView) {
        int width = 0;
        // The same sum across, so the width is the child's full width while the height is the
        // visible one.
        for (int i = 0; i < scrollView.getChildCount(); i++) {
            width += scrollView.getChildAt(i).getWidth();
        }
        savePng(activity, scrollView, width, scrollView.getHeight());
    }

    /** The whole page, not only its visible part: WebView.enableSlowWholeDocumentDraw allows it. */
    public static void webviewContent2Png(Activity activity, WebView webView) {
        // The content height is in CSS pixels; the density turns it into the screen's.
        float density = activity.getResources().getDisplayMetrics().density;
        // The cast truncates. A content height of 2000 at density 2.75 gives 5500 px.
        int pageHeight = (int) (webView.getContentHeight() * density);
        // max keeps the picture at least as tall as the view when the page is shorter than it.
        savePng(activity, webView, webView.getMeasuredWidth(), Math.max(pageHeight, webView.getMeasuredHeight()));
    }

    /** Saves the view drawn at the given size as a PNG in the public Pictures folder and adds it to the album. */
    private static void savePng(Activity activity, View view, int width, int height) {
        // Width and height must be positive, or createBitmap throws, so this needs a laid-out
        // view. ARGB_8888 takes 4 bytes per pixel: 1080 by 5500 is about 23.8 MB.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The result is ignored; mkdirs returns false when the folder already exists, which is
        // harmless.
        dir.mkdirs();
        // Millisecond timestamps keep names distinct unless two saves land in the same
        // millisecond.
        File file = new File(dir, "stitch_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The quality of 100 has no effect on PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.e("ContentToPictureUtils", "savePng: " + file, e);
        } finally {
            // Runs whether or not the write failed, freeing the pixel memory at once; the bitmap
            // must not be used afterwards.
            bitmap.recycle();
        }
        // The scan is asynchronous. A null MIME type lets the scanner infer it from the extension,
        // and a null callback means no completion notice.
        MediaScannerConnection.scanFile(activity, new String[]{file.getPath()}, null, null);
    }
}
