/*
 * Checks the start activity's camera-permission path, with the SDK's network requests turned off
 * before each test. Without the permission, the overlay's button requests CAMERA. A denial then
 * shows a toast and keeps the activity open, while a grant starts the scanner and finishes. With
 * the permission granted beforehand, the scanner opens at once, the overlay is never shown, and
 * pref_camera_permission is stored as false.
 */
package com.solvovex;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.microsoft.appcenter.AppCenter;
import com.solvovex.activity.ScannerActivity;
import com.solvovex.activity.StartActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Launch job: the camera-permission overlay, its request, and the way on to the scanner. */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Before
    public void setUp() {
        // Turns off the SDK's network requests so that launches under Robolectric make none.
        AppCenter.setNetworkRequestsAllowed(false);
    }

    @Test
    public void overlayAsksForTheCameraAndOnlyAGrantOpensTheScanner() {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        // Before any grant, nothing has been started.
        assertNull(shadow.getNextStartedActivity());

        activity.findViewById(R.id.camera_permission_button).performClick();
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);

        // The result callback is called directly, as the system would call it after the dialog,
        // reusing the recorded request code.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Camera access permission denied!", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // A denial leaves the overlay button in place so the user can ask again.
        assertNotNull(activity.findViewById(R.id.camera_permission_button));

        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertScannerOpened(activity);
    }

    @Test
    public void grantedCameraGoesStraightToTheScannerAndFirstRunStoresNoConsent() {
        Application app = RuntimeEnvironment.getApplication();
        // Granting before the build makes the start activity skip the overlay.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);

        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();

        assertScannerOpened(activity);
        assertNull(activity.findViewById(R.id.camera_permission_button));
        // The default of true would fail this check if the key were missing, so the key must exist
        // and hold false.
        assertFalse(app.getSharedPreferences("solvovex_prefs", Context.MODE_PRIVATE)
                .getBoolean("pref_camera_permission", true));
    }

    private static void assertScannerOpened(StartActivity activity) {
        // getNextStartedActivity consumes the oldest recorded start, so a second call would need a
        // second start.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScannerActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
