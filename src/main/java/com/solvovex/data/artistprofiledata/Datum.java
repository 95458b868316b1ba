package com.solvovex.data.artistprofiledata;

import com.solvovex.data.sharedartworkdata.VideoMeta;

/**
 * One shared video on an artist page: its artwork's name, thumbnail and clip (both relative to
 * the media base URL) and the clip size.
 */
public class Datum {

    private String id;
    private String name;
    private String compressImageUrl;
    private String compressVideoUrl;
    private VideoMeta videoMeta;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCompressImageUrl() {
        return compressImageUrl;
    }

    public String getCompressVideoUrl() {
        return compressVideoUrl;
    }

    public VideoMeta getVideoMeta() {
        return videoMeta;
    }
}
