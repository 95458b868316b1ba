package com.solvovex.data;

/**
 * Old-format content metadata: one video file name with its transparency settings, or a Video3D
 * list of layers. New-format metadata parses into this with every field empty.
 */
public class VideoMetadata {
    private String video;
    private Video3D video3D;
    private int isTransparent;
    private String colorTransparent;
    private float thresholdTransparent;

    /** Metadata for a string that is not JSON: the trimmed string is the video file name. */
    public static VideoMetadata getDefaultMetadata(String raw) {
        VideoMetadata metadata = new VideoMetadata();
        if (raw != null && !raw.trim().isEmpty()) {
            metadata.video = raw.trim();
        }
        return metadata;
    }

    public String getLocalizedVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public Video3D getLocalizedVideo3D() {
        return video3D;
    }

    public void setVideo3D(Video3D video3D) {
        this.video3D = video3D;
    }

    public int getIsTransparent() {
        return isTransparent;
    }

    public String getColorTransparent() {
        return colorTransparent;
    }

    public float getThresholdTransparent() {
        return thresholdTransparent;
    }
}
