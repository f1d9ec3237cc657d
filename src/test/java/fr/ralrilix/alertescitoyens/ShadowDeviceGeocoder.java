package fr.ralrilix.alertescitoyens;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * The device's geocoder, answering what a test sets (nothing by default). Robolectric's own shadow
 * leaves the by-name lookup to a service that never answers here.
 */
@Implements(Geocoder.class)
public class ShadowDeviceGeocoder {
    public static List<Address> fromLocation = new ArrayList<Address>();
    public static List<Address> fromLocationName = new ArrayList<Address>();

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        return fromLocation;
    }

    @Implementation
    protected List<Address> getFromLocationName(String name, int maxResults) {
        return fromLocationName;
    }

    @Resetter
    public static void reset() {
        fromLocation = new ArrayList<Address>();
        fromLocationName = new ArrayList<Address>();
    }
}
