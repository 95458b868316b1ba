/*
 * Checks support classes of the scanner, each built fresh in its test: duration strings from the
 * timer, the location callback when nothing is known, the download-speed test against a local HTTP
 * server and against a closed port, and the developer-mode callback. Tests with background work
 * store the callback's arguments in an AtomicReference and pump the main looper until it is set.
 */
package com.solvovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.network.connectionclass.ConnectionClassManager;
import com.facebook.network.connectionclass.ConnectionQuality;
import com.solvovex.geolocation.LocationTester;
import com.solvovex.utils.ConnectionQualityTester;
import com.solvovex.utils.DevModeHelper;
import com.solvovex.utils.TimerUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicReference;

/** Rules of the scanner's support classes: analytics durations, country fallback, connection test, dev mode. */
@RunWith(RobolectricTestRunner.class)
public class ScannerSupportTest {

    /** Runs the main looper until the background work has called back. */
    private static void awaitMain(AtomicReference<?> result) throws InterruptedException {
        // At most 500 rounds of 20 ms; on timeout the loop just returns, and the caller's
        // result.get()[0] then fails the test on null.
        for (int i = 0; i < 500 && result.get() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void durationsAreSecondsSinceStartAndHeadsetSessionIsReportedOnce() {
        TimerUtil timer = new TimerUtil(); // not the app's: its singletons outlive a test
        // With no start time set, the duration reads "0".
        assertEquals("0", timer.getPlayingDuration());
        timer.setTrackingStartTime(System.currentTimeMillis() - 5500);
        // 5500 ms before now gives "5", so the duration is whole seconds with the fraction
        // dropped.
        assertEquals("5", timer.getPlayingDuration());
        timer.setHeadPhonesPluggedInStartTime(System.currentTimeMillis() - 12000);
        assertEquals("12", timer.getHeadPhoneDuration());
        // The second read gives "0", so a headset session is reported once and then cleared.
        assertEquals("0", timer.getHeadPhoneDuration());
    }

    @Test
    public void locationTesterCallsBackWithoutGeolocationWhenNoLocationIsKnown() throws Exception {
        AtomicReference<Object[]> result = new AtomicReference<>();
        // Under Robolectric no location is known, so the callback receives a null code and false
        // for geolocation.
        LocationTester tester = new LocationTester();
        tester.setCallback((code, isGeolocation) -> result.set(new Object[]{code, isGeolocation}));
        tester.callLocationApis();
        awaitMain(result);
        assertNull(result.get()[0]);
        assertEquals(false, result.get()[1]);
    }

    @Test
    public void connectionTestMeasuresTheDownload() throws Exception {
        // Port 0 lets the system choose a free port, and backlog 0 takes the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/100k.jpg", exchange -> {
            // The declared length of 100000 matches the bytes written, so the client reads a
            // complete body.
            exchange.sendResponseHeaders(200, 100_000);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(new byte[100_000]);
            }
        });
        server.start();
        try {
            // The connection-class manager is a shared singleton, and resetting it keeps samples
            // from earlier tests out of this measurement.
            ConnectionClassManager.getInstance().reset();
            AtomicReference<Object[]> result = new AtomicReference<>();
            ConnectionQualityTester tester = new ConnectionQualityTester();
            tester.setOnConnectionQualityTestedListener((quality, speed, country, playing) -> result.set(new Object[]{quality, speed}));
            tester.getConnectionQuality("http://127.0.0.1:" + server.getAddress().getPort() + "/100k.jpg");
            awaitMain(result);
            // Any quality except UNKNOWN, together with a positive speed, shows that the download
            // was timed.
            assertTrue(result.get()[0] != ConnectionQuality.UNKNOWN);
            assertTrue((double) result.get()[1] > 0);
        } finally {
            // stop(0) closes at once without waiting for open exchanges.
            server.stop(0);
        }
    }

    @Test
    public void connectionTestCallsBackWhenTheHostFails() throws Exception {
        int closedPort;
        // Binding port 0 and then closing the socket leaves a port that, most likely, nothing is
        // listening on.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        ConnectionClassManager.getInstance().reset();
        AtomicReference<Object[]> result = new AtomicReference<>();
        ConnectionQualityTester tester = new ConnectionQualityTester();
        tester.setOnConnectionQualityTestedListener((quality, speed, country, playing) -> result.set(new Object[]{quality, speed}));
        tester.getConnectionQuality("http://127.0.0.1:" + closedPort + "/100k.jpg");
        awaitMain(result);
        // A failed request still calls back, with UNKNOWN quality and zero speed.
        assertSame(ConnectionQuality.UNKNOWN, result.get()[0]);
        assertEquals(0.0, (double) result.get()[1], 0);
    }

    @Test
    public void devModeSwitchNotifiesTheRegisteredCallback() {
        AtomicReference<Boolean> called = new AtomicReference<>(false);
        DevModeHelper.DevModeCallback callback = () -> called.set(true);
        DevModeHelper helper = new DevModeHelper();
        helper.setDevModeCallback(callback);
        // Dev mode starts off; enableDevMode turns it on and runs the callback set beforehand.
        assertFalse(helper.isDevMode());
        helper.enableDevMode();
        assertTrue(helper.isDevMode());
        assertTrue(called.get());
    }
}
