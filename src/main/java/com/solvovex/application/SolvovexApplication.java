package com.solvovex.application;

import android.app.Application;

import com.solvovex.utils.Utils;

/**
 * Keeps the country the app reports with its analytics. It starts as the device's country and is
 * replaced once geolocation has found one.
 */
public class SolvovexApplication extends Application {

    private String detectedCountry = Utils.getDeviceCountry();

    public String getDetectedCountry() {
        return detectedCountry;
    }

    public void setDetectedCountry(String detectedCountry) {
        this.detectedCountry = detectedCountry;
    }
}
