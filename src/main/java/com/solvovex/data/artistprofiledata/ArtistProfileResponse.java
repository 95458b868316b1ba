package com.solvovex.data.artistprofiledata;

import com.solvovex.data.sharedartworkdata.Artist;

import java.util.ArrayList;

/**
 * One page of an artist's shared videos. The artist comes only when the page was asked for with
 * details=true.
 */
public class ArtistProfileResponse {

    private Artist artist;
    private ArrayList<Datum> data;

    public Artist getArtist() {
        return artist;
    }

    public ArrayList<Datum> getData() {
        return data;
    }
}
