package com.solvovex.data.sharedartworkdata;

import com.solvovex.data.artistprofiledata.Datum;

/**
 * One shared video of the feed: the same item as on an artist page plus its artist and artwork.
 */
public class SharedArtworkData extends Datum {

    private Artist artist;
    private Artwork artwork;

    public Artist getArtist() {
        return artist;
    }

    public Artwork getArtwork() {
        return artwork;
    }
}
