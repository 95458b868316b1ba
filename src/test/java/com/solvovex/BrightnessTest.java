/*
 * A Robolectric test that shows solid-colour pictures to the Vuforia camera and checks the
 * brightness computed from each frame. A registered callback stores BrightnessUtils' result for
 * each frame in an AtomicInteger, which the test reads after advancing time by 100 ms.
 */
package com.solvovex;

import android.Manifest;
import android.app.Application;

import com.solvovex.utils.arutils.video.BrightnessUtils;
import com.vuforia.CameraDevice;
import com.vuforia.Vuforia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The low-light rule reads luminance: green counts most and blue least, so saturated blue is dark. */
@RunWith(RobolectricTestRunner.class)
public class BrightnessTest {

    @Test
    public void frameBrightnessIsLuminanceOfThePicture() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Vuforia.init(app);
        AtomicInteger brightness = new AtomicInteger(-1);
        Vuforia.registerCallback(state -> brightness.set(BrightnessUtils.getBrightnessFromFrame(state)));
        CameraDevice camera = CameraDevice.getInstance();
        camera.init(CameraDevice.CAMERA_DIRECTION.CAMERA_DIRECTION_DEFAULT);
        camera.start();
        try {
            int[] colors = {0xFFFF0000, 0xFF00FF00, 0xFF0000FF};
            // Worked from the weights with integer division: red gives 299 × 255 / 1000 = 76,
            // green 587 × 255 / 1000 = 149, and blue 114 × 255 / 1000 = 29. The per-pixel average
            // keeps these for any image size.
            int[] luminance = {76, 149, 29};
            for (int i = 0; i < colors.length; i++) {
                camera.showPicture(TestScanner.picture("colour" + i, colors[i]));
                TestScanner.advance(100);
                assertEquals(luminance[i], brightness.get());
            }
        } finally {
            // Teardown sits in finally, so a failed assert still releases the camera and the
            // engine before other tests run.
            camera.deinit();
            camera.showPicture(null);
            Vuforia.deinit();
        }
    }
}
