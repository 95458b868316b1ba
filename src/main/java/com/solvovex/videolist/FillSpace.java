/*
 * A Glide bitmap transformation that scales a thumbnail to cover the requested size and crops it
 * around the centre. equals, hashCode and the disk cache key all derive from the one ID constant,
 * so Glide's caches treat every instance as the same transformation.
 */
package com.solvovex.videolist;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Fills a list item's thumbnail space: the image is scaled to cover the target size and cropped
 * around its centre.
 */
public class FillSpace extends BitmapTransformation {

    private static final String ID = "com.solvovex.videolist.FillSpace";
    /**
     * Encoded once, so updateDiskCacheKey feeds identical bytes on every call.
     */
    private static final byte[] ID_BYTES = ID.getBytes(Charset.forName("UTF-8"));

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        return TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
    }

    @Override
    public boolean equals(Object o) {
        // The class has no parameters, so any two instances are equal; this must stay consistent
        // with hashCode and the cache key.
        return o instanceof FillSpace;
    }

    @Override
    public int hashCode() {
        return ID.hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
    }
}
