/*
 * Plain data holder for a shared location, with a no-argument constructor and getters and setters
 * so Firebase can map it. The coordinates are kept as text, and clickImageMapChat puts them
 * unchanged into a "geo:latitude,longitude" URI.
 */
package com.midatec.techbharat.activities;

/**
 * A shared location attached to a chat message.
 */
public class MapModel {

    private String latitude;
    private String longitude;

    public MapModel() {
    }

    public MapModel(String latitude, String longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
}
