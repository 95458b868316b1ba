// Stand-in for the AR engine's target search result (not the real engine): a target the finder found.
package com.vuforia;

public abstract class TargetSearchResult {
    private final String mTargetName;
    private final String mUniqueTargetId;

    TargetSearchResult(String targetName, String uniqueTargetId) {
        mTargetName = targetName;
        mUniqueTargetId = uniqueTargetId;
    }

    public String getTargetName() {
        return mTargetName;
    }

    public String getUniqueTargetId() {
        return mUniqueTargetId;
    }
}
