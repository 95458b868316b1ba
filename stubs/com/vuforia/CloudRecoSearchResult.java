// Stand-in for the AR engine's cloud search result (not the real engine): a found cloud target with
// its metadata string and target size.
package com.vuforia;

public class CloudRecoSearchResult extends TargetSearchResult {
    private final float mTargetSize;
    private final String mMetaData;

    CloudRecoSearchResult(String targetName, String uniqueTargetId, float targetSize, String metaData) {
        super(targetName, uniqueTargetId);
        mTargetSize = targetSize;
        mMetaData = metaData;
    }

    public String getMetaData() {
        return mMetaData;
    }

    public float getTargetSize() {
        return mTargetSize;
    }
}
