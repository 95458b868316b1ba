package com.solvovex.geolocation;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.solvovex.utils.LogService;

import java.util.List;
import java.util.Locale;

/**
 * Finds the device's country from the newest last known location of the device's location
 * services and the Geocoder. It always calls back on the main thread: (code, true) when found,
 * (null, false) otherwise.
 */
public class LocationTester {

    public interface TesterCallback {
        void onResponseReceived(String countryCode, boolean isGeolocation);
    }

    private TesterCallback mCallback;

    public void setCallback(TesterCallback callback) {
        mCallback = callback;
    }

    public void callLocationApis() {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String code = findCountry();
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCallback != null) {
                            mCallback.onResponseReceived(code, code != null);
                        }
                    }
                });
            }
        }, "LocationTester").start();
    }

    private static String findCountry() {
        try {
            // The callers give no Context: the running application is taken from the framework.
            Context context = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location best = null;
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
            if (best == null || !Geocoder.isPresent()) {
                return null;
            }
            List<Address> addresses = new Geocoder(context, Locale.ENGLISH)
                    .getFromLocation(best.getLatitude(), best.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty() && !TextUtils.isEmpty(addresses.get(0).getCountryCode())) {
                return addresses.get(0).getCountryCode();
            }
        } catch (Exception e) {
            // No location permission, no geocoder service or no network for it.
            LogService.log("LocationTester", "no country from location: " + e);
        }
        return null;
    }
}
