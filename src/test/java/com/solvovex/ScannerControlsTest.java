/*
 * Runs the real ScannerActivity under Robolectric with two custom shadows. One is a geocoder that
 * puts every location in Korea. The other is a GLSurfaceView shadow whose holder reports a
 * 1920×1080 frame. launch() starts the scanner through TestScanner, and click() performs a click
 * and then drains the main looper so posted UI work has run before any assertion. Tests send
 * system broadcasts (wired headset, Bluetooth, connectivity), move the clock past 61 s with window
 * focus to reach standby, and check which activity each button starts. One test runs with a
 * British locale, one with Taiwanese Chinese, and one in dev mode. Dev mode is a singleton flag
 * that is cleared through reflection in a finally block.
 */
package com.solvovex;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.solvovex.activity.ScannerActivity;
import com.solvovex.activity.ShareActivityGlobal;
import com.solvovex.activity.StandByActivity;
import com.solvovex.activity.VideoListActivity;
import com.solvovex.activity.WebViewActivity;
import com.solvovex.application.SolvovexApplication;
import com.solvovex.backend.BackendServer;
import com.solvovex.utils.DevModeHelper;
import com.solvovex.utils.arutils.SolvoVexApplicationGLView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowGLSurfaceView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static com.solvovex.TestScanner.advance;
import static com.solvovex.TestScanner.close;
import static com.solvovex.TestScanner.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Scanner controls, no-network hint, standby, headset and country, run through the scanner itself. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.solvovex",
        shadows = {ScannerControlsTest.SeoulGeocoder.class, ScannerControlsTest.FramedGLSurfaceView.class})
public class ScannerControlsTest {

    /** The device's geocoder service: every place is in Korea. */
    @Implements(Geocoder.class)
    public static class SeoulGeocoder {
        /**
         * Reporting the geocoder as present lets the app go on to ask it for an address.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address address = new Address(Locale.KOREA);
            address.setCountryCode("KR");
            return Collections.singletonList(address);
        }
    }

    /** The camera view's surface: laid out, it has a frame. On the app's class, as Robolectric keeps the
     *  GLSurfaceView shadow an earlier test gave that subclass. */
    @Implements(SolvoVexApplicationGLView.class)
    public static class FramedGLSurfaceView extends ShadowGLSurfaceView {
        /**
         * Gives the GL view a non-empty frame, so code that reads its size sees a 1920×1080
         * landscape surface.
         */
        private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            @Override
            public Rect getSurfaceFrame() {
                return new Rect(0, 0, 1920, 1080);
            }
        };

        @Override
        @Implementation
        protected SurfaceHolder getHolder() {
            return holder;
        }
    }

    private BackendServer backend;
    private ActivityController<ScannerActivity> controller;
    // Set by launch(), which each test calls first.
    private ScannerActivity scanner;

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start();
    }

    @After
    public void tearDown() {
        close(controller);
        backend.stop();
    }

    private void launch() throws InterruptedException {
        controller = TestScanner.launch();
        scanner = controller.get();
        started(scanner);
    }

    private void click(int id) {
        scanner.findViewById(id).performClick();
        // Idling after the click makes handlers posted by the click run before the test reads the
        // views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String hint() {
        TextView hint = scanner.findViewById(R.id.popup_message_text);
        // Returns null for a hidden hint, so assertNull(hint()) means no hint is showing.
        return hint.getVisibility() == View.VISIBLE ? hint.getText().toString() : null;
    }

    private Intent nextStarted(Class<?> activity) {
        Intent intent = shadowOf(scanner).getNextStartedActivity();
        // Consumes the next started intent and fails if it targets a different activity.
        assertEquals(activity.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private int zoomBadge() {
        // The background's resource id tells which zoom badge (zoom1x or zoom3x) is shown.
        return shadowOf(scanner.findViewById(R.id.zoomFactorView).getBackground()).getCreatedFromResId();
    }

    /** Visibility of the flash, feed, artist and shop buttons. */
    private List<Integer> cornerButtons() {
        List<Integer> visibility = new ArrayList<>();
        // The order here matches the expected lists: flash, feed, artist, shop.
        for (int id : new int[]{R.id.flashButton, R.id.video_list_button, R.id.artist_button, R.id.shop_button}) {
            visibility.add(scanner.findViewById(id).getVisibility());
        }
        return visibility;
    }

    /** A two-finger move on the overlay from one finger span to the next. */
    private void pinch(int... spans) {
        // The overlay that takes touches is the flash button's parent.
        View overlay = (View) scanner.findViewById(R.id.flashButton).getParent();
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < spans.length; i++) {
            // The first event puts a second finger down (pointer index 1); each later span is a
            // move of both fingers.
            int action = i == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
                    : MotionEvent.ACTION_MOVE;
            MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
            MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            for (int p = 0; p < 2; p++) {
                props[p].id = p;
                props[p].toolType = MotionEvent.TOOL_TYPE_FINGER;
                // The fingers sit at x = 1500 ± span/2, both at y = 500; span 400 gives x 1300 and
                // 1700.
                coords[p].x = 1500 + (p == 0 ? -1 : 1) * spans[i] / 2f;
                coords[p].y = 500;
            }
            // Every event shares down time t and is 20 ms after the one before, with 2 pointers.
            overlay.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        }
    }

    @Test
    @Config(qualifiers = "en-rGB")
    public void controlsActHeadsetUnmutesAndIdleScannerGoesToTheFeedInStandby() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The app needs the coarse location permission and a last known location. Any coordinates
        // give KR through the geocoder shadow.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location seoul = new Location(LocationManager.GPS_PROVIDER);
        seoul.setLatitude(37.57);
        seoul.setLongitude(126.98);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, seoul);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Volume 7 is set before launch, so the app has it to save before it mutes.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        launch();
        // The geocoder shadow's KR becomes the application's detected country.
        assertEquals("KR", ((SolvovexApplication) app).getDetectedCountry());

        // headphone-only sound: muted while scanning, the saved volume comes back with a headset
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        audio.setWiredHeadsetOn(true);
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG));
        shadowOf(Looper.getMainLooper()).idle();
        // The wired headset broadcast restores the saved 7.
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // a Bluetooth headset leaving mutes it, one connecting brings the volume back
        audio.setWiredHeadsetOn(false);
        // The Bluetooth state is read from the adapter's headset profile when the link broadcasts
        // arrive.
        ShadowBluetoothAdapter bluetooth = shadowOf(BluetoothAdapter.getDefaultAdapter());
        bluetooth.setEnabled(true);
        bluetooth.setProfileConnectionState(BluetoothHeadset.HEADSET, BluetoothHeadset.STATE_DISCONNECTED);
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        bluetooth.setProfileConnectionState(BluetoothHeadset.HEADSET, BluetoothHeadset.STATE_CONNECTED);
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // With the en-GB locale and KR detected, the flash and feed buttons show and the artist
        // and shop buttons are gone.
        assertEquals(Arrays.asList(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE), cornerButtons());
        View flash = scanner.findViewById(R.id.flashButton);
        click(R.id.flashButton);
        // Each tap toggles the flash button's selected state.
        assertTrue(flash.isSelected());
        click(R.id.flashButton);
        assertFalse(flash.isSelected());

        click(R.id.infoButton);
        // The info button shows its hint. The headphone button's first tap swaps in its own hint
        // and its second tap hides it.
        assertEquals(scanner.getString(R.string.popup_icon_info), hint());
        click(R.id.headphoneButton);
        assertEquals(scanner.getString(R.string.popup_headphones), hint());
        click(R.id.headphoneButton);
        assertNull(hint());

        click(R.id.zoomLayout);
        // A tap cycles the zoom from 1x to 3x, and the next tap back to 1x.
        assertEquals(R.drawable.zoom3x, zoomBadge());
        click(R.id.zoomLayout);
        assertEquals(R.drawable.zoom1x, zoomBadge());
        pinch(400, 500, 2500, 1250); // x5 is held at 3, then halved to 1.5
        // The pinch ends at 1.5, which still shows the 1x badge.
        assertEquals(R.drawable.zoom1x, zoomBadge());

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so that it can be restored below.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // Losing the active network and broadcasting the change shows the no-connection hint;
        // restoring it clears the hint.
        assertEquals(scanner.getString(R.string.popup_no_conn), hint());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(hint());

        click(R.id.video_list_button);
        // The first tap opens the feed.
        nextStarted(VideoListActivity.class);
        click(R.id.video_list_button); // a second tap before the feed shows opens nothing
        assertNull(shadowOf(scanner).getNextStartedActivity());

        controller.windowFocusChanged(true);
        advance(61_000);
        // After 61 s with window focus and no activity, the scanner opens the feed with the
        // standby flag set.
        assertTrue(nextStarted(VideoListActivity.class).getBooleanExtra(VideoListActivity.STANDBY_FLAG, false));

        // the camera swap pauses and resumes the scanner through a standby screen that closes at once
        click(R.id.camera_swap_button);
        Intent swap = nextStarted(StandByActivity.class);
        // Creating the standby activity from the swap intent is enough for it to finish itself.
        assertTrue(Robolectric.buildActivity(StandByActivity.class, swap).create().get().isFinishing());
    }

    @Test
    @Config(qualifiers = "zh-rTW")
    public void chineseDeviceOpensArtistAndShopPagesAndTheStandbyScreen() throws Exception {
        launch();
        // With zh-TW the visibility is the reverse: only the artist and shop buttons show.
        assertEquals(Arrays.asList(View.GONE, View.GONE, View.VISIBLE, View.VISIBLE), cornerButtons());
        click(R.id.artist_button);
        // The artist button opens a web view activity. Built from that intent, the activity loads
        // the URL it was given.
        Intent artists = nextStarted(WebViewActivity.class);
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, artists).setup().get();
        assertEquals("https://www.arviewer-cn.example/mobileweb/workslist",
                shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertEquals(4, page.getRequestedOrientation());
        click(R.id.shop_button);
        // The shop button passes its page in the "web_view_url" extra.
        assertEquals("https://www.arviewer-cn.example/mobileweb/derivativelist",
                nextStarted(WebViewActivity.class).getStringExtra("web_view_url"));

        controller.windowFocusChanged(true);
        advance(61_000);
        // Under this locale the idle timeout starts StandByActivity instead of the feed.
        StandByActivity standby = Robolectric.buildActivity(StandByActivity.class, nextStarted(StandByActivity.class)).setup().get();
        TextView text = standby.findViewById(R.id.stand_by_text);
        assertEquals(standby.getString(R.string.standby_text_cn), text.getText().toString());
        // The standby screen stays open until its layout is tapped.
        assertFalse(standby.isFinishing());
        standby.findViewById(R.id.stand_by_layout).performClick();
        assertTrue(standby.isFinishing());
    }

    @Test
    public void devModeShowsTheRecordButtonForAnOpenEndedRecording() throws Exception {
        launch();
        // The record bar is hidden without dev mode, since nothing is playing.
        assertEquals(View.GONE, scanner.findViewById(R.id.rec_layout).getVisibility());
        try {
            DevModeHelper.getInstance().enableDevMode();
            assertEquals(View.VISIBLE, scanner.findViewById(R.id.rec_layout).getVisibility());
            click(R.id.rec_button);
            advance(30_000); // no countdown ends it
            assertNull(shadowOf(scanner).getNextStartedActivity());
            // The second tap stops the recording, and 100 ms later the share screen starts.
            click(R.id.rec_button);
            advance(100);
            nextStarted(ShareActivityGlobal.class);
        } finally {
            // The singleton outlives the test, so the flag is cleared even when an assertion
            // fails, and later tests start without dev mode.
            Field devMode = DevModeHelper.class.getDeclaredField("devMode");
            devMode.setAccessible(true);
            devMode.setBoolean(DevModeHelper.getInstance(), false);
        }
    }
}
