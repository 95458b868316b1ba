/*
 * Estimates download bandwidth: getConnectionQuality starts the device bandwidth sampler and
 * downloads the given URL with OkHttp in the background. done then stops sampling, reads the
 * quality class and kbit/s from ConnectionClassManager and posts them to the listener on the main
 * thread. When sampling yielded no quality, the downloaded byte count and elapsed time are fed in
 * as a sample instead. Sampler and manager are process-wide singletons, so overlapping tests share
 * one measurement.
 */
package com.solvovex.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.facebook.network.connectionclass.ConnectionClassManager;
import com.facebook.network.connectionclass.ConnectionQuality;
import com.facebook.network.connectionclass.DeviceBandwidthSampler;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Measures the connection by downloading a test file while the bandwidth sampler runs. The
 * listener is always called on the main thread, also when the download fails (then with what
 * was measured, at least 0 kbit/s).
 */
public class ConnectionQualityTester {

    public interface OnConnectionTestedListener {
        /**
         * This class always passes playing as false; country is read from Utils.getDeviceCountry
         * when the result is posted.
         */
        void onTestDone(ConnectionQuality quality, double measuredSpeed, String country, boolean playing);
    }

    /**
     * Shared by all testers; a call exceeding 20 seconds in total ends as a failure.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder().callTimeout(20, TimeUnit.SECONDS).build();
    /**
     * Read on the main thread when the result is delivered, so whichever listener is set at that
     * moment is called.
     */
    private OnConnectionTestedListener mListener;

    public void setOnConnectionQualityTestedListener(OnConnectionTestedListener listener) {
        mListener = listener;
    }

    public void getConnectionQuality(String url) {
        DeviceBandwidthSampler.getInstance().startSampling();
        // elapsedRealtime is monotonic, so wall-clock changes don't distort the measured duration.
        final long start = SystemClock.elapsedRealtime();
        CLIENT.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogService.log("connectionTester", "test download failed: " + e);
                // No bytes and no time, so the report is whatever the sampler measured on its own.
                done(0, 0);
            }

            @Override
            public void onResponse(Call call, Response response) {
                long bytes = 0;
                try (ResponseBody body = response.body()) {
                    // An error status or a missing body counts as 0 bytes, so only a real payload
                    // can become a fallback sample.
                    if (response.isSuccessful() && body != null) {
                        bytes = body.bytes().length;
                    }
                } catch (IOException e) {
                    LogService.log("connectionTester", "test download failed: " + e);
                }
                // Time from the request's start to the end of reading the whole body.
                done(bytes, SystemClock.elapsedRealtime() - start);
            }
        });
    }

    private void done(long bytes, long millis) {
        DeviceBandwidthSampler.getInstance().stopSampling();
        ConnectionClassManager manager = ConnectionClassManager.getInstance();
        // Where the device's traffic counters give no sample, the download itself is the sample.
        if (manager.getCurrentBandwidthQuality() == ConnectionQuality.UNKNOWN && bytes > 0) {
            // Example: 500000 bytes in 2000 ms is 4000000 bits over 2 s, about 2000 kbit/s; max(1,
            // …) keeps the duration positive.
            manager.addBandwidth(bytes, Math.max(1, millis));
        }
        final ConnectionQuality quality = manager.getCurrentBandwidthQuality();
        // Clamped so a negative value from the manager is reported as 0.
        final double speed = Math.max(0, manager.getDownloadKBitsPerSecond());
        // OkHttp calls back on its own threads, so the result is moved to the main thread here.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onTestDone(quality, speed, Utils.getDeviceCountry(), false);
                }
            }
        });
    }
}
