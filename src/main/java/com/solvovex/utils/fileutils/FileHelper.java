/*
 * Saves the app's recorded clip into the shared Movies collection and supplies the folder that
 * holds cached videos. copyRecordedFile reads a fixed file from the private files directory. On
 * API 29 and up it writes through a MediaStore insert; below that it writes a plain file in the
 * public Movies directory. Only the plain file is passed to the media scanner, and the done icon
 * animates after a successful copy.
 */
package com.solvovex.utils.fileutils;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;

import com.solvovex.utils.LogService;
import com.solvovex.utils.UiUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileHelper {

    private static final String TAG = "FileHelper";

    /**
     * Copies the recorded clip into the public Movies folder under a new time-stamped name and shows
     * the done icon. Below API 29 it first asks for the storage permission; the activity's
     * onRequestPermissionsResult calls this again once it is granted.
     */
    public static void copyRecordedFile(Activity activity, ImageView doneIcon) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && ContextCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // The method returns without copying; request code 1 is what the permission result
            // callback receives.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            return;
        }
        // Locale.US keeps the digits ASCII under any device language. The millisecond field keeps
        // two saves in the same second from sharing a name.
        String name = "solvovex_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ".mp4";
        File target = null;
        // If the source clip is missing, the FileNotFoundException reaches the catch below: it is
        // logged, and the icon is not animated.
        try (InputStream in = new FileInputStream(new File(activity.getFilesDir(), "solvovexClip.mp4"))) {
            OutputStream out;
            // The MediaStore insert with a relative path needs no storage permission, which is why
            // the permission check above applies only below API 29.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Video.Media.DISPLAY_NAME, name);
                values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                values.put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_MOVIES);
                out = activity.getContentResolver().openOutputStream(
                        activity.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values));
            } else {
                File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
                dir.mkdirs();
                target = new File(dir, name);
                out = new FileOutputStream(target);
            }
            // The output has its own try, so it is flushed and closed before the input. A read
            // returning -1 (or 0) ends the copy.
            try (OutputStream o = out) {
                byte[] buffer = new byte[64 * 1024];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    o.write(buffer, 0, n);
                }
            }
        } catch (Exception e) {
            LogService.log(TAG, "Can not save the clip: " + e);
            return;
        }
        // target is set only on the pre-29 path; a MediaStore insert already creates the gallery
        // entry.
        if (target != null) {
            // Makes the clip show up in the gallery.
            MediaScannerConnection.scanFile(activity, new String[]{target.getPath()}, null, null);
        }
        UiUtils.animateAlpha(doneIcon);
    }

    /** The directory of cached videos under the app's cache dir, created if missing. */
    public static File getVideoCacheDir(Context context) {
        // mkdirs returning false for an existing folder is ignored; callers get the same path on
        // every call.
        File dir = new File(context.getCacheDir(), "video-cache");
        dir.mkdirs();
        return dir;
    }
}
