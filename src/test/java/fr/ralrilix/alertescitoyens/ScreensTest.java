/*
 * Drives the app through every activity its manifest declares, then runs two narrower checks: each
 * R reference in the main sources must resolve and load, and the alert list fragment must lay out
 * its header rows. The walk in the first test goes through one shared Device, and each helper acts
 * on whatever screen is on top. click, row and open pass the resulting screen to check, which
 * requires it to be resumed and walks its view tree through texts. Each back count must return to
 * the screen the next click expects, so clicks and backs stay paired. The test ends by comparing
 * the screens reached with the manifest's list.
 */
package fr.ralrilix.alertescitoyens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ZoomControls;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import fr.ralrilix.alertescitoyens.data.DataService;
import fr.ralrilix.alertescitoyens.data.QueryManager;
import fr.ralrilix.alertescitoyens.ui.activities.CguActivity;
import fr.ralrilix.alertescitoyens.ui.activities.HomeActivity;
import fr.ralrilix.alertescitoyens.ui.activities.SplashActivity;
import fr.ralrilix.alertescitoyens.ui.activities.alert.AlertMapZoneActivity;
import fr.ralrilix.alertescitoyens.ui.activities.alert.AlertsListActivity;
import fr.ralrilix.alertescitoyens.ui.activities.vigilance.buldair.VigilanceBulletinBuldairActivity;
import fr.ralrilix.alertescitoyens.ui.activities.vigilance.vigimeteo.VigilanceVigimeteoReportActivity;
import fr.ralrilix.alertescitoyens.ui.fragments.AlertsListFragment;

/** Issue 6: every screen of the manifest opens through the app's code, in French, and every resource the code names is packaged. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Matched case-insensitively and only as whole words, so a text like "Loading..." fails check
     * while "Mise à jour" passes.
     */
    private static final Pattern ENGLISH = Pattern.compile("(?i)\\b(the|and|of|your|please|loading|error|cancel|settings|update)\\b");
    /**
     * JUnit builds a new test instance for each test method, so no test shares its Device with
     * another.
     */
    private final Device device = new Device();

    @Test
    public void everyScreenOpensWithItsViews() throws Exception {
        device.start(SplashActivity.class);
        // The splash screen itself is never checked; the walk starts once the terms screen is on
        // top.
        device.until(() -> device.top() instanceof CguActivity, 20000);
        check(device.top());
        click("J'accepte");
        // The onboarding steps use device.click directly, skipping check, until the address form
        // is reached.
        device.click("Une femme");
        device.click("Valider");
        device.click("Saisir l'adresse");
        ((EditText) device.top().findViewById(R.id.addressET)).setText("1 place Bellecour");
        // The city field is touched first, then typed into; the walk waits until its suggestion
        // list narrows to exactly one entry for "Lyon" and picks that row.
        device.click(R.id.cityET);
        EditText city = check(device.top()).findViewById(R.id.cityET);
        city.setText("Lyon");
        ListView cities = device.top().findViewById(android.R.id.list);
        device.until(() -> cities.getCount() == 1, 10000);
        cities.performItemClick(null, 0, 0);
        city.onEditorAction(EditorInfo.IME_ACTION_DONE);
        device.settle();
        click("Valider");
        device.click("Valider");
        // Row 1 is clicked next, so the list must hold at least two entries before the walk goes
        // on.
        device.until(() -> ((ListView) device.top().findViewById(R.id.listView)).getAdapter().getCount() > 1, 10000);
        check(device.top());
        row(R.id.listView, 1);
        click("Témoigner");
        // The two backs undo the screens opened by the alert row and by Témoigner, so Profil can
        // be clicked next.
        back(2);
        click("Profil");
        row(R.id.addresses_list, 0);
        click("Voir sur la carte");
        // Three backs undo the map, the address row and Profil.
        back(3);

        // a travel as TravelModificationActivity sends it, for the travel screens
        device.app.startService(new Intent(device.app, DataService.class).putExtra("iType", 40).putExtra("is_travel", true)
                .putExtra("data", "{\"device_id\":" + QueryManager.getInstance().getUserId() + ",\"name\":\"Vacances\","
                        + "\"is_default\":\"0\",\"start_trip\":\"2030-07-01\",\"end_trip\":\"2030-07-15\",\"country\":\"ES\"}"));
        // The travel list below reads its row 0 from this request, so the request is sent before
        // Voyages is clicked.
        device.settle();
        click("Voyages");
        click("Ajouter un déplacement");
        // Back from the new-travel form to the travel list, whose first coming travel is the one
        // sent above.
        back(1);
        row(R.id.coming_travel_list, 0);
        click("Modifier");
        // Two backs undo the screens opened by the row and by Modifier.
        back(2);

        click("Infos");
        // Each page is opened and closed in turn, so the info menu is on top for the next title;
        // the back after the loop leaves the menu.
        for (String page : new String[] {"Conditions générales d'utilisation", "Questions fréquentes", "À propos", "Démonstration"}) {
            click(page);
            back(1);
        }
        back(1);
        click("Vigilance");
        click("Réglages");
        back(1);
        click("Vigilance météo");
        click("Bulletin national");
        back(1);
        // legend() closes both the legend and the screen it was opened from, here the weather map,
        // so Vigilance crues is clicked from the hub.
        legend();
        click("Vigilance crues");
        row(R.id.national_forecast_item, 0);
        back(1);
        row(R.id.zone_list, 0);
        // The first legend() steps back from the zone screen to the flood list, and the second
        // from the flood list to the hub.
        legend();
        legend();
        click("Qualité de l'air");
        legend();
        click("Circulation routière");
        // Row 1 opens a region's traffic screen; the two legend() calls then step back from it and
        // from the traffic list.
        row(R.id.bisonFuteListView, 1);
        legend();
        legend();

        // These screens are started directly with the extras they read, and each must stay open as
        // the class the intent names.
        open(new Intent(device.app, HomeActivity.class));
        open(new Intent(device.app, AlertMapZoneActivity.class).putExtra("extra_alert_title", "Fermeture de voirie")
                .putExtra("extra_alert_zone_image", "https://www.civic-notices.example/uploads/alerts/1002-zone.png"));
        open(new Intent(device.app, VigilanceVigimeteoReportActivity.class)
                .putExtra("extra_report_url", "https://www.warning-portal.example/vigilance/75.html"));
        open(new Intent(device.app, VigilanceBulletinBuldairActivity.class).putExtra("BULDAIR_ID", 2));

        // Activity names are cut to their simple names, so
        // fr.ralrilix.alertescitoyens.ui.activities.HomeActivity becomes HomeActivity. A TreeSet
        // sorts and merges them, so visit order and repeats do not matter.
        Set<String> manifest = Arrays.stream(device.app.getPackageManager().getPackageInfo(device.app.getPackageName(),
                PackageManager.GET_ACTIVITIES).activities).map(a -> a.name.substring(a.name.lastIndexOf('.') + 1))
                .collect(Collectors.toCollection(TreeSet::new));
        // Fails for a declared screen the walk never reached and also for a reached screen the
        // manifest lacks.
        assertEquals(manifest, new TreeSet<>(device.screens));
    }

    @Test
    public void everyResourceTheCodeNamesIsPackagedUnderItsId() throws Exception {
        // A bare Activity gives a context with the app's resources and a theme for loading
        // drawables.
        Activity context = Robolectric.buildActivity(Activity.class).setup().get();
        Resources res = context.getResources();
        // The lookbehind skips references qualified by a package or another class, such as
        // android.R.id.list. Each match becomes "type/name", so R.string.app_name gives
        // "string/app_name". One Matcher is reused across files through reset.
        Matcher names = Pattern.compile("(?<![.\\w])R\\.(layout|string|drawable|array|anim|color|id)\\.(\\w+)").matcher("");
        Set<String> used = new TreeSet<>();
        // The path is relative, so the test must run from the module's root directory;
        // try-with-resources closes the directory walk.
        try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
            // Casting the stream's iterator method to Iterable lets the stream feed a for-each
            // loop.
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".java"))::iterator) {
                for (names.reset(Files.readString(file)); names.find(); ) {
                    used.add(names.group(1) + "/" + names.group(2));
                }
            }
        }
        for (String resource : used) {
            String type = resource.split("/")[0], name = resource.split("/")[1];
            // Reads the constant from R's nested class, such as R$string. A name matched in a
            // comment or string with no such field makes forName or getField throw, which fails
            // the test.
            int id = Class.forName(R.class.getName() + "$" + type).getField(name).getInt(null);
            // getIdentifier looks the resource up by name and returns 0 when none is packaged, so
            // a missing resource fails here.
            assertEquals(resource, id, res.getIdentifier(name, type, context.getPackageName()));
            // Each type is loaded the way the app would use it; a color only has to resolve
            // without throwing, and ids stop at the identifier check.
            switch (type) {
                case "layout": assertNotNull(resource, LayoutInflater.from(context).inflate(id, null)); break;
                case "string": assertFalse(resource, res.getString(id).isEmpty()); break;
                case "drawable": assertNotNull(resource, res.getDrawable(id, context.getTheme())); break;
                case "array": assertTrue(resource, res.getStringArray(id).length > 0); break;
                case "anim": assertNotNull(resource, AnimationUtils.loadAnimation(context, id)); break;
                case "color": res.getColor(id, null); break;
                default:
            }
        }
    }

    /** The alert list as a fragment, in the host its contract asks for. */
    public static class AlertsFragmentHost extends AlertsListActivity implements AlertsListFragment.OnItemSelectedListener {
        /**
         * The fragment's selection contract is met with an empty method, since the test only lays
         * the list out.
         */
        @Override
        public void OnItemSelected(int position) {
        }
    }

    @Test
    public void alertsFragmentLaysOutItsTwoSpacerRows() {
        Flows.newUser(device, "Un homme", "Lyon");
        AlertsFragmentHost host = Robolectric.buildActivity(AlertsFragmentHost.class).setup().get();
        // executePendingTransactions attaches the fragment at once, so getFragments() holds it at
        // index 0.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new AlertsListFragment()).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        device.settle();
        ListView list = ((AlertsListFragment) host.getSupportFragmentManager().getFragments().get(0)).getListView();
        // Measuring and laying out at a fixed 480 by 800 creates the list's child views, which
        // getChildAt needs.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals(2, list.getHeaderViewsCount());
        // The first two children must be distinct views, and the second must be attached to the
        // list itself.
        assertTrue(list.getChildAt(0) != list.getChildAt(1) && list.getChildAt(1).getParent() == list);
    }

    private void click(String text) {
        device.click(text);
        // check runs on whatever screen is on top after the click, not on the screen that was
        // clicked.
        check(device.top());
    }

    private void row(int listId, int position) {
        ListView list = device.top().findViewById(listId);
        // getChildAt takes a child index, which matches the adapter position only while the list
        // is scrolled to its top.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        device.settle();
        check(device.top());
    }

    private void legend() {
        click("Légende");
        // Two backs leave both the legend and the screen that offered it.
        back(2);
    }

    private void back(int times) {
        for (int i = 0; i < times; i++) {
            device.back();
        }
    }

    private void open(Intent intent) {
        // Fails when the started screen is of a different class from the one the intent names;
        // check then fails when that screen is not resumed.
        assertEquals(intent.getComponent().getClassName(), check(device.start(intent)).getClass().getName());
    }

    /** The screen is in front, shows texts, all French, and every button it shows has a word. */
    private Activity check(Activity screen) {
        // Device.describe serves as the assertion message, so a failure shows what the screen
        // held.
        assertTrue(screen + " resumed", screen.isResumed());
        assertTrue(Device.describe(screen), texts(screen.getWindow().getDecorView()) > 0);
        return screen;
    }

    /**
     * Counts the non-empty texts in the visible part of the tree, depth first; a shown layout with
     * a title and a "Valider" button counts 2. Hidden subtrees are neither counted nor checked.
     */
    private static int texts(View view) {
        if (!view.isShown() || view instanceof ZoomControls) { // Android's own zoom buttons have no words
            return 0;
        }
        // An image button passes only with a non-empty content description, since it shows no
        // text.
        assertTrue("image button without a word", !(view instanceof ImageButton) || view.getContentDescription().length() > 0);
        int count = 0;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            assertTrue("button without a word", !(view instanceof Button) || text.length() > 0);
            assertFalse("not French: " + text, ENGLISH.matcher(text).find());
            // Each TextView, Buttons included, counts at most once, however long its text.
            count = text.length() > 0 ? 1 : 0;
        }
        // The instanceof test in the loop condition ends the loop at once for leaf views.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            count += texts(((ViewGroup) view).getChildAt(i));
        }
        return count;
    }
}
