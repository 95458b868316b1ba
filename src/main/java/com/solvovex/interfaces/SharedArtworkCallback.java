/*
 * Hands a caller one page of the shared-artwork community feed.
 */
package com.solvovex.interfaces;

import com.solvovex.data.sharedartworkdata.SharedArtworkResponse;

public interface SharedArtworkCallback {
    void onResponseReceived(SharedArtworkResponse response);
}
