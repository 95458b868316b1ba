/*
 * Runs the real scanner against a local TestBackend, with Robolectric's media player and a camera
 * fed pictures through CameraDevice.showPicture. setUp records each DataSource the app asks the
 * media framework to load, launches the scanner, waits for the start screen to go and creates the
 * GL surface so the players have textures. Each test shows a target picture and polls with until()
 * for player state and the backend's per-target recognition count. The tests cover a local artwork
 * playing and pausing when lost, VideoPlayerHelper with a media player that throws, and cloud
 * artworks. For those they check the info view, the update prompt for newer content, an image
 * layer with its clip prefetch, and the headphones hint. tearDown closes the activity and stops
 * the backend.
 */
package com.solvovex;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.TextView;

import com.solvovex.activity.ScannerActivity;
import com.solvovex.backend.BackendServer;
import com.solvovex.constant.APIConstants;
import com.solvovex.data.LayerVector;
import com.solvovex.utils.arutils.Texture;
import com.solvovex.utils.arutils.video.CustomMediaPlayer;
import com.solvovex.utils.arutils.video.MultiVideoPlayerHelper;
import com.solvovex.utils.arutils.video.VideoPlayerHelper;
import com.solvovex.utils.arutils.video.VideoPlayerHelper.MEDIA_STATE;
import com.solvovex.utils.arutils.video.VideoPlayerHelper.MEDIA_TYPE;
import com.solvovex.utils.fileutils.FileHelper;
import com.danikula.videocache.file.Md5FileNameGenerator;
import com.vuforia.CameraDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.solvovex.TestScanner.close;
import static com.solvovex.TestScanner.launch;
import static com.solvovex.TestScanner.picture;
import static com.solvovex.TestScanner.renderer;
import static com.solvovex.TestScanner.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Recognise and play job: the camera sees an artwork, its content plays, the info view opens. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.solvovex")
public class RecognisePlayTest {
    /**
     * Started fresh for each test; recoCount reports how often the app reported recognising a
     * target.
     */
    private BackendServer backend;
    private ActivityController<ScannerActivity> controller;
    private ScannerActivity scanner;
    /** What the scanner asked the device's media framework to play. */
    private final List<DataSource> played = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start();
        // Called for each source a player prepares. Every clip reports 10000 ms of duration and
        // takes 400 ms to prepare.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(10000, 400);
        });
        controller = launch();
        scanner = controller.get();
        // Tests only begin once the start animation view is gone.
        View startScreen = scanner.findViewById(R.id.start_animation_view);
        until(() -> startScreen.getVisibility() == View.GONE);
        // the GL host creates the surface: the players get their textures
        renderer(scanner).onSurfaceCreated(null, null);
    }

    @After
    public void tearDown() {
        close(controller);
        backend.stop();
    }

    /** Points the camera at a lit picture named after a target. */
    private static void show(String target) throws Exception {
        CameraDevice.getInstance().showPicture(picture(target, 0xFFA0A0A0));
    }

    @Test
    public void localArtworkPlaysItsVideoCountsTheRecognitionAndPausesWhenLost() throws Exception {
        String target = "5ff43a1a33754618aef10683";
        MultiVideoPlayerHelper players = scanner.getmMultiVideoPlayerHelper();
        show(target);
        // Both conditions are polled together so the assertions below see both settled.
        until(() -> players.getStatus() == MEDIA_STATE.PLAYING && backend.recoCount(target) > 0);
        assertEquals(MEDIA_STATE.PLAYING, players.getStatus());
        // The first play request is the artwork's clip streamed from the backend's base URL.
        assertEquals(DataSource.toDataSource(APIConstants.BASE_URL + "d7e98307-2f3e-4098-a5bf-2221a13729d3.mp4"), played.get(0));
        // Exactly one report, even though the target stays in view across many camera frames.
        assertEquals(1, backend.recoCount(target));

        // A null picture leaves the camera seeing nothing, so the target is lost.
        CameraDevice.getInstance().showPicture(null);
        until(() -> players.getStatus() != MEDIA_STATE.PLAYING);
        // Losing the target pauses playback rather than stopping it.
        assertEquals(MEDIA_STATE.PAUSED, players.getStatus());
    }

    @Test
    public void failingPlayerCallsReportFailureAndAFullscreenLoadIsNotOnTexture() throws Exception {
        String target = "5ff43a1a33754618aef10683";
        show(target);
        until(() -> scanner.getmMultiVideoPlayerHelper().getStatus() == MEDIA_STATE.PLAYING);
        Field players = ScannerActivity.class.getDeclaredField("mVideoPlayerHelper");
        players.setAccessible(true);
        // The first helper of the activity's private array is the one playing; its media player is
        // replaced below.
        VideoPlayerHelper helper = ((VideoPlayerHelper[]) players.get(scanner))[0];
        Field player = VideoPlayerHelper.class.getDeclaredField("mMediaPlayer");
        player.setAccessible(true);
        player.set(helper, new CustomMediaPlayer() { // a device player that refuses every call
            @Override public void start() { throw new IllegalStateException(); }
            @Override public void pause() { throw new IllegalStateException(); }
            @Override public void stop() { throw new IllegalStateException(); }
            @Override public void seekTo(int msec) { throw new IllegalStateException(); }
            @Override public boolean isPlaying() { return true; }
        });
        // Each call catches the player's exception and returns false.
        assertFalse(helper.play());
        assertFalse(helper.pause());
        assertFalse(helper.seekTo(0));
        assertFalse(helper.stop());
        // Failed calls leave the helper's status unchanged.
        assertEquals(MEDIA_STATE.PLAYING, helper.getStatus());
        // Unloading succeeds with the throwing player and resets the status to NOT_READY.
        assertTrue(helper.unload());
        assertEquals(MEDIA_STATE.NOT_READY, helper.getStatus());

        // A FULLSCREEN load returns true and reaches READY without a texture to play on.
        assertTrue(helper.load("clip.mp4", MEDIA_TYPE.FULLSCREEN, false, 0, target, target, null));
        assertFalse(helper.isPlayableOnTexture());
        assertEquals(MEDIA_STATE.READY, helper.getStatus());
    }

    @Test
    public void cloudArtworksShowInfoAskForAnUpdateOrCallThePrediction() throws Exception {
        MultiVideoPlayerHelper players = scanner.getmMultiVideoPlayerHelper();
        View info = scanner.findViewById(R.id.metadata_layout);
        // A cloud artwork: it plays and is counted once, like the local one.
        show("60b7c0a1e4b0f2a9d3c10001");
        until(() -> players.getStatus() == MEDIA_STATE.PLAYING && backend.recoCount("60b7c0a1e4b0f2a9d3c10001") > 0);
        assertEquals(1, backend.recoCount("60b7c0a1e4b0f2a9d3c10001"));
        View infoButton = scanner.findViewById(R.id.rec_info_button);
        assertTrue(infoButton.isShown()); // on the record bar, which shows while content plays
        // Opening the info view fills it from the backend's metadata and stops the players
        // (checked below).
        infoButton.performClick();
        assertEquals(View.VISIBLE, info.getVisibility());
        assertEquals("Harbour Lights", ((TextView) info.findViewById(R.id.metadata_title)).getText().toString());
        assertEquals(MEDIA_STATE.STOPPED, players.getStatus());
        // Back hides the info view, and scanning resumes.
        scanner.onBackPressed();
        assertEquals(View.GONE, info.getVisibility());
        // the camera runs again: the artwork is recognised anew and plays
        until(() -> players.getStatus() == MEDIA_STATE.PLAYING);
        assertEquals(MEDIA_STATE.PLAYING, players.getStatus());

        show("60b7c0a1e4b0f2a9d3c10003"); // needs content version 3
        // The prompt is an alert dialog, and no layer is loaded for that content.
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(0, players.getLayerCount());

        // an image layer only: its picture loads, and the prediction for the artwork prefetches its shared clip
        String clip = backend.addShare("60b7c0a1e4b0f2a9d3c10002", new byte[]{7});
        // The video cache names files by the MD5 of the full URL, so the prefetch shows up as this
        // file.
        File cached = new File(FileHelper.getVideoCacheDir(scanner), new Md5FileNameGenerator().generate(APIConstants.BASE_URL + clip));
        show("60b7c0a1e4b0f2a9d3c10002");
        // Polling on the file's existence shows the prediction's clip was downloaded without being
        // played.
        until(cached::exists);
        assertTrue(cached.exists());
        Bitmap served = BitmapFactory.decodeFile(backend.mediaFile("paper_garden.png").getPath());
        Field layers = ScannerActivity.class.getDeclaredField("mImageLayers");
        layers.setAccessible(true);
        Texture layer = ((LayerVector) layers.get(scanner)).get(0);
        // The texture's bitmap has the served PNG's width and height, decoded from the same file.
        assertEquals(served.getWidth() + "x" + served.getHeight(), layer.bitmap.getWidth() + "x" + layer.bitmap.getHeight());

        // content that needs headphones, with none plugged in: the headphones hint shows
        controller.windowFocusChanged(true);
        show("60b7c0a1e4b0f2a9d3c10004");
        until(() -> ShadowToast.getLatestToast() != null);
        // The hint is a toast built on the app's custom layout, identified by its root view id.
        assertEquals(R.id.CustomToastLayoutRoot, ShadowToast.getLatestToast().getView().getId());
    }
}
