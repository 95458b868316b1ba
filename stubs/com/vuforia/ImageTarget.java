// Stand-in for the AR engine's image target (not the real engine): a picture target of a local
// dataset (its name is its id, no metadata) or one enabled from a cloud search result.
package com.vuforia;

public class ImageTarget extends Trackable {
    private final String mUniqueTargetId;
    private final String mMetaData;

    ImageTarget(String name, String uniqueTargetId, String metaData) {
        super(name);
        mUniqueTargetId = uniqueTargetId;
        mMetaData = metaData;
    }

    public String getUniqueTargetId() {
        return mUniqueTargetId;
    }

    public String getMetaData() {
        return mMetaData;
    }
}
