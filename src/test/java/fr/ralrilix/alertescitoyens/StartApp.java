package fr.ralrilix.alertescitoyens;

import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fr.ralrilix.alertescitoyens.ui.activities.SplashActivity;

/**
 * The start command (README): launches the manifest's launcher activity as a new user does on
 * first start, follows the app to its first screen and prints each screen reached.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        final Device device = new Device();
        device.print = true;
        device.start(SplashActivity.class);
        device.until(() -> !(device.top() instanceof SplashActivity), 20000);
        assertNotEquals(null, device.top());
    }
}
