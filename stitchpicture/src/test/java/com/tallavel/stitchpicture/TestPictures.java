/*
 * Shared fixtures for the screen tests. Pictures are written into the external Pictures folder,
 * where the picker lists them. openAndPickAll starts a screen, builds the picker from the intent
 * that screen started for result, ticks every row, presses OK and feeds the picker's result back.
 * saved() then finds what the screens wrote by the stitch_ prefix.
 */
package com.tallavel.stitchpicture;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

import cn.com.mark.multiimage.core.ImageMainActivity;

/** Pictures in the device's Pictures folder, the picker a screen opens, and the pictures saved. */
final class TestPictures {
    static File dir() {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The folder may not exist in a fresh sandbox; the result of mkdirs is ignored, since it
        // is false when the folder already exists.
        dir.mkdirs();
        return dir;
    }

    /** Writes a PNG of one colour into Pictures. */
    static void write(String name, int width, int height, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        save(name, bitmap);
    }

    /** Writes a PNG of random pixels into Pictures, so that its JPEG of quality 100 stays large. */
    static void writeNoise(String name, int width, int height) throws IOException {
        // Seed 1 gives the same pixels on every run, and OR-ing in 0xFF000000 makes every pixel
        // opaque.
        int[] pixels = new Random(1).ints(width * height).map(pixel -> pixel | 0xFF000000).toArray();
        save(name, Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888));
    }

    private static void save(String name, Bitmap bitmap) throws IOException {
        try (FileOutputStream out = new FileOutputStream(new File(dir(), name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Opens the screen, then ticks every picture in the picker it opened and presses OK. */
    static <T extends Activity> T openAndPickAll(Class<T> screenClass) {
        T screen = Robolectric.setupActivity(screenClass);
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        // Fails early if the screen opened anything other than the picker.
        assertEquals(ImageMainActivity.class.getName(), request.intent.getComponent().getClassName());
        ImageMainActivity picker = Robolectric.buildActivity(ImageMainActivity.class, request.intent).setup().get();
        // Relies on the picker's layout: the root under content holds the OK button as child 0 and
        // the list as child 1.
        ViewGroup layout = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ListView list = (ListView) layout.getChildAt(1);
        for (int i = 0; i < list.getCount(); i++) {
            list.setItemChecked(i, true);
        }
        layout.getChildAt(0).performClick();
        shadowOf(screen).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Runs the work posted to the main looper, so the strip is filled before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    static Bitmap bitmapOf(View imageView) {
        return ((BitmapDrawable) ((ImageView) imageView).getDrawable()).getBitmap();
    }

    /** The pictures the screens saved. */
    static File[] saved() {
        // dir() creates the folder first, so listFiles has a folder to read.
        return dir().listFiles((dir, name) -> name.startsWith("stitch_"));
    }
}
