package fr.ralrilix.alertescitoyens.data;

import com.ralrilix.framework.utils.PzLog;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * VigiMeteoData Class
 * <p>
 * This class is used to parse VigiMeteo API answers.
 */
public class VigiMeteoData {

	private VigiMeteoBulletin				nationalBulletin;
	private HashMap<String, VigiMeteoDepartement> zones;

	/**
	 * Private constructor of VigiMeteoData
	 * 
	 * @param nationalBulletin
	 * @param zones
	 */
	private VigiMeteoData(VigiMeteoBulletin nationalBulletin, HashMap<String, VigiMeteoDepartement> zones) {
		this.nationalBulletin = nationalBulletin;
		this.zones = zones;
	}

	/**
	 * Populates instance of VigiMeteoData class from a JSON structure.
	 * 
	 * @param json
	 *            JSON containing VigiMeteo information.
	 * @return Instance of VigiMeteoData
	 */
	public static VigiMeteoData fromJSON(JSONObject json) {
		JSONObject nationalBulletinJSON;
		JSONArray zonesJSON;
		VigiMeteoBulletin nationalBulletin = null;
		HashMap<String, VigiMeteoDepartement> zones = null;

		// Each part is parsed in its own try, so a missing national forecast still leaves the
		// departements, and the reverse. A part that fails stays null.
		try {
			nationalBulletinJSON = json.getJSONObject("weather")
					.getJSONObject("national")
					.getJSONObject("forecast");
			nationalBulletin = VigiMeteoBulletin.fromJSON(nationalBulletinJSON);
		} catch (JSONException e) {
			PzLog.e("Error while parsing VigiMeteo national forecast: " + e.getMessage());
		}
		
		try {
			zonesJSON = json.getJSONObject("weather").getJSONArray("departements");
			
			// An absent or empty array leaves zones null rather than an empty map, so readers of
			// getZones must expect null.
			if(zonesJSON != null && zonesJSON.length() > 0) {
				zones = new HashMap<String, VigiMeteoDepartement>();
				// A bad entry ends the loop, and the entries parsed before it stay in the map.
				for (int i = 0; i < zonesJSON.length(); i++) {
					VigiMeteoDepartement zone = VigiMeteoDepartement.fromJSON(zonesJSON.getJSONObject(i));
					// Keyed by id, so a repeated id keeps only the last entry.
					zones.put(zone.getId(), zone);
				    PzLog.d(zone.toString());
				}
			}
			
		} catch (JSONException e) {
			PzLog.e("Error while parsing VigiMeteo departements: " + e.getMessage());
		}

		return new VigiMeteoData(nationalBulletin, zones);
	}

	/**
	 * @return the nationalBulletin
	 */
	public VigiMeteoBulletin getNationalBulletin() {
		return nationalBulletin;
	}

	/**
	 * @return the zones
	 */
	public HashMap<String, VigiMeteoDepartement> getZones() {
		return zones;
	}
	
	/**
	 * Compares updated_at values as plain strings, so the latest date wins only if the values sort
	 * lexically. Returns the empty string when no departement has one, or when there are none.
	 */
	public String getLastUpdateDate() {
		String lastUpdateDate = "";		
		if(zones == null)
			return lastUpdateDate;
		for(VigiMeteoDepartement departement : zones.values()) {
			if(departement.getUpdatedAt().compareTo(lastUpdateDate) > 0)
				lastUpdateDate = departement.getUpdatedAt();
		}

		return lastUpdateDate;
	}
}
