/*
 * Handles each request on the service's worker thread. It reads a feed type code and a URL from
 * the intent, downloads and parses that one feed, stores the result in the DataManager singleton,
 * and then broadcasts RESPONSE_CODE_OK or RESPONSE_CODE_ERROR. The Buldair feed is fetched
 * synchronously through AQuery. The other feeds are fetched as text with PzJSON.getDistantJSON and
 * then parsed. The fields jsonString, buldairsJSONArray and bisonFuteJSONArray hold only the
 * latest request's data, because each call overwrites them.
 */
package fr.ralrilix.alertescitoyens.data;

import android.app.IntentService;
import android.content.Intent;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.ralrilix.framework.network.PzJSON;
import com.ralrilix.framework.utils.PzLog;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * VigilanceService Class
 * <p>
 * Listener Service for all vigilances value
 * 
 */
public class VigilanceService extends IntentService {

	public static final String					EXTRAS_URL		= "URL";
	public static final String					EXRAS_TYPE		= "TYPE";
	/**
	 * These values are sent under EXRAS_TYPE, and each one selects one branch of the switch in
	 * onHandleIntent.
	 */
	public static final int						TYPE_BULDAIR	= 0;
	public static final int						TYPE_VIGICRUE	= 1;
	public static final int						TYPE_BISONFUTE	= 2;
	public static final int						TYPE_VIGIMETEO	= 3;
	public static final String					PARAM_OUT_RES	= "oRes";
	/**
	 * These are the codes broadcast under PARAM_OUT_RES.
	 */
	public static final int						RESPONSE_CODE_OK	= 1;
	public static final int						RESPONSE_CODE_ERROR	= 2;

	private AQuery								aq;

	private int									type;
	private JSONArray							buldairsJSONArray;
	private JSONArray							bisonFuteJSONArray;
	private String								jsonString;

	/**
	 * Constructor of IntentService for VigilanceService
	 */
	public VigilanceService() {
		super("VigilanceDownloadService");
		aq = new AQuery(this);
	}

	/**
	 * Method called when onStartCommand() is called
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		// A missing type (-1) or an unknown one matches no case, so resultCode stays
		// RESPONSE_CODE_ERROR and an error is still broadcast.
		type = intent.getIntExtra(EXRAS_TYPE, -1);
		int resultCode =  RESPONSE_CODE_ERROR;
		switch (type) {
		case TYPE_BULDAIR:
			resultCode = getBuldairs(intent);
			break;
		case TYPE_VIGICRUE:
			resultCode = getVigiCrue(intent);
			break;
		case TYPE_VIGIMETEO:			
			resultCode = getVigiMeteo(intent);
			break;
		case TYPE_BISONFUTE:
			resultCode = getBisonFute(intent);
			break;
		}
		
		// The broadcast is sent for every request, including failed ones, so receivers can match
		// this action and read PARAM_OUT_RES to decide whether to refresh.
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("fr.ralrilix.alertescitoyens.intent.action.MESSAGE_PROCESSED");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(PARAM_OUT_RES, resultCode);
		sendBroadcast(broadcastIntent);
	}

	/**
	 * Method which update BuldairValue if the request
	 * succeed
	 * 
	 * @param intent
	 */
	private int getBuldairs(Intent intent) {
		HashMap<Integer, BuldairData> buldairs = new HashMap<Integer, BuldairData>();
		JSONObject buldairsJSON;
		int status;

		String url = intent.getStringExtra(EXTRAS_URL);

		// Get the body
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
		cb.url(url).type(JSONObject.class);
		// sync blocks until the response arrives, which works here because onHandleIntent does not
		// run on the main thread.
		aq.sync(cb);
		buldairsJSON = cb.getResult();
		// The HTTP status read here is always replaced below by RESPONSE_CODE_OK or
		// RESPONSE_CODE_ERROR, so callers see only OK or error.
		status = cb.getStatus().getCode();

		if (buldairsJSON != null) {
			JSONObject air = buldairsJSON.optJSONObject("air_quality");
			if (air != null) {
				buldairsJSONArray = air.optJSONArray("data");
				String date = air.optString("date");
				// Entries are keyed by their "id", so a duplicate id keeps only the last entry,
				// and an entry with no "id" is stored under 0 because optInt defaults to 0.
				for (int i = 0; i < buldairsJSONArray.length(); i++) {
					buldairs.put(((JSONObject) buldairsJSONArray.opt(i)).optInt("id"), new BuldairData(
							(JSONObject) buldairsJSONArray.opt(i)));
				}
			
				// The map and the date are stored only when "air_quality" is present; otherwise
				// DataManager keeps its previous Buldair data.
				DataManager.getInstance().setBuldair(buldairs);
				DataManager.getInstance().setBuldairUpdateDate(date);
				status = RESPONSE_CODE_OK;
			}
			else {
				PzLog.e("Error while retrieving Buldair data");
				status = RESPONSE_CODE_ERROR;
			}
		}
		else {
			PzLog.e("Error while retrieving Buldair data");
			status = RESPONSE_CODE_ERROR;
		}

		return status;
	}

	/**
	 * Retrieve vigiCrue json from internet
	 * 
	 * @param intent
	 */
	private int getVigiCrue(Intent intent) {
		VigiCrueData data;
		JSONObject vigiCrueJSON;
		int status;

		// If parsing fails, DataManager is not updated and keeps its previous VigiCrue data.
		jsonString = PzJSON.getDistantJSON(intent.getStringExtra(EXTRAS_URL), getApplicationContext());
		try {
			vigiCrueJSON = new JSONObject(jsonString);
			data = VigiCrueData.fromJSON(vigiCrueJSON);
			DataManager.getInstance().setVigiCrue(data);
			status = RESPONSE_CODE_OK;
		} catch (JSONException e) {
			e.printStackTrace();
			status = RESPONSE_CODE_ERROR;
			PzLog.e("Error while retrieving VigiCrue data: " + e.getMessage());
		}

		return status;
	}
	
	/**
	 * Retrieve vigiMeteo json from internet
	 * 
	 * @param intent
	 */
	private int getVigiMeteo(Intent intent) {
		VigiMeteoData data;
		JSONObject vigiMeteoJSON;
		int status;

		jsonString = PzJSON.getDistantJSON(intent.getStringExtra(EXTRAS_URL), getApplicationContext());
		try {
			vigiMeteoJSON = new JSONObject(jsonString);
			// VigiMeteoData.fromJSON catches its own JSONExceptions, so a response missing
			// "weather" still returns OK here, with a null bulletin or null zones.
			data = VigiMeteoData.fromJSON(vigiMeteoJSON);
			DataManager.getInstance().setVigiMeteo(data);
			status = RESPONSE_CODE_OK;
		} catch (JSONException e) {
			e.printStackTrace();
			status = RESPONSE_CODE_ERROR;
			PzLog.e("Error while retrieving VigiMeteo data: " + e.getMessage());
		}

		return status;
	}

	/**
	 * Method which update BisonFute values if the request
	 * succeed
	 * 
	 * @param intent
	 */
	private int getBisonFute(Intent intent) {
		HashMap<String, BisonFuteData> bisonFuteHashMap = new HashMap<String, BisonFuteData>();
		int status;
		
		String url = intent.getStringExtra(EXTRAS_URL);
		jsonString = PzJSON.getDistantJSON(url, getApplicationContext());
		
		try {
			JSONObject o = new JSONObject(jsonString);
			// The get methods throw, so one bad entry, such as one lacking "id", aborts the loop,
			// and the map is stored only when every entry parses.
			bisonFuteJSONArray = o.getJSONArray("data");
			for (int i = 0; i < bisonFuteJSONArray.length(); i++) {
				bisonFuteHashMap.put(((JSONObject) bisonFuteJSONArray.get(i)).getString("id"), new BisonFuteData(
						(JSONObject) bisonFuteJSONArray.get(i)));
			}
			DataManager.getInstance().setBisonFuteHashMap(bisonFuteHashMap);
			status = RESPONSE_CODE_OK;
		} catch (JSONException e) {
			e.printStackTrace();
			status = RESPONSE_CODE_ERROR;
		}

		return status;
	}

}
