package com.solvovex.data;

/**
 * Body of a recognition count (POST /public/artworks/summary), serialised by Gson.
 */
public class RecoCountEntity {

    private String recos;
    private String targetId;

    public void setRecos(String recos) {
        this.recos = recos;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }
}
