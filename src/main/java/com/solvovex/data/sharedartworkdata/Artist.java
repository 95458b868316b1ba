package com.solvovex.data.sharedartworkdata;

/**
 * An artist; filename is the picture, relative to the media base URL.
 */
public class Artist {

    private String id;
    private String displayName;
    private String filename;

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getFilename() {
        return filename;
    }
}
