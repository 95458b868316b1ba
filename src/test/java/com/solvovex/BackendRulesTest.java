/*
 * Robolectric tests of request signing and prediction prefetching, each against a local backend
 * started in setUp and stopped in tearDown. One test checks calculateSignature against a fixed
 * HMAC-SHA256 vector. One sends a request signed for a different path and expects a 401 with
 * nothing recorded. One checks that a prediction call downloads a shared clip into the video cache
 * and evicts an older file.
 */
package com.solvovex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.danikula.videocache.file.Md5FileNameGenerator;
import com.solvovex.backend.BackendServer;
import com.solvovex.constant.APIConstants;
import com.solvovex.utils.NetworkUtils;
import com.solvovex.utils.SignatureUtils;
import com.solvovex.utils.fileutils.FileHelper;

import java.io.File;
import java.nio.file.Files;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Request signing, the backend's signature check and prediction prefetching. */
@RunWith(RobolectricTestRunner.class)
public class BackendRulesTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void signatureIsLowercaseHexHmacSha256() throws Exception {
        // RFC 4231, test case 2
        assertEquals("5bdcc146bf60754e6a042426089575c75a003f089d2739839dec58b964ec3843",
                SignatureUtils.calculateSignature("what do ya want for nothing?", "Jefe"));
    }

    @Test
    public void wrongSignatureIsRefused() throws Exception {
        // The header is signed over a different path than the one requested, so the server's check
        // against the requested path fails.
        Request request = new Request.Builder().url(APIConstants.BASE_API_URL + "/v2/analytics")
                .header("X-Solvovex-Signature", SignatureUtils.calculateSignature("/api/v2/other", APIConstants.SIGNATURE_PUBLIC_KEY))
                .post(RequestBody.create(MediaType.parse("application/json"), "{\"eventType\":\"x\"}")).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            assertEquals(401, response.code());
        }
        // A refused request must leave no stored event behind.
        assertTrue(server.analyticsEvents().isEmpty());
    }

    @Test
    public void predictionPrefetchesSharedClipIntoVideoCache() throws Exception {
        // The download is compared byte for byte, so any content serves.
        byte[] clip = "clip bytes".getBytes();
        String name = server.addShare("5ff43a9c33754618aef1088d", clip);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // an old 500 KiB clip: the cache goes over its 400 KiB and drops it first
        File old = new File(FileHelper.getVideoCacheDir(activity), "old.mp4");
        // Written straight into the cache folder, so the cache counts it as an existing entry when
        // sizing.
        Files.write(old.toPath(), new byte[500 * 1024]);
        // Same artist as the shared artwork, so its clip is predicted.
        NetworkUtils.callPredictionApi(activity, "5ff43a1a33754618aef10683");
        // The cache names each file by the MD5-based name of its full URL, here the base URL plus
        // the share name returned by addShare. The test rebuilds that name to find the file.
        File cached = new File(FileHelper.getVideoCacheDir(activity), new Md5FileNameGenerator().generate(APIConstants.BASE_URL + name));
        // Polls up to 250 times at 20 ms; if the file never appears, readAllBytes throws.
        for (int i = 0; i < 250 && !cached.exists(); i++) Thread.sleep(20);
        assertArrayEquals(clip, Files.readAllBytes(cached.toPath()));
        assertFalse(old.exists());
    }
}
