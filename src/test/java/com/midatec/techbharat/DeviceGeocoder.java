package com.midatec.techbharat;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;

/**
 * The device's geocoder for every Geocoder the app makes (Robolectric's own keeps its answer per
 * instance): the address of any location is the one AppHost set.
 */
@Implements(Geocoder.class)
public class DeviceGeocoder {

    static List<Address> addresses = Collections.emptyList();

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        return addresses;
    }
}
