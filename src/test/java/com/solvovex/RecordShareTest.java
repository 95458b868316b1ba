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

import com.solvovex.activity.ShareActivityGlobal;
import com.solvovex.backend.BackendServer;
import com.solvovex.data.sharedartworkdata.SharedArtworkResponse;
import com.solvovex.utils.NetworkUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Record and share jobs: the share screen's upload, save, share and back, and recording from the scanner. */
@RunWith(RobolectricTestRunner.class)
public class RecordShareTest {

    private static final String ARTWORK = "5ff43a1a33754618aef10683";
    private BackendServer server;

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
        server.stop();
    }

    @Test
    public void shareScreenUploadsOnceSavesUnderNewNamesSharesAndCloses() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        byte[] clip = "recorded clip".getBytes(StandardCharsets.UTF_8);
        Files.write(new File(app.getFilesDir(), "solvovexClip.mp4").toPath(), clip);
        ShareActivityGlobal activity = Robolectric.buildActivity(ShareActivityGlobal.class,
                new Intent(app, ShareActivityGlobal.class).putExtra("imageId", ARTWORK)).setup().get();
        View done = activity.findViewById(R.id.save_done_global);

        // The second tap comes while the first upload is in flight and is ignored.
        activity.findViewById(R.id.share_on_solvovex_button).performClick();
        activity.findViewById(R.id.share_on_solvovex_button).performClick();
        for (int i = 0; i < 200 && feed().isEmpty(); i++) {
            Thread.sleep(50);
        }
        Thread.sleep(300);
        SharedArtworkResponse feed = feed();
        assertEquals(1, feed.size());
        assertEquals("Harbour at Dawn", feed.get(0).getArtwork().getName());
        assertArrayEquals(clip, Files.readAllBytes(server.mediaFile(feed.get(0).getCompressVideoUrl()).toPath()));

        ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
        ByteArrayOutputStream first = new ByteArrayOutputStream(), second = new ByteArrayOutputStream();
        resolver.registerOutputStream(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 1), first);
        resolver.registerOutputStream(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 2), second);
        activity.findViewById(R.id.save_button).performClick();
        assertEquals(View.VISIBLE, done.getVisibility());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        activity.findViewById(R.id.save_button).performClick();
        List<ShadowContentResolver.InsertStatement> inserts = resolver.getInsertStatements();
        assertEquals(2, inserts.size());
        assertNotEquals(inserts.get(0).getContentValues().getAsString(MediaStore.Video.Media.DISPLAY_NAME),
                inserts.get(1).getContentValues().getAsString(MediaStore.Video.Media.DISPLAY_NAME));
        assertArrayEquals(clip, first.toByteArray());
        assertArrayEquals(clip, second.toByteArray());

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
            assertEquals(clip.length, cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
        }

        activity.findViewById(R.id.cancel_button1).performClick();
        assertTrue(activity.isFinishing());
    }

    /** The first feed page, read through the app's own call. */
    private static SharedArtworkResponse feed() throws InterruptedException {
        BlockingQueue<SharedArtworkResponse> page = new ArrayBlockingQueue<>(1);
        NetworkUtils.callSharedArtworksApi(0, 10, page::add);
        return page.poll(10, TimeUnit.SECONDS);
    }
}
