/*
 * Runs the feed and artist-profile activities against a local backend that each test fills with
 * shares, and checks paging, autoplay and the artist header. Loads run on the app's own threads,
 * so waitFor sleeps and idles the main looper until a condition holds, while idle advances the
 * looper clock for scrolls and timers. No media playback runs here, so assertPlaying checks the
 * video view's URI and fires its prepare callback. Lines logged under app tags count loads, empty
 * pages and failed calls.
 */
package com.solvovex;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.solvovex.activity.ArtistProfileActivity;
import com.solvovex.activity.VideoListActivity;
import com.solvovex.backend.BackendServer;
import com.solvovex.constant.APIConstants;
import com.solvovex.videolist.ArtistProfileAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowVideoView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Community feed and artist profile: paging, autoplay of the row in view, headers, Back. */
@RunWith(RobolectricTestRunner.class)
public class VideoListTest {

    /**
     * Two artwork ids the local server knows; the profile test shows that shares of the first
     * belong to artist-1.
     */
    private static final String MINA_ARTWORK = "5ff43a1a33754618aef10683", JOON_ARTWORK = "5ff43a3933754618aef106ce";

    /**
     * Replaced partway through the connectivity test, so tearDown stops whichever server is
     * current.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
    }

    @After
    public void tearDown() {
        // Clears Glide's singleton so that the next test's activity builds a fresh one.
        Glide.tearDown();
        server.stop();
    }

    @Test
    public void feedPagesPlaysRowInViewAndShowsItsArtist() throws Exception {
        // Newest first: rows 0-1 are Joon Park's, rows 2-11 Mina Seo's.
        List<String> clips = new ArrayList<>();
        // Inserting at index 0 keeps clips newest first, as the feed orders rows; i = 10 and 11
        // use the second artwork and become clips 0 and 1.
        for (int i = 0; i < 12; i++) clips.add(0, server.addShare(i < 10 ? MINA_ARTWORK : JOON_ARTWORK, new byte[]{1}));
        VideoListActivity activity = Robolectric.buildActivity(VideoListActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.video_list);
        // The first page holds 10 of the 12 shares.
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        // The 64 px square picture fills the row's thumbnail space.
        ImageView thumbnail = list.getChildAt(0).findViewById(R.id.video_thumbnail);
        waitFor(() -> thumbnail.getDrawable() != null);
        // Comparing "WxH" strings shows both sizes in a single failure message.
        assertEquals(thumbnail.getWidth() + "x" + thumbnail.getHeight(),
                thumbnail.getDrawable().getIntrinsicWidth() + "x" + thumbnail.getDrawable().getIntrinsicHeight());
        // 600 ms of looper time runs the autoplay of the row in view.
        idle(600);
        // A single video view plays every row's clip here: the same object later holds clips 5 and
        // 6.
        VideoView video = activity.getmAdapter().getmSingleVideoView().getVideoView();
        assertPlaying(video, clips.get(0));
        assertEquals("Park", text(activity, R.id.artist_last_name_video_list));
        // A rebind of all rows (as a new page brings) stops the playing row; stopping on it loads it again.
        list.getAdapter().notifyDataSetChanged();
        idle(100);
        // Counts earlier loads of clip 0, so the next call must add exactly one.
        long loads = logged("CustomVideoView", clips.get(0));
        activity.startVideoInList();
        assertEquals(loads + 1, logged("CustomVideoView", clips.get(0)));

        // Scrolling stops with row 5 in view below the header.
        list.smoothScrollBy(0, 5 * list.getChildAt(0).getHeight());
        // 3 s covers the smooth scroll of five row heights and the settle that picks the row in
        // view.
        idle(3000);
        assertPlaying(video, clips.get(5));
        assertEquals("Mina", text(activity, R.id.artist_first_name_video_list));
        assertEquals("Seo", text(activity, R.id.artist_last_name_video_list));
        activity.findViewById(R.id.profile_button_video_list).performClick();
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArtistProfileActivity.class.getName(), profile.getComponent().getClassName());
        // artist-1 is the artist of the first artwork.
        assertEquals("artist-1", profile.getStringExtra("artistId"));

        // A finished video scrolls on to the next row, which plays.
        shadowOf(video).getOnCompletionListener().onCompletion(new MediaPlayer());
        // After completion the list moves one row on, so clip 6 follows clip 5.
        idle(3000);
        assertPlaying(video, clips.get(6));

        // Row 8 (second-to-last) loads page 2; row 10 then gets an empty page and loading stops.
        list.scrollToPosition(9);
        // Reaching row 9 passes row 8, which requests page 2 and brings the last two shares.
        waitFor(() -> list.getAdapter().getItemCount() == 12);
        list.scrollToPosition(11);
        // Page 3 comes back empty and is logged once as data.size=0.
        waitFor(() -> logged("onResponseReceived", "data.size=0") == 1);
        list.getAdapter().notifyItemChanged(10);
        idle(100);
        // Rebinding row 10 after the end requests nothing more: three sharedartworkurl lines
        // remain, one per page.
        assertEquals(3, logged("sharedartworkurl", ""));

        activity.onBackPressed();
        // Back stops the video before the activity finishes.
        assertFalse(video.isPlaying());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void standbyFeedWaitsForFirstTouchThenShowsCompactHeader() throws Exception {
        server.addShare(MINA_ARTWORK, new byte[]{1});
        server.addShare(MINA_ARTWORK, new byte[]{1});
        VideoListActivity activity = Robolectric.buildActivity(VideoListActivity.class,
                new Intent().putExtra(VideoListActivity.STANDBY_FLAG, true)).setup().get();
        RecyclerView list = activity.findViewById(R.id.video_list);
        // Standby starts with its own UI up and the normal back button hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.video_list_standby_ui).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.back_button_video_list).getVisibility());
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // After 600 ms, when a normal feed would autoplay, the video view still has no URI.
        idle(600);
        // Standby skips the first autoplay.
        assertNull(shadowOf(activity.getmAdapter().getmSingleVideoView().getVideoView()).getVideoURIString());

        // A 20 px scroll is the first touch, which wakes the feed from standby.
        list.smoothScrollBy(0, 20);
        idle(500);
        // Once awake, the compact header replaces the second standby row and the wake button, and
        // shows its own back button.
        assertEquals(View.GONE, activity.findViewById(R.id.video_list_standby_ui_row_2).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.wake_up_button_video_list).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.back_button_video_list_standby).getVisibility());
        activity.findViewById(R.id.back_button_video_list_standby).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void connectivityChangeLoadsAFailedListAndHidesProfileButtonOffline() throws Exception {
        // With the server stopped, the first list request fails and is logged under sharedartwork
        // with "can't call".
        server.stop();
        VideoListActivity activity = Robolectric.buildActivity(VideoListActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.video_list);
        waitFor(() -> logged("sharedartwork", "can't call") == 1);
        // A new server on a fresh port; TestBackend points the app's URLs at it.
        server = TestBackend.start();
        server.addShare(MINA_ARTWORK, new byte[]{1});
        // The connectivity broadcast makes the activity retry the failed load.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> list.getAdapter().getItemCount() == 1);

        // With no active network, the next broadcast counts as offline, and the profile button
        // turns INVISIBLE while keeping its space.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(10);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.profile_button_video_list).getVisibility());
    }

    @Test
    public void profileListsOnlyItsArtistPagesAndPlaysRowInViewAndTappedRow() throws Exception {
        List<String> clips = new ArrayList<>();
        for (int i = 0; i < 13; i++) {
            // i % 6 == 1 selects i = 1 and 7, so 11 of the 13 shares are artist-1's, and clips
            // holds only those, newest first.
            String clip = server.addShare(i % 6 == 1 ? JOON_ARTWORK : MINA_ARTWORK, new byte[]{1});
            if (i % 6 != 1) clips.add(0, clip);
        }
        ArtistProfileActivity activity = Robolectric.buildActivity(ArtistProfileActivity.class,
                new Intent().putExtra("artistId", "artist-1")).setup().get();
        RecyclerView list = activity.findViewById(R.id.artist_profile_list);
        // The profile's first page holds 10 of the 11 shares.
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        assertEquals("Mina Seo", text(activity, R.id.artist_profile_name));
        idle(600);
        VideoView video = ((ArtistProfileAdapter) list.getAdapter()).getmSingleVideoView().getVideoView();
        assertPlaying(video, clips.get(0));

        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.play_button).performClick();
        // Tapping row 1's play button switches the shared video to its clip at once, with no
        // idling.
        assertPlaying(video, clips.get(1));
        list.getAdapter().notifyDataSetChanged();
        idle(100);
        long loads = logged("CustomVideoView", clips.get(1));
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.play_button).performClick();
        // After a full rebind, tapping the same row loads its clip once more.
        assertEquals(loads + 1, logged("CustomVideoView", clips.get(1)));

        // Row 8 loads the last of Mina Seo's 11 shares; the next page is empty and ends the list.
        list.scrollToPosition(9);
        // Row 8 requests the next page, which holds the 11th share; the page after it is empty and
        // is logged as page size=0.
        waitFor(() -> logged("artistProfile", "page size=0") == 1);
        assertEquals(11, list.getAdapter().getItemCount());
        assertEquals("Harbour at Dawn", text(activity, R.id.video_title));

        activity.onBackPressed();
        assertFalse(video.isPlaying());
        assertTrue(activity.isFinishing());
    }

    /** The video view holds the row's clip; as the device's media framework, reports it prepared. */
    private static void assertPlaying(VideoView video, String clip) {
        ShadowVideoView shadow = shadowOf(video);
        // The expected URI is the media base URL followed by the clip path that addShare returned.
        assertEquals(APIConstants.BASE_URL + clip, shadow.getVideoURIString());
        // Firing the prepared listener acts as the media framework would; only after that does the
        // view report playing.
        shadow.getOnPreparedListener().onPrepared(new MediaPlayer());
        assertTrue(video.isPlaying());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static long logged(String tag, String message) {
        // Counts lines under the tag that contain the text, so an empty text matches every line.
        return ShadowLog.getLogsForTag(tag).stream().filter(l -> l.msg.contains(message)).count();
    }

    private static void idle(long millis) {
        // Advances the main looper clock, running the timers and posted work due within that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits for the app's OkHttp and Glide threads, running what they post to the main looper. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 1000 rounds of 10 ms; the final assert fails the test if the condition never
        // held.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
