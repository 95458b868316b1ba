package com.solvovex.data.predictiondata;

/**
 * One file the prediction API expects the user to need next, relative to the media base URL.
 */
public class PredictionItem {

    private String fileName;

    public String getFileName() {
        return fileName;
    }
}
