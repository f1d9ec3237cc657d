package fr.ralrilix.alertescitoyens;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import fr.ralrilix.alertescitoyens.ui.activities.CguActivity;
import fr.ralrilix.alertescitoyens.ui.activities.SplashActivity;
import fr.ralrilix.alertescitoyens.ui.activities.alert.AlertsListActivity;
import fr.ralrilix.alertescitoyens.ui.activities.profile.ProfileCityCompletionActivity;

/** What a new user does through the app before the alert list: terms, profile, main address. */
public class Flows {

    /** J1, J2, J7, J8, J10, J11: from the start to the alert list, living in the given city. */
    public static AlertsListActivity newUser(Device device, String gender, String city) {
        device.start(SplashActivity.class);
        device.until(() -> device.top() instanceof CguActivity, 20000);
        device.click("J'accepte");
        device.click(gender);
        device.click("Valider");
        device.click("Saisir l'adresse");
        pickCity(device, city);
        ((EditText) device.top().findViewById(R.id.addressET)).setText("1 place de la Mairie");
        device.click("Valider");
        device.click("Valider");
        return device.top(AlertsListActivity.class);
    }

    /** J8: opens the completion screen, types the city, chooses the first match and validates. */
    public static void pickCity(Device device, String city) {
        device.click(R.id.cityET);
        final ProfileCityCompletionActivity completion = device.top(ProfileCityCompletionActivity.class);
        EditText typed = (EditText) completion.findViewById(R.id.cityET);
        final ListView list = (ListView) completion.findViewById(android.R.id.list);
        device.until(() -> list.getCount() > 1, 10000);
        typed.setText(city);
        device.until(() -> list.getCount() == 1, 10000);
        list.performItemClick(null, 0, 0);
        typed.onEditorAction(EditorInfo.IME_ACTION_DONE);
        device.settle();
    }
}
