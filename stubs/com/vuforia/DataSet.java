// Stand-in for the AR engine's local dataset (not the real engine): the <ImageTarget name="..."/>
// entries of a dataset XML file in the app's assets.
package com.vuforia;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class DataSet {
    /** Storage type: the path is an asset of the app. */
    public static final int STORAGE_APPRESOURCE = 1;

    private final Map<String, ImageTarget> mTargets = new HashMap<>();

    DataSet() {
    }

    /** Reads the dataset; false when it cannot be read or holds no target. */
    public boolean load(String path, int storageType) {
        if (storageType != STORAGE_APPRESOURCE || Vuforia.sContext == null) {
            return false;
        }
        try (InputStream in = Vuforia.sContext.getAssets().open(path)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, null);
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                String name = event == XmlPullParser.START_TAG && "ImageTarget".equals(parser.getName())
                        ? parser.getAttributeValue(null, "name") : null;
                if (name != null) {
                    mTargets.put(name, new ImageTarget(name, name, ""));
                }
            }
        } catch (Exception e) {
            return false;
        }
        return !mTargets.isEmpty();
    }

    ImageTarget find(String name) {
        return mTargets.get(name);
    }
}
