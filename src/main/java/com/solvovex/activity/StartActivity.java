/*
 * Works as the launch gate for the camera screen. onCreate starts AppCenter and Crashlytics, and
 * on the first run stores false for "pref_camera_permission". init then opens ScannerActivity
 * directly when the device is below API 23 or CAMERA is already granted; otherwise it adds
 * CameraPermissionFragment, whose button calls OverlayButtonClicked. That request's result either
 * opens the scanner or shows a toast.
 */
package com.solvovex.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.solvovex.R;
import com.solvovex.interfaces.OverlayCallback;
import com.solvovex.overlay.CameraPermissionFragment;
import com.solvovex.utils.PersistentUtils;
import com.solvovex.utils.UiUtils;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.ndk.CrashlyticsNdk;
import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.analytics.Analytics;
import com.microsoft.appcenter.crashes.Crashes;

import io.fabric.sdk.android.Fabric;

public class StartActivity extends AppCompatActivity implements OverlayCallback {
    private static final String TAG = "StartActivity";

    /**
     * Matched in onRequestPermissionsResult to recognise the camera request.
     */
    public static final int REQUEST_PERMISSION_FROM_CAMERA = 16;
    public static final int REQUEST_PERMISSION_FILE_WRITE = 18;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppCenter.start(getApplication(), "YOUR_APP_CENTER_APP_SECRET", Analytics.class, Crashes.class);
        Fabric.with(this, new Crashlytics(), new CrashlyticsNdk());

        setContentView(R.layout.activity_start);

        // Runs only once, because setFirstRun(false) is persisted inside the block.
        if(PersistentUtils.getFirstRun(this)) {

            PersistentUtils.setBoolean(this, false, "pref_camera_permission");
            PersistentUtils.setFirstRun(this, false); // false will be persisted, from this moment on
        }

        init();
    }

    /**
     * Only writes a debug log line.
     */
    public static void startTestMode() {
        Log.d(TAG, "Initialize Testmode");
    }

    private void init() {
        // Below API 23 permissions are granted at install time, so no runtime check is needed
        // there.
        if(checkBuildVersion() || isCameraAllowed()) {
            openSolvovexCameraView();
            return;
        }

        openOverlay();
    }

    private void openOverlay() {
        CameraPermissionFragment fragment = new CameraPermissionFragment();
        fragment.setCallback(StartActivity.this);
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction().add(R.id.start_activity_container_fl, fragment).commit();
    }

    private boolean isCameraAllowed() {
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    private boolean checkBuildVersion() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }

    private void openSolvovexCameraView() {
        Intent scannerIntent = new Intent(this, ScannerActivity.class);
        scannerIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(scannerIntent);
        // Finishing removes this screen from the back stack, so Back from the scanner does not
        // return to the overlay.
        finish();
    }

    @Override
    public void OverlayButtonClicked(int id) {

        // The id argument is not used. On pre-M devices the preference is stored as true before
        // the scanner opens.
        if(checkBuildVersion()) {
            PersistentUtils.setBoolean(this, true, "pref_camera_permission");
            openSolvovexCameraView();
            return;
        }

        if(isCameraAllowed()) {
            openSolvovexCameraView();
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    REQUEST_PERMISSION_FROM_CAMERA);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Other request codes are ignored. A denial leaves the overlay in place, so the button can
        // ask again.
        if(requestCode == REQUEST_PERMISSION_FROM_CAMERA ) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openSolvovexCameraView();
            } else {
                UiUtils.showToast(this,"Camera access permission denied!", Toast.LENGTH_SHORT);
            }
        }
    }
}
