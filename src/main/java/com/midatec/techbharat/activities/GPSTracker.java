package com.midatec.techbharat.activities;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Finds the city of the device's last known location and stores it under "city_gps" in the
 * default prefs, where FriendsNearMeFragment reads it. Without a location or an address the stored
 * city stays as it was.
 */
public class GPSTracker {

    Context context;
    Location location;
    String city;

    public GPSTracker(Context context) {
        this.context = context;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (location == null && locationManager.isProviderEnabled(provider)) {
                    location = locationManager.getLastKnownLocation(provider);
                }
            }
        } catch (SecurityException e) {
            // No location permission: the city stays unknown.
        }
        if (location != null && Geocoder.isPresent()) {
            try {
                List<Address> addresses = new Geocoder(context, Locale.getDefault())
                        .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty() && addresses.get(0).getLocality() != null) {
                    city = addresses.get(0).getLocality();
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("city_gps", city).commit();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The city found, or null when the location or its address is unknown.
     */
    public String getCity() {
        return city;
    }
}
