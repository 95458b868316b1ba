package com.solvovex.utils.arutils;

import android.app.Application;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.solvovex.utils.LogService;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/** A decoded picture for the renderer: a loading-bar frame from the APK or an image layer of content. */
public class Texture {
    private static final String TAG = "Texture";

    public final Bitmap bitmap;
    /** Index of the content layer the picture belongs to (-1 for APK pictures). */
    public final int layer;

    private Texture(Bitmap bitmap, int layer) {
        this.bitmap = bitmap;
        this.layer = layer;
    }

    /** The picture at the asset path, or null when it cannot be read. */
    public static Texture loadTextureFromApk(String fileName, AssetManager assets) {
        try (InputStream in = assets.open(fileName)) {
            return decode(in, -1);
        } catch (IOException e) {
            LogService.log(TAG, "can't read asset " + fileName + ": " + e);
            return null;
        }
    }

    /** Downloads the image layer (call off the main thread); null when it cannot be fetched. */
    public static Texture loadTextureFromUrl(String url, int layerIndex, Application application) {
        try (InputStream in = new URL(url).openStream()) {
            return decode(in, layerIndex);
        } catch (IOException e) {
            LogService.log(TAG, "can't load image layer " + url + ": " + e);
            return null;
        }
    }

    private static Texture decode(InputStream in, int layer) {
        Bitmap bitmap = BitmapFactory.decodeStream(in);
        return bitmap == null ? null : new Texture(bitmap, layer);
    }
}
