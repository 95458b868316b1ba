package com.solvovex.data;

import com.solvovex.data.mixedlayers.TransformationParams;

/**
 * One content layer. The old format names the file in "video"; the new format gives "type",
 * "filename" and the position, rotation and scale strings. Flags are 0 or 1.
 */
public class Layer {
    private String video;
    private String type;
    private String filename;
    private int isTransparent;
    private String colorTransparent;
    private float thresholdTransparent;
    private int noFading;
    private int depth;
    private String position;
    private String rotation;
    private String scale;

    /** "video" or "image"; an old-format layer is a video. */
    public String getType() {
        return type != null ? type : "video";
    }

    public String getFilename() {
        return filename != null ? filename : video;
    }

    public TransformationParams getTransformationParams() {
        return new TransformationParams(position, rotation, scale);
    }

    public int getIsTransparent() {
        return isTransparent;
    }

    public int getNoFading() {
        return noFading;
    }

    public String getColorTransparent() {
        return colorTransparent;
    }

    public float getThresholdTransparent() {
        return thresholdTransparent;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public void setIsTransparent(int isTransparent) {
        this.isTransparent = isTransparent;
    }

    public void setColorTransparent(String colorTransparent) {
        this.colorTransparent = colorTransparent;
    }

    public void setThresholdTransparent(float thresholdTransparent) {
        this.thresholdTransparent = thresholdTransparent;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }
}
