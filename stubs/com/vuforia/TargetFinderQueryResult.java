// Stand-in for the AR engine's cloud query result (not the real engine): a status and the new results.
package com.vuforia;

public class TargetFinderQueryResult {
    private final int mStatus;
    private final ResultList<TargetSearchResult> mResults;

    TargetFinderQueryResult(int status, TargetSearchResult result) {
        mStatus = status;
        mResults = new ResultList<>(result);
    }

    public int getStatus() {
        return mStatus;
    }

    public ResultList<TargetSearchResult> getResults() {
        return mResults;
    }
}
