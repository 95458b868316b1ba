/*
 * Exercises the share screen ShareActivityGlobal on a clip stored as solvovexClip.mp4 in the files
 * dir, and recording from the scanner. setUp starts a TestBackend and clears FileProvider's static
 * root cache. The share-screen tests click buttons and read the backend's feed through the app's
 * NetworkUtils call (feed, uploadedFeed), because the upload runs off the main thread. Work it
 * posts back is run with idle() on the main looper. The recording tests start a scanner already
 * playing an artwork (scannerPlaying), press record, move the clock with advance() and check which
 * share activity starts; with country code "cn" it is WXEntryActivity. tearDown closes any scanner
 * and stops the server.
 */
package com.solvovex;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.TextView;

import com.solvovex.ScreenRecorder.GLRecorder;
import com.solvovex.activity.ScannerActivity;
import com.solvovex.activity.ShareActivityGlobal;
import com.solvovex.backend.BackendServer;
import com.solvovex.data.sharedartworkdata.SharedArtworkResponse;
import com.solvovex.utils.NetworkUtils;
import com.solvovex.wxapi.WXEntryActivity;
import com.vuforia.CameraDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import static android.os.Looper.getMainLooper;
import static com.solvovex.TestScanner.advance;
import static com.solvovex.TestScanner.close;
import static com.solvovex.TestScanner.launch;
import static com.solvovex.TestScanner.picture;
import static com.solvovex.TestScanner.renderer;
import static com.solvovex.TestScanner.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Record and share jobs: the share screen's upload, save, share and back, and recording from the scanner. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.solvovex") // the app's clock is Robolectric's
public class RecordShareTest {

    /**
     * A local artwork; its feed entry is named "Harbour at Dawn".
     */
    private static final String ARTWORK = "5ff43a1a33754618aef10683";
    /**
     * A cloud artwork; its feed entry is named "Harbour Lights".
     */
    private static final String CLOUD_ARTWORK = "60b7c0a1e4b0f2a9d3c10001";
    private BackendServer server;
    /**
     * Set only by scannerPlaying; the share-screen tests leave it unset.
     */
    private ActivityController<ScannerActivity> scanner;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        // FileProvider caches its roots statically, with a files dir of an earlier test.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void tearDown() {
        close(scanner);
        server.stop();
    }

    @Test
    public void shareScreenUploadsOnceSavesUnderNewNamesSharesAndCloses() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        byte[] clip = "recorded clip".getBytes(StandardCharsets.UTF_8);
        // The share screen uploads, saves and shares this file; the recording test expects the
        // scanner to write the same path.
        Files.write(new File(app.getFilesDir(), "solvovexClip.mp4").toPath(), clip);
        // The imageId extra decides which artwork the upload is filed under.
        ShareActivityGlobal activity = Robolectric.buildActivity(ShareActivityGlobal.class,
                new Intent(app, ShareActivityGlobal.class).putExtra("imageId", ARTWORK)).setup().get();
        View done = activity.findViewById(R.id.save_done_global);

        // The second tap comes while the first upload is in flight and is ignored.
        activity.findViewById(R.id.share_on_solvovex_button).performClick();
        activity.findViewById(R.id.share_on_solvovex_button).performClick();
        // Waits until the feed lists the upload, then gives the app's callback time to post its
        // result so idle() can run it.
        uploadedFeed();
        Thread.sleep(300);
        shadowOf(getMainLooper()).idle();
        assertFalse(shadowOf(done).getAnimations().isEmpty()); // the upload's done sign
        SharedArtworkResponse feed = feed();
        // One entry shows that the second tap did not upload again.
        assertEquals(1, feed.size());
        assertEquals("Harbour at Dawn", feed.get(0).getArtwork().getName());
        // The backend stored exactly the clip's bytes under the entry's video URL.
        assertArrayEquals(clip, Files.readAllBytes(server.mediaFile(feed.get(0).getCompressVideoUrl()).toPath()));

        ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
        ByteArrayOutputStream first = new ByteArrayOutputStream(), second = new ByteArrayOutputStream();
        // The two saves are expected to insert rows 1 and 2. Each row gets its own stream so each
        // save's bytes can be checked apart.
        resolver.registerOutputStream(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 1), first);
        resolver.registerOutputStream(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 2), second);
        activity.findViewById(R.id.save_button).performClick();
        assertEquals(View.VISIBLE, done.getVisibility());
        advance(3000); // the second save comes later
        activity.findViewById(R.id.save_button).performClick();
        List<ShadowContentResolver.InsertStatement> inserts = resolver.getInsertStatements();
        // Two inserts with different display names, so the second save does not reuse the first
        // one's name.
        assertEquals(2, inserts.size());
        assertNotEquals(inserts.get(0).getContentValues().getAsString(MediaStore.Video.Media.DISPLAY_NAME),
                inserts.get(1).getContentValues().getAsString(MediaStore.Video.Media.DISPLAY_NAME));
        assertArrayEquals(clip, first.toByteArray());
        assertArrayEquals(clip, second.toByteArray());

        // Sharing starts a chooser that wraps a send intent. The send intent carries a content URI
        // with read permission granted.
        activity.findViewById(R.id.share_button).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // The manifest's provider resolves the URI to the clip.
        try (Cursor cursor = activity.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            // The provider reports the clip's byte length as the file size.
            assertEquals(clip.length, cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
        }

        // Cancel finishes the share screen.
        activity.findViewById(R.id.cancel_button1).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusedUploadShowsNoDoneSign() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Files.write(new File(app.getFilesDir(), "solvovexClip.mp4").toPath(), new byte[]{1});
        ShareActivityGlobal activity = Robolectric.buildActivity(ShareActivityGlobal.class,
                new Intent(app, ShareActivityGlobal.class).putExtra("imageId", "no-such-artwork")).setup().get();
        activity.findViewById(R.id.share_on_solvovex_button).performClick();
        // Polls every 20 ms, for at most 250 rounds (5 s), until the app logs a message under this
        // tag that contains "response.body".
        for (int i = 0; i < 250 && ShadowLog.getLogsForTag("addToSolvovex").stream().noneMatch(l -> l.msg.contains("response.body")); i++) {
            Thread.sleep(20);
        }
        // The short sleep and idle() let any UI work posted after that log run before the check.
        Thread.sleep(100);
        shadowOf(getMainLooper()).idle();
        // No animation was started on the done view.
        assertTrue(shadowOf((View) activity.findViewById(R.id.save_done_global)).getAnimations().isEmpty());
    }

    @Test
    public void recordButtonCountsDownToTheShareScreenAndAnErrorResetsIt() throws Exception {
        ScannerActivity activity = scannerPlaying(CLOUD_ARTWORK);
        TextView countDown = activity.findViewById(R.id.rec_count_down);
        File clip = new File(activity.getFilesDir(), "solvovexClip.mp4");

        // Pressing record starts a countdown from 10.
        activity.findViewById(R.id.rec_button).performClick();
        assertEquals("10", countDown.getText().toString());
        // A frame that fails to draw into the encoder ends the recording.
        GLRecorder.recordFrame(() -> {
            throw new IllegalStateException("GL error");
        });
        // Running the posted error handling shows the not-supported toast and clears the
        // countdown.
        shadowOf(getMainLooper()).idle();
        assertEquals(activity.getString(R.string.recording_not_supported), ShadowToast.getTextOfLatestToast());
        assertEquals("", countDown.getText().toString());
        // 11 s pass with no share screen, so the failed recording did not carry on in the
        // background.
        advance(11000);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Deleting the clip means the later isFile check proves this recording wrote it.
        clip.delete();
        activity.findViewById(R.id.rec_button).performClick();
        assertEquals("10", countDown.getText().toString());
        // A frame of the GL thread (on Robolectric's EGL and codec fakes) goes to the recorder.
        renderer(activity).onDrawFrame(null);
        // At 9 s the countdown has not ended; by 11 s the share screen has started.
        advance(9000);
        assertNull(shadowOf(activity).getNextStartedActivity());
        advance(2000);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivityGlobal.class.getName(), share.getComponent().getClassName());
        // The share intent carries the id of the artwork that was playing.
        assertEquals(CLOUD_ARTWORK, share.getStringExtra("imageId"));
        assertTrue(clip.isFile());
        // the clip of the cloud artwork reaches the feed under that artwork
        Robolectric.buildActivity(ShareActivityGlobal.class, share).setup().get()
                .findViewById(R.id.share_on_solvovex_button).performClick();
        assertEquals("Harbour Lights", uploadedFeed().get(0).getArtwork().getName());
    }

    @Test
    public void inChinaTheRecordingOpensTheChinaShareScreen() throws Exception {
        ScannerActivity activity = scannerPlaying(ARTWORK);
        // The country code is forced through reflection after launch, so only the choice of share
        // screen changes.
        Field country = ScannerActivity.class.getDeclaredField("mCountryCode");
        country.setAccessible(true);
        country.set(activity, "cn");
        activity.findViewById(R.id.rec_button).performClick();
        // The same 11 s countdown ends in WXEntryActivity, with the same imageId extra.
        advance(11000);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(ARTWORK, share.getStringExtra("imageId"));
    }

    /** The scanner playing the artwork its camera sees. */
    private ScannerActivity scannerPlaying(String artwork) throws Exception {
        // Every clip reports 20000 ms and prepares at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(20000, 0));
        // The artwork is shown before launch, so the camera sees it from the first frame.
        CameraDevice.getInstance().showPicture(picture(artwork, 0xFFA0A0A0));
        scanner = launch();
        ScannerActivity activity = scanner.get();
        // The GL host creates the surface: the players get their textures.
        renderer(activity).onSurfaceCreated(null, null);
        View recLayout = activity.findViewById(R.id.rec_layout);
        // The record bar shows while content plays, so its visibility is the sign that the scanner
        // is ready to record.
        until(() -> recLayout.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, recLayout.getVisibility());
        return activity;
    }

    /** The first feed page once an upload has reached it (or 10 s passed). */
    private static SharedArtworkResponse uploadedFeed() throws InterruptedException {
        // At most 200 rounds with 50 ms sleeps. Each round also makes a full feed call, which can
        // itself wait up to 10 s.
        for (int i = 0; i < 200 && feed().isEmpty(); i++) {
            Thread.sleep(50);
        }
        return feed();
    }

    /** The first feed page, read through the app's own call. */
    private static SharedArtworkResponse feed() throws InterruptedException {
        // Capacity 1 holds the single page the callback delivers; poll() blocks up to 10 s for it.
        BlockingQueue<SharedArtworkResponse> page = new ArrayBlockingQueue<>(1);
        NetworkUtils.callSharedArtworksApi(0, 10, page::add);
        return page.poll(10, TimeUnit.SECONDS);
    }
}
