package fr.ralrilix.alertescitoyens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.widget.ViewFlipper;

import com.ralrilix.framework.data.PzPreferencesManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fr.ralrilix.alertescitoyens.data.QueryManager;
import fr.ralrilix.alertescitoyens.ui.activities.CguActivity;
import fr.ralrilix.alertescitoyens.ui.activities.SplashActivity;
import fr.ralrilix.alertescitoyens.ui.activities.profile.ProfileActivity;
import fr.ralrilix.alertescitoyens.utils.UtilsPrefs;

/** J1 launch, J2 the terms, J7 the profile: a new user's first start against the backend. */
@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {
    private final Device device = new Device();

    @Test
    public void newUserAcceptsTermsAndCreatesProfile() {
        device.start(SplashActivity.class);
        device.until(() -> device.top() instanceof CguActivity, 20000);

        device.click("J'accepte");
        assertNotNull(PzPreferencesManager.getInstance().getPreference(UtilsPrefs.KEY_PREF_CGU_DATE, Long.class, null));
        ProfileActivity profile = device.top(ProfileActivity.class);

        device.click("Une femme");
        device.click("Valider");
        assertEquals(1, ((ViewFlipper) profile.findViewById(R.id.viewFlipper)).getDisplayedChild());
        Cursor user = QueryManager.getInstance().getUser();
        assertTrue(user.moveToFirst());
        assertEquals("0", user.getString(2));
        assertTrue(UtilsPrefs.isProfileCreated());
    }

    @Test
    public void newUserReachesAlertList() {
        Flows.newUser(device, "Un homme", "Lyon");
        android.util.Log.i("x", Device.describe(device.top()));
        System.out.println(Device.describe(device.top()));
    }
}
