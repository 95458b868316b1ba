// Stand-in for the AR engine's cloud query result (not the real engine): a status and the new results.
package com.vuforia;

import java.util.Collections;
import java.util.List;

public class TargetFinderQueryResult {
    private final int mStatus;
    private final ResultList<TargetSearchResult> mResults;

    TargetFinderQueryResult(int status, TargetSearchResult result) {
        mStatus = status;
        List<TargetSearchResult> results = result == null ? Collections.<TargetSearchResult>emptyList()
                : Collections.singletonList(result);
        mResults = new ResultList<>(results);
    }

    public int getStatus() {
        return mStatus;
    }

    public ResultList<TargetSearchResult> getResults() {
        return mResults;
    }
}
