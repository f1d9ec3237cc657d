/*
 * Shows a weather-vigilance map image in an IndoorMapView and opens the bulletin of the
 * departements near a tap. When the device is online, onResume starts two independent loads. The
 * map bitmap comes through AQuery. The data comes from the DataManager cache or, failing that,
 * from VigilanceService. Each completion sets its own flag, and whichever finishes second
 * dismisses the progress dialog and resets both flags. Taps arrive in onClick, which collects the
 * departements within a scaled radius of the tap and either opens the single match or lets the
 * user pick one from a dialog.
 */
package fr.ralrilix.alertescitoyens.ui.activities.vigilance.vigimeteo;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.ralrilix.framework.math.PointD;
import com.ralrilix.framework.network.PzNetwork;
import com.ralrilix.framework.utils.PzDate;
import com.ralrilix.framework.view.PzDialog;

import fr.ralrilix.alertescitoyens.R;
import fr.ralrilix.alertescitoyens.data.DataManager;
import fr.ralrilix.alertescitoyens.data.VigiMeteoBulletin;
import fr.ralrilix.alertescitoyens.data.VigiMeteoData;
import fr.ralrilix.alertescitoyens.data.VigiMeteoDepartement;
import fr.ralrilix.alertescitoyens.data.VigilanceService;
import fr.ralrilix.alertescitoyens.ui.activities.BaseActivity;
import fr.ralrilix.alertescitoyens.ui.activities.vigilance.VigilanceLegendActivity;
import fr.ralrilix.alertescitoyens.ui.adapters.VigiMeteoBaseAdapter;
import fr.ralrilix.alertescitoyens.ui.widgets.IndoorMapView;
import fr.ralrilix.alertescitoyens.ui.widgets.MapViewClickListener;

import java.util.ArrayList;
import java.util.List;

public class VigilanceVigimeteoMapActivity extends BaseActivity implements MapViewClickListener{

	private AQuery aq;
	private static final String VIGIMETEO_URL = "https://www.warning-portal.example/thumbnails/vigimeteo_map/uploads/vigimeteo/map_status_big.png";
	/**
	 * Tap radius, divided by the map scale before it is handed to PointD.isNear; at scale 2 the
	 * distance passed is 30 / 2 = 15.
	 */
	private static final double DISTANCE_RADIUS = 30;
	
	private Intent i;
	private Button bulletinBT;
	private TextView dateTV;
	private VigiMeteoData mData;
	private VigiMeteoBulletin mBulletin;
	private IndoorMapView mapView;
	
	/**
	 * Set to false when the map download fails; while it is false, onClick ignores taps.
	 */
	private boolean isMapEnabled = true;
	/**
	 * Completion flags for the two loads. They are reset together once both are true, so the next
	 * resume starts from a clean state.
	 */
	private boolean hasLoadedMap = false;
	private boolean hasLoadedData = false;
	private VigiMeteoBaseAdapter adapter = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vigilance_map_vigimeteo);
		
		aq = new AQuery(this);
		
		initTopLayouts();
		initViews();
		// This dialog is dismissed by whichever load finishes last, or straight away in onResume
		// when the device is offline.
		mProgressDialog = ProgressDialog.show(this, null, getText(R.string.global_updating_data));
	}
	
	@Override
	public void onResume(){
		super.onResume();
		
		// When offline, nothing is loaded, so the dialog must be dismissed here or it would stay
		// on screen.
		if(PzNetwork.isOnline(this)){
			setMap();
			startDownloading();
		}else{
			if(mProgressDialog != null) mProgressDialog.dismiss();
			PzDialog.showInformationDialog(this, R.string.dialog_vigimeteo_no_internet_connection, 0);
		}
	}
	
	private void initTopLayouts(){
		toggleHeadRightButton(true, false, R.string.vigilance_legend_title);
	}
	
	private void initViews(){
		bulletinBT = (Button) findViewById(R.id.map_header_button);
		
		mapView = (IndoorMapView) findViewById(R.id.vigimeteo_mapview);
		mapView.setMapViewClickListener(this);
		
		dateTV = (TextView) findViewById(R.id.map_header_update);
	}
	
	private void setMap(){
		// Memory and file caching are both off, so the map is fetched again on each resume. The
		// overridden callback hands the bitmap to mapView.
		aq.id(R.id.holder).image(VIGIMETEO_URL, 
				false, false, 0, 0, new BitmapAjaxCallback(){
	
			@Override
			public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
				
				// Success needs both no AjaxStatus error and a non-null bitmap; anything else
				// disables taps.
				if(status.getError() == null && bm != null){
					mapView.setMap(bm);
					mapView.centerMap();
					isMapEnabled = true;
				}else{
					isMapEnabled = false;
					PzDialog.showInformationDialog(
							VigilanceVigimeteoMapActivity.this, 
							R.string.dialog_vigimeteo_no_internet_connection, 0);
				}
				
				// The load is counted as finished even on failure, so the progress dialog still
				// closes.
				hasLoadedMap = true;
				if(hasLoadedData && hasLoadedMap){
					if(mProgressDialog != null) mProgressDialog.dismiss();
					hasLoadedData = false;
					hasLoadedMap = false;
				}
			}
		});
	}
	
	/**
	 * Opens the legend screen with the vigimeteo legend type as the LEGEND_TYPE extra.
	 */
	public void onHeadRightClick(View v){
    	i = new Intent(this, VigilanceLegendActivity.class);
    	i.putExtra("LEGEND_TYPE", VigilanceLegendActivity.TYPE_VIGIMETEO);
		startActivity(i);
	}

	public void onBulletinClick(View v){
		// No extra is passed; the national report screen reads the bulletin from DataManager
		// itself, so it only opens once a bulletin was loaded here.
		if(mBulletin != null){
			i = new Intent(this, VigilanceVigimeteoNationalReportActivity.class);
			startActivity(i);
		}
	}
	
	// ==== Methods related to data downloading ==== //
	private void startDownloading(){
		// Cached data is used first. Only when DataManager has none is VigilanceService started,
		// and its answer arrives in onResponseReceived.
		retrieveData();
		if(mData == null){
			Intent vigimeteoService = new Intent(this, VigilanceService.class);
			vigimeteoService.putExtra("TYPE", VigilanceService.TYPE_VIGIMETEO);
			vigimeteoService.putExtra("URL", "https://www.warning-portal.example/ws/fr/android/service/weather.json?noenc");
			startService(vigimeteoService);
		}else{
			// Cached data counts as loaded at once, so the map callback alone closes the dialog.
			hasLoadedData = true;
		}
	}
	
	@Override
	public void onResponseReceived(Context context, Intent intent){
		// A missing extra counts as RESPONSE_CODE_ERROR, the value treated here as a failed exchange.
		int response = intent.getIntExtra("oRes", VigilanceService.RESPONSE_CODE_ERROR);
		if(response == VigilanceService.RESPONSE_CODE_ERROR) PzDialog.showInformationDialog(this, R.string.dialog_error_data_communication, 0);
		else retrieveData();
		
		// Set even after an error, so the dialog is not left waiting for data that will not come.
		hasLoadedData = true;
		if(hasLoadedData && hasLoadedMap){
			if(mProgressDialog != null) mProgressDialog.dismiss();
			hasLoadedData = false;
			hasLoadedMap = false;
		}
	}
	
	/**
	 * When DataManager returns null, the fields and header views keep whatever they held before.
	 */
	private void retrieveData(){
		mData = DataManager.getInstance().getVigiMeteo();
		if(mData != null){
			mBulletin = mData.getNationalBulletin();
			bulletinBT.setVisibility(View.VISIBLE);
			dateTV.setVisibility(View.VISIBLE);
			// The pattern starts with a space and the concatenation adds another, giving two
			// spaces before the date.
			String date = PzDate.getFormattedDateFromString(mData.getLastUpdateDate(), " EE d MMM");
			dateTV.setText( getString(R.string.vigimeteo_bulletin_update) + " " + date );
		}
	}
	
	private List<VigiMeteoDepartement> getSurroundingDepartements(float touchX, float touchY, float scale){
		// Scans every zone linearly. It returns an empty list, never null, when no data is loaded.
		List<VigiMeteoDepartement> res = new ArrayList<VigiMeteoDepartement>();
		
		PointD p = new PointD(touchX, touchY);
		if(mData != null){
			for(VigiMeteoDepartement departement : mData.getZones().values()){
				// The radius is divided by scale so the match area stays the same size on screen
				// at any zoom.
				if(p.isNear(departement.getPoint(), DISTANCE_RADIUS / scale)){
					res.add(departement);
				}
			}
		}
		
		return res;
	}
	
	// ==== MapViewClickListener methods ==== //
	@Override
	public void onClick(float x, float y, float scale) {
		// A single match opens its bulletin directly; two or more are offered in a chooser dialog.
		if(isMapEnabled){
			List<VigiMeteoDepartement> surroundings = getSurroundingDepartements(x, y, scale);
			if(surroundings != null && !surroundings.isEmpty()){
				if(surroundings.size() == 1){
					showBulletin(surroundings.get(0).getBulletinURL());
				}else{
					// The adapter is kept in a field so the dialog listener can map the chosen
					// index back to a departement.
					adapter = new VigiMeteoBaseAdapter(this, surroundings);
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(R.string.vigimeteo_choose_departement);

					builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog, int item) {
							showBulletin(((VigiMeteoDepartement) adapter.getItem(item)).getBulletinURL());
					    }
					});
					
					AlertDialog alert = builder.create();
					alert.show();
				}
			}
		}
	}
	
	private void showBulletin(String url){
		Intent i = new Intent(this, VigilanceVigimeteoReportActivity.class);
		// The report screen receives the departement's bulletin URL under "extra_report_url".
		i.putExtra("extra_report_url", url);
		startActivity(i);
	}
}
