/*
 * Robolectric tests that start a local backend before each test and stop it after, then exercise
 * the analytics path end to end. One test presses the scanner's flash button, then checks the JSON
 * event the backend recorded and the FirebaseAnalytics log lines. The other posts an event
 * directly and checks that the HTTP client's connection returns to its pool once the answer is
 * handled.
 */
package com.solvovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.solvovex.activity.ScannerActivity;
import com.solvovex.application.SolvovexApplication;
import com.solvovex.backend.BackendServer;
import com.solvovex.utils.NetworkUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;

/** Job: a scanner button press reaches the backend as a signed analytics event and Firebase. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void flashButtonSendsSignedEvent() throws Exception {
        SolvovexApplication app = (SolvovexApplication) RuntimeEnvironment.getApplication();
        // Fixes the device id and country the event is expected to carry in the asserts below.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-7");
        app.setDetectedCountry("KR");
        ActivityController<ScannerActivity> controller = TestScanner.launch();
        ScannerActivity activity = controller.get();

        activity.findViewById(R.id.flashButton).performClick();

        JsonObject event = null;
        // The event can reach the server after performClick returns, so this polls up to 250 times
        // at 20 ms, about 5 s. If nothing arrives, event stays null and the first assert throws.
        for (int i = 0; i < 250 && event == null; i++) {
            for (String body : server.analyticsEvents()) {
                JsonObject e = new Gson().fromJson(body, JsonObject.class);
                // If several lightButton events were recorded, the last one read wins.
                if (e.get("eventType").getAsString().equals("lightButton")) event = e;
            }
            Thread.sleep(20);
        }
        assertEquals("on", event.get("eventTypeData").getAsString());
        assertEquals("device-7", event.get("uniqueDeviceId").getAsString());
        assertEquals("Android", event.get("osType").getAsString());
        assertTrue(event.get("appVersion").getAsString().startsWith("android "));
        assertEquals("KR", event.get("countryCode").getAsString());
        // All FirebaseAnalytics log messages are joined into one string, which also serves as the
        // assert's failure message.
        String firebase = ShadowLog.getLogsForTag("FirebaseAnalytics").stream().map(l -> l.msg).toList().toString();
        assertTrue(firebase, firebase.contains("lightButton data=lightButton") && firebase.contains("lightButton data=on"));
        // Takes the activity through its teardown so it does not outlive the test.
        controller.pause().stop().destroy();
    }

    @Test
    public void answeredEventHandsItsConnectionBack() throws Exception {
        // Reads the private static client by reflection, so the test depends on the field being
        // named mHttpClient.
        Field client = NetworkUtils.class.getDeclaredField("mHttpClient");
        client.setAccessible(true);
        ConnectionPool pool = ((OkHttpClient) client.get(null)).connectionPool();
        // Emptying the pool first means one idle connection afterwards can only come from this
        // post.
        pool.evictAll();
        NetworkUtils.postAnalyticsData(RuntimeEnvironment.getApplication(), "lightButton", "on", null, "KR");
        // Waits about 5 s at most for the connection to turn idle, which OkHttp does once the
        // response is closed.
        for (int i = 0; i < 250 && pool.idleConnectionCount() == 0; i++) Thread.sleep(20);
        assertEquals(1, server.analyticsEvents().size());
        assertEquals(1, pool.idleConnectionCount());
    }
}
