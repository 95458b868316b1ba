package com.solvovex;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.View;

import com.solvovex.activity.ScannerActivity;
import com.vuforia.CameraDevice;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The device host of the scanner tests. */
final class TestScanner {

    /** Grants the camera, sends the device's sticky connectivity broadcast and starts the scanner. */
    static ActivityController<ScannerActivity> launch() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        return Robolectric.buildActivity(ScannerActivity.class).setup();
    }

    /** Closes the scanner (it stops the camera, which the tests share) and clears the camera's picture. */
    static void close(ActivityController<ScannerActivity> scanner) {
        if (scanner != null) {
            scanner.pause().stop().destroy();
        }
        CameraDevice.getInstance().showPicture(null);
    }

    /** A one-colour picture for the camera; its name is the target it shows. */
    static File picture(String name, int argb) throws IOException {
        File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), name + ".png");
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(argb);
        try (OutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return picture;
    }

    /** The scanner's renderer, called as its GL host would. */
    static GLSurfaceView.Renderer renderer(ScannerActivity scanner) throws ReflectiveOperationException {
        Field renderer = ScannerActivity.class.getDeclaredField("mRenderer");
        renderer.setAccessible(true);
        return (GLSurfaceView.Renderer) renderer.get(scanner);
    }

    /** Runs the scanner's camera frames and timers for the given time. */
    static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the scanner (camera frames, background loads) until the condition holds or 10 s passed. */
    static void until(BooleanSupplier condition) throws InterruptedException {
        until(300, 33, condition);
    }

    /** Runs the scanner until AR init is done and the start animation ran: the start screen is gone. */
    static void started(ScannerActivity scanner) throws InterruptedException {
        View startScreen = scanner.findViewById(R.id.start_animation_view);
        until(500, 20, () -> startScreen.getVisibility() == View.GONE);
        assertEquals(View.GONE, startScreen.getVisibility());
    }

    private static void until(int steps, long ms, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < steps && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            advance(ms);
        }
    }
}
