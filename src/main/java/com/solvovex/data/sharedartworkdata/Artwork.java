/*
 * A shared item's artwork, carrying only its name; no setter exists.
 */
package com.solvovex.data.sharedartworkdata;

public class Artwork {

    private String name;

    public String getName() {
        return name;
    }
}
