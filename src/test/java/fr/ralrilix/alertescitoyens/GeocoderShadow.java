package fr.ralrilix.alertescitoyens;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's geocoder: whatever the place asked, it answers what the running test set with
 * {@link #answer}, else nothing. Robolectric's own shadow keeps its answer per instance (the app
 * makes its own) and leaves the blocking search by name unanswered, each call then waiting 15 s.
 */
@Implements(Geocoder.class)
public class GeocoderShadow {
    private static List<Address> answer = new ArrayList<Address>();
    private static Object test;

    public static void answer(Address... found) {
        answer = Arrays.asList(found);
        test = RuntimeEnvironment.getApplication();
    }

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int max) {
        return found(max);
    }

    @Implementation
    protected List<Address> getFromLocationName(String name, int max, double s, double w, double n, double e) {
        return found(max);
    }

    private static List<Address> found(int max) {
        return test != RuntimeEnvironment.getApplication() ? new ArrayList<Address>() : answer.subList(0, Math.min(max, answer.size()));
    }
}
