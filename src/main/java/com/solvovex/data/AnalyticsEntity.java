/*
 * Holds one analytics event that callers fill through the setters; Gson reads the private fields
 * directly, so the class needs no getters.
 */
package com.solvovex.data;

/**
 * Body of one analytics event (POST /v2/analytics), serialised by Gson under these field names.
 */
public class AnalyticsEntity {

    /**
     * Each field name is a JSON key, so renaming a field changes the body the backend receives.
     */
    private String eventType;
    private String eventTypeData;
    private String details;
    private String osType;
    private String uniqueDeviceId;
    private String deviceName;
    private String osVersion;
    private String appVersion;
    /**
     * A long cannot be null, so an unset timestamp is sent as 0, while unset String fields stay
     * null.
     */
    private long deviceTimeStamp;
    private String countryCode;

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public void setEventTypeData(String eventTypeData) {
        this.eventTypeData = eventTypeData;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public void setOsType(String osType) {
        this.osType = osType;
    }

    public void setUniqueDeviceId(String uniqueDeviceId) {
        this.uniqueDeviceId = uniqueDeviceId;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setDeviceTimeStamp(long deviceTimeStamp) {
        this.deviceTimeStamp = deviceTimeStamp;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }
}
