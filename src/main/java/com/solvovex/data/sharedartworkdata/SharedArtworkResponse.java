package com.solvovex.data.sharedartworkdata;

import java.util.ArrayList;

/**
 * One page of the community feed: the JSON array the shared-artworks endpoint returns.
 */
public class SharedArtworkResponse extends ArrayList<SharedArtworkData> {
}
