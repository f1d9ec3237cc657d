/*
 * Shows the vigilance dashboard. On creation it fetches two summary map images from the web
 * service domain into their image views, each with its own progress bar, and shows the header's
 * right button labelled with the settings string. The right button opens the push settings screen,
 * and the four click handlers each open one alert type's detail screen. The broadcast callback
 * required by the base class is left empty, so no server response is handled here.
 */
package fr.ralrilix.alertescitoyens.ui.activities.vigilance;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.androidquery.AQuery;
import com.ralrilix.framework.data.PzWebService;

import fr.ralrilix.alertescitoyens.R;
import fr.ralrilix.alertescitoyens.ui.activities.BaseActivity;
import fr.ralrilix.alertescitoyens.ui.activities.vigilance.bisonfute.VigilanceBisonFuteListActivity;
import fr.ralrilix.alertescitoyens.ui.activities.vigilance.buldair.VigilanceBuldairMapActivity;
import fr.ralrilix.alertescitoyens.ui.activities.vigilance.vigicrue.VigilanceCrueActivity;
import fr.ralrilix.alertescitoyens.ui.activities.vigilance.vigimeteo.VigilanceVigimeteoMapActivity;

public class VigilanceActivity extends BaseActivity {
  private AQuery aq;

  /**
   * Paths are relative to PzWebService.DOMAIN; onCreate joins them with a slash, giving DOMAIN +
   * "/uploads/vigimeteo/map_status_small.gif".
   */
  private static String VIGIMETEO_RESUME_IMAGE_URL = "uploads/vigimeteo/map_status_small.gif";
  private static String VIGICRUES_RESUME_IMAGE_URL = "uploads/vigicrues/map_status_small.png";

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_vigilance);

    this.initTopLayouts();

    aq = new AQuery(this);
    // With AQuery's image(url, memCache, fileCache), both flags false means the summary is fetched
    // again rather than served from a cache, so each opening shows the current status.
    aq.id(R.id.vigimeteoImageView).progress(R.id.vigiMeteoProgressBar).image(PzWebService.DOMAIN + "/" + VIGIMETEO_RESUME_IMAGE_URL, false, false);
    aq.id(R.id.vigicrueImageView).progress(R.id.vigiCrueProgressBar).image(PzWebService.DOMAIN + "/" + VIGICRUES_RESUME_IMAGE_URL, false, false);
  }

  private void initTopLayouts() {
    // Shows the button with a slide animation and sets its label in the same call.
    toggleHeadRightButton(true, true, R.string.global_param);
  }

  public void onHeadRightClick(View v) {
    this.startActivity(new Intent(this, VigilanceParamActivity.class));
  }

  public void onVigimeteoClick(View view) {
    this.startActivity(new Intent(this, VigilanceVigimeteoMapActivity.class));
  }

  public void onVigicrueClick(View view) {
    this.startActivity(new Intent(this, VigilanceCrueActivity.class));
  }

  public void onBuldairClick(View view) {
    this.startActivity(new Intent(this, VigilanceBuldairMapActivity.class));
  }

  public void onBisonClick(View view) {
    this.startActivity(new Intent(this, VigilanceBisonFuteListActivity.class));
  }

  @Override
  public void onResponseReceived(Context context, Intent intent) {
  }

}
