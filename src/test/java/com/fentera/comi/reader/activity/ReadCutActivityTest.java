/*
 * Checks that the crop screen, given a bitmap through ReadCutActivity.prepareBitmap, swaps its
 * crop button for a save button and writes exactly one JPEG whose centre is still red. Storage
 * permissions are granted on the application in setUp. The frame must be prepared before
 * buildActivity so that the screen can use it when created.
 */
package com.fentera.comi.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;

import com.fentera.comi.reader.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReadCutActivityTest {
    @Before
    public void setUp() throws Exception {
        ReaderTesting.setUp();
        // Grants both storage permissions on the shadowed application, so any permission check
        // made while saving passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Test
    public void aCutFrameIsSavedAsJpeg() throws Exception {
        // A solid red 300x400 frame, so any crop of it must still be red, which the pixel check
        // below relies on.
        Bitmap frame = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.RED);
        ReadCutActivity.prepareBitmap(frame);
        ReadCutActivity activity = Robolectric.buildActivity(ReadCutActivity.class).setup().get();
        // The condition holds at once: this is a single layout at 360x640 and one looper pass, so
        // the views have sizes before the clicks.
        ReaderTesting.waitFor(activity.getWindow().getDecorView(), () -> true);

        activity.findViewById(R.id.btn_cut_crop).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_cut_save).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_cut_crop).getVisibility());

        activity.findViewById(R.id.btn_cut_save).performClick();
        // The latest toast serves as the signal that saving has finished. Only after it appears is
        // the folder listed.
        ReaderTesting.waitFor(null, () -> ShadowToast.getLatestToast() != null);
        File[] saved = new File(ReadCutActivity.getReadCutLocalPath()).listFiles();
        assertTrue(saved != null && saved.length == 1);
        byte[] jpeg = java.nio.file.Files.readAllBytes(saved[0].toPath());
        Bitmap cut = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // A crop may shrink the frame's width but must not exceed the 300 pixels it started with.
        assertTrue(cut.getWidth() > 0 && cut.getWidth() <= 300);
        int pixel = cut.getPixel(cut.getWidth() / 2, cut.getHeight() / 2);
        // The margins allow for JPEG's lossy coding, which moves channel values a little away from
        // pure red (255, 0, 0).
        assertTrue(Color.red(pixel) > 200 && Color.green(pixel) < 60);
    }
}
