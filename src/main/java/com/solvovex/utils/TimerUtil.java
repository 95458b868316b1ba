package com.solvovex.utils;

/**
 * Start times of what the scanner measures for analytics (playback, headphones, bandwidth
 * reports, movie loading). Durations are whole seconds as strings, "0" when nothing was started.
 */
public class TimerUtil {

    private static final TimerUtil INSTANCE = new TimerUtil();

    private volatile long trackingStartTime;
    private volatile long headPhonesPluggedInStartTime;
    private volatile long lastBandwidthReportTime;
    private volatile long loadMovieStartTime;

    public static TimerUtil getInstance() {
        return INSTANCE;
    }

    public void setTrackingStartTime(long time) {
        trackingStartTime = time;
    }

    public String getPlayingDuration() {
        return secondsSince(trackingStartTime);
    }

    public void setHeadPhonesPluggedInStartTime(long time) {
        headPhonesPluggedInStartTime = time;
    }

    /** Duration of the headset session that just ended; it is reported once. */
    public String getHeadPhoneDuration() {
        String duration = secondsSince(headPhonesPluggedInStartTime);
        headPhonesPluggedInStartTime = 0;
        return duration;
    }

    /** Milliseconds since the last bandwidth report (since 1970 when there was none). */
    public long getTimeSinceLastBandwidthReport() {
        return System.currentTimeMillis() - lastBandwidthReportTime;
    }

    public void setLastBandwidthReportTime(long time) {
        lastBandwidthReportTime = time;
    }

    public void setLoadMovieStartTime(long time) {
        loadMovieStartTime = time;
    }

    private static String secondsSince(long start) {
        return start == 0 ? "0" : String.valueOf((System.currentTimeMillis() - start) / 1000);
    }
}
