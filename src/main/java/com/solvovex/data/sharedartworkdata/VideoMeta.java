package com.solvovex.data.sharedartworkdata;

/**
 * Size of a shared clip. Either value is null when the backend does not know it.
 */
public class VideoMeta {

    private Integer compressedWidth;
    private Integer compressedHeight;

    public Integer getCompressedWidth() {
        return compressedWidth;
    }

    public Integer getCompressedHeight() {
        return compressedHeight;
    }
}
