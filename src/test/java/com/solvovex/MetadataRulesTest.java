/*
 * Checks how a target's raw metadata string becomes a MixedTypeMetadata. parse() calls
 * ScannerActivity's private createVideoMetaData through reflection for the old-format object, then
 * passes the raw string and that object to MetadataUtils.createMixedVideoObject and attaches it to
 * the result. One test switches the JVM default locale between German and French to show that a
 * language entry beats the "default" entry. The other shows that an old-format JSON and a bare
 * file name each give one video layer. The default locale is global, so it is saved per instance
 * and restored after each test.
 */
package com.solvovex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.solvovex.activity.ScannerActivity;
import com.solvovex.data.Layer;
import com.solvovex.data.VideoMetadata;
import com.solvovex.data.mixedlayers.MixedTypeMetadata;
import com.solvovex.data.mixedlayers.TypedVideo3D;
import com.solvovex.utils.MetadataUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Locale;

/** Content metadata as the scanner reads it: language fallback, old format and plain strings converted. */
@RunWith(RobolectricTestRunner.class)
public class MetadataRulesTest {
    /**
     * The "de" entry has info and an image layer. The "default" entry has hasInfo 0 and a video
     * layer whose position and scale are comma-separated strings. Scale "0.7,x" has an unparsable
     * second part and no third, and the French case expects {0.7, 1, 1}.
     */
    private static final String NEW_FORMAT = "{\"useHeadphones\":1,\"minContentVersion\":2,\"languages\":{"
            + "\"de\":{\"hasInfo\":1,\"info\":{\"title\":\"Titel\"},\"layers\":[{\"type\":\"image\",\"filename\":\"de.png\"}]},"
            + "\"default\":{\"hasInfo\":0,\"layers\":[{\"type\":\"video\",\"filename\":\"v.mp4\",\"position\":\"1,-2.5,0\",\"scale\":\"0.7,x\"}]}}}";
    /**
     * JUnit builds a new instance for each test, so this holds the locale as it was before that
     * test changed it.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        // Without this, GERMANY or FRANCE would leak into later tests in the same JVM.
        Locale.setDefault(locale);
    }

    /** Parses a target's metadata string the way ScannerActivity does. */
    private static MixedTypeMetadata parse(String raw) throws Exception {
        ScannerActivity activity = new ScannerActivity();
        // The activity field gets the same string as the argument, so its state matches the input
        // being parsed.
        Field field = ScannerActivity.class.getDeclaredField("mMetaData");
        field.setAccessible(true);
        field.set(activity, raw);
        Method create = ScannerActivity.class.getDeclaredMethod("createVideoMetaData", String.class);
        create.setAccessible(true);
        // The old-format result is also the input that createMixedVideoObject gets, as the second
        // test relies on.
        VideoMetadata old = (VideoMetadata) create.invoke(activity, raw);
        MixedTypeMetadata metadata = MetadataUtils.createMixedVideoObject(raw, old);
        metadata.setOldFormatMetadata(old);
        return metadata;
    }

    @Test
    public void deviceLanguageEntryWinsElseDefault() throws Exception {
        // With German the "de" entry is chosen: its title and its first layer, an image.
        Locale.setDefault(Locale.GERMANY);
        MixedTypeMetadata german = parse(NEW_FORMAT);
        assertEquals("Titel", german.getLocalizedInfo().title);
        assertEquals("image", german.getLocalizedVideo3D().get(0).getType());

        // French has no entry, so "default" applies: hasInfo 0 gives null info, and the video
        // layer's strings become floats.
        Locale.setDefault(Locale.FRANCE);
        MixedTypeMetadata french = parse(NEW_FORMAT);
        assertNull(french.getLocalizedInfo());
        Layer video = french.getLocalizedVideo3D().get(0);
        assertEquals("v.mp4", video.getFilename());
        // A delta of 0 demands exact floats; 1, -2.5 and 0 are all exactly representable.
        assertArrayEquals(new float[]{1, -2.5f, 0}, video.getTransformationParams().getPosition(), 0);
        assertArrayEquals(new float[]{0.7f, 1, 1}, video.getTransformationParams().getScale(), 0);
    }

    @Test
    public void oldFormatAndPlainFileNameBecomeOneDefaultVideoLayer() throws Exception {
        // The old format has a top-level "video" key and an isTransparent flag instead of
        // "languages", and it still yields a single layer typed "video".
        TypedVideo3D old = parse("{\"video\":\"old.mp4\",\"isTransparent\":1}").getLocalizedVideo3D();
        assertEquals(1, old.size());
        assertEquals("video", old.get(0).getType());
        assertEquals("old.mp4", old.get(0).getFilename());
        assertEquals(1, old.get(0).getIsTransparent());

        // A string that is not JSON counts as a file name; the surrounding spaces are trimmed.
        TypedVideo3D plain = parse(" plain.mp4 ").getLocalizedVideo3D();
        assertEquals("plain.mp4", plain.get(0).getFilename());
    }
}
