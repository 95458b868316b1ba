package com.solvovex;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.facebook.network.connectionclass.DeviceBandwidthSampler;
import com.solvovex.activity.ScannerActivity;
import com.solvovex.backend.BackendServer;
import com.vuforia.CameraDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Scanner start job: AR init through the scanner's own code, then camera frames drive its hints. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.solvovex") // app code then reads the looper clock in System.currentTimeMillis
public class ScannerStartTest {
    private BackendServer backend;
    private ActivityController<ScannerActivity> controller;

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy(); // the scanner stops the camera
        CameraDevice.getInstance().showPicture(null);
        backend.stop();
    }

    private static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void arStartsAndFramesShowTheLowLightThenTheNothingRecognisedHint() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        File dark = new File(app.getFilesDir(), "dark_wall.png");
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF202020);
        try (OutputStream out = new FileOutputStream(dark)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        CameraDevice.getInstance().showPicture(dark);

        controller = Robolectric.buildActivity(ScannerActivity.class).setup();
        ScannerActivity scanner = controller.get();
        View startScreen = scanner.findViewById(R.id.start_animation_view);
        TextView hint = scanner.findViewById(R.id.popup_message_text);
        // AR init runs on its own thread; the start screen hides when it is done and the 3 s animation ran
        for (int i = 0; i < 500 && startScreen.getVisibility() != View.GONE; i++) {
            Thread.sleep(10);
            advance(20);
        }
        assertEquals(View.GONE, startScreen.getVisibility());
        // the scanner's first connection test (to a host that does not resolve) ends before hints are timed
        for (int i = 0; i < 2500 && DeviceBandwidthSampler.getInstance().isSampling(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        advance(3000); // low light is reported 3.5 s after resume once it lasted 2 s
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals(scanner.getString(R.string.popup_flashlight), hint.getText().toString());

        CameraDevice.getInstance().showPicture(null); // lit (mid-grey) scene
        advance(500);
        assertEquals(View.GONE, hint.getVisibility());
        advance(4000); // 7 s of scanning without recognition
        assertEquals(scanner.getString(R.string.popup_7sec), hint.getText().toString());
        assertEquals(View.VISIBLE, hint.getVisibility());
    }
}
