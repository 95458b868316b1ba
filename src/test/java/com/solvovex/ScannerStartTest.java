/*
 * Drives the scanner activity under Robolectric against a local backend server that is started
 * before each test and stopped after it. The first test shows a dark picture to the camera and
 * waits for AR start and the first bandwidth sample to end. It then advances the main looper clock
 * to check that the flashlight hint appears, hides once the scene is lit, and gives way to the
 * no-recognition hint. The second test clears the country, lets a location lookup answer late, and
 * counts logged connection tests to show that another one runs.
 */
package com.solvovex;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.facebook.network.connectionclass.DeviceBandwidthSampler;
import com.solvovex.activity.ScannerActivity;
import com.solvovex.backend.BackendServer;
import com.solvovex.geolocation.LocationTester;
import com.vuforia.CameraDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;

import static com.solvovex.TestScanner.advance;
import static com.solvovex.TestScanner.close;
import static com.solvovex.TestScanner.launch;
import static com.solvovex.TestScanner.picture;
import static com.solvovex.TestScanner.started;
import static com.solvovex.TestScanner.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Scanner start job: AR init through the scanner's own code, then camera frames drive its hints. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.solvovex") // app code then reads the looper clock in System.currentTimeMillis
public class ScannerStartTest {
    /**
     * Local server that TestBackend.start points the app's API and media URLs at; each test gets a
     * new one.
     */
    private BackendServer backend;
    /**
     * Set by each test after launch; close ignores null, so a test that fails before launch still
     * reaches backend.stop.
     */
    private ActivityController<ScannerActivity> controller;

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start();
    }

    @After
    public void tearDown() {
        // Closing first stops the camera the tests share and resets its picture before the server
        // goes away.
        close(controller);
        backend.stop();
    }

    @Test
    public void arStartsAndFramesShowTheLowLightThenTheNothingRecognisedHint() throws Exception {
        // 0xFF202020 is an opaque dark grey, so every frame the scanner sees reads as low light.
        CameraDevice.getInstance().showPicture(picture("dark_wall", 0xFF202020));

        controller = launch();
        ScannerActivity scanner = controller.get();
        TextView hint = scanner.findViewById(R.id.popup_message_text);
        started(scanner);
        // the scanner's first connection test ends before hints are timed
        for (int i = 0; i < 2500 && DeviceBandwidthSampler.getInstance().isSampling(); i++) {
            // Sleeping lets the sampler's background download progress, and idling runs what it
            // posts to the main thread; after 2500 rounds of 10 ms the test goes on anyway.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        advance(3000); // low light is reported 3.5 s after resume once it lasted 2 s
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals(scanner.getString(R.string.popup_flashlight), hint.getText().toString());

        CameraDevice.getInstance().showPicture(null); // lit (mid-grey) scene
        // Half a second of lit frames is enough to hide the flashlight hint.
        advance(500);
        assertEquals(View.GONE, hint.getVisibility());
        advance(4000); // 7 s of scanning without recognition
        assertEquals(scanner.getString(R.string.popup_7sec), hint.getText().toString());
        assertEquals(View.VISIBLE, hint.getVisibility());
    }

    @Test
    public void connectionTestsRunOnceALateCountryArrives() throws Exception {
        controller = launch();
        ScannerActivity scanner = controller.get();
        started(scanner);
        // as on a device whose location lookup answers after the first connection check
        Field country = ScannerActivity.class.getDeclaredField("mCountryCode");
        country.setAccessible(true);
        // A null country is what the scanner holds while no lookup has answered.
        country.set(scanner, null);
        // 11 s of looper time lets the first connection check pass while the country is still
        // null.
        advance(11000);
        Field location = ScannerActivity.class.getDeclaredField("mLocationTester");
        location.setAccessible(true);
        ((LocationTester) location.get(scanner)).callLocationApis();
        // Tests counted so far, so the check below sees only tests started after the late country.
        long tests = connectionTests();
        advance(10000);
        // until advances up to 300 steps of 33 ms, sleeping 10 ms between them, so background
        // requests can finish.
        until(() -> connectionTests() > tests);
        assertTrue(connectionTests() > tests);
    }

    /**
     * Each connection test logs one line starting with minSpeed= under connectionTester, and the
     * count covers the whole test's log.
     */
    private static long connectionTests() {
        return ShadowLog.getLogsForTag("connectionTester").stream().filter(l -> l.msg.startsWith("minSpeed=")).count();
    }
}
