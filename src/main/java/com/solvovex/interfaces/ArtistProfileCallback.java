/*
 * Hands a caller the artist profile response once it has arrived.
 */
package com.solvovex.interfaces;

import com.solvovex.data.artistprofiledata.ArtistProfileResponse;

public interface ArtistProfileCallback {
    void onResponseReceived(ArtistProfileResponse response);
}
