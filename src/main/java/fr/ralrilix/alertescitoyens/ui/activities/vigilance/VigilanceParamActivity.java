/*
 * Lets the user choose which alert types send push notifications. onCreate loads the summary
 * images and the stored settings map from UtilPush, then sets the four toggles from it. Each
 * toggle's click handler writes its new state into the same map under a fixed key. The map is
 * saved back through UtilPush only in onBackPressed, so edits stay in memory until then.
 */
package fr.ralrilix.alertescitoyens.ui.activities.vigilance;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ToggleButton;

import com.androidquery.AQuery;
import com.ralrilix.framework.data.PzWebService;
import com.ralrilix.framework.view.PzDialog;

import fr.ralrilix.alertescitoyens.R;
import fr.ralrilix.alertescitoyens.ui.activities.BaseActivity;
import fr.ralrilix.alertescitoyens.utils.UtilPush;

import java.util.Map;

public class VigilanceParamActivity extends BaseActivity {
  private AQuery aq;

  /**
   * Same relative paths as on the dashboard, joined to PzWebService.DOMAIN with a slash.
   */
  private static String VIGIMETEO_RESUME_IMAGE_URL = "uploads/vigimeteo/map_status_small.gif";
  private static String VIGICRUES_RESUME_IMAGE_URL = "uploads/vigicrues/map_status_small.png";

  private Map<String, Boolean> pushConfig;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_vigilance_param);

    aq = new AQuery(this);
    // Here memCache is true, so an image already loaded in this process can be reused instead of
    // fetched again.
    aq.id(R.id.vigimeteoImageView).progress(R.id.vigiMeteoProgressBar).image(PzWebService.DOMAIN + "/" + VIGIMETEO_RESUME_IMAGE_URL, true, false);
    aq.id(R.id.vigicrueImageView).progress(R.id.vigiCrueProgressBar).image(PzWebService.DOMAIN + "/" + VIGICRUES_RESUME_IMAGE_URL, true, false);

    pushConfig = UtilPush.getConfig(this);
    this.initViews();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Runs on every resume, so the information dialog also reappears after returning from another
    // screen.
    PzDialog.showInformationDialog(this, R.string.vigimeteo_param_dialog, 0);
  }

  private void initViews() {
    // Each of the four keys must exist in the map, since get returns null for a missing key and
    // unboxing it throws.
    aq.id(R.id.vigimeteoBT).checked(pushConfig.get("vigimeteo").booleanValue());
    aq.id(R.id.vigicrueBT).checked(pushConfig.get("vigicrues").booleanValue());
    aq.id(R.id.buldairBT).checked(pushConfig.get("buldair").booleanValue());
    aq.id(R.id.bisonBT).checked(pushConfig.get("bison_fute").booleanValue());
  }

  public void onHeadRightClick(View v) {
    this.startActivity(new Intent(this, VigilanceParamActivity.class));
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    // Runs after the base handling, so the settings are written as the screen closes.
    UtilPush.saveConfig(this, pushConfig);
  }

  public void onVigimeteoClick(View view) {
    // The key strings here must match those read in initViews, or a change would be saved under a
    // key that is never read back.
    pushConfig.put("vigimeteo", ((ToggleButton) view).isChecked());
  }

  public void onVigicrueClick(View view) {
    pushConfig.put("vigicrues", ((ToggleButton) view).isChecked());
  }

  public void onBuldairClick(View view) {

    pushConfig.put("buldair", ((ToggleButton) view).isChecked());
  }

  public void onBisonClick(View view) {
    pushConfig.put("bison_fute", ((ToggleButton) view).isChecked());
  }

  @Override
  public void onResponseReceived(Context context, Intent intent) {
  }

}
