/*
 * Parses the whole flood-vigilance JSON found under "vigilance-crues" into a national bulletin and
 * a map of zones keyed by zone id, then derives the national overallStatus from the zones' rivers.
 * The national forecast and the zones are parsed in separate try blocks, so a failure in one still
 * keeps the other, and either field may end up null. The overall status is written into the
 * national bulletin only when both parts parsed.
 */
package fr.ralrilix.alertescitoyens.data;

import com.ralrilix.framework.utils.PzLog;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VigiCrueData {
	private VigiCrueBulletin nationalBulletin;
	private HashMap<Integer, VigiCrueZone> zones;
	
	private VigiCrueData(VigiCrueBulletin nationalBulletin, HashMap<Integer, VigiCrueZone> zones) {
		this.nationalBulletin = nationalBulletin;
		this.zones = zones;		
	}
	
	public static VigiCrueData fromJSON(JSONObject json) {
		VigiCrueBulletin nationalBulletin = null;
		HashMap<Integer, VigiCrueZone> zones = null;
		
		JSONObject nationalBulletinJSON = null;
		try {
			// The forecast sits at vigilance-crues.national.forecast. A missing level leaves
			// nationalBulletin null.
			nationalBulletinJSON = json.getJSONObject("vigilance-crues").getJSONObject("national").getJSONObject("forecast");
			nationalBulletin = VigiCrueBulletin.fromJSON(nationalBulletinJSON);
		} 
		catch (JSONException e) {
			PzLog.e("Error while parsing Vigicrue national forecast: " + e.getMessage());
		}
		
		JSONArray zonesJSON = null;
		try {
			zonesJSON = json.getJSONObject("vigilance-crues").getJSONArray("zones");
			// An empty zones array leaves zones null rather than an empty map.
			if (zonesJSON != null && zonesJSON.length() > 0) {
				zones = new HashMap<Integer, VigiCrueZone>();
				
				for (int i = 0; i < zonesJSON.length(); ++i) {					
					VigiCrueZone zone = VigiCrueZone.fromJSON(zonesJSON.getJSONObject(i));
					// A later zone with the same id replaces the earlier one.
					zones.put(zone.getId(), zone);
					PzLog.d(zone.toString());
				}
			}
		}
		catch (JSONException e) {
			PzLog.e("Error while parsing Vigicrue zones: " + e.getMessage());
		}
		
		// overallStatus becomes the highest getHigherStatusFromRivers over all zones. That value
		// is at least 1, so any zone lifts it from -1. For example, zones whose top river statuses
		// are 2 and 3 give 3.
		if (zones != null && nationalBulletin != null) {
			for (VigiCrueZone zone : zones.values()) {
				int tmp = zone.getHigherStatusFromRivers();
				if (tmp > nationalBulletin.getOverallStatus())
					nationalBulletin.setOverallStatus(tmp);
			}
		}
		
		// An object is returned even when both parts failed.
		return new VigiCrueData(nationalBulletin, zones);
	}
	
	public VigiCrueBulletin getNationalBulletin() {
		return nationalBulletin;
	}
	
	public HashMap<Integer, VigiCrueZone> getZones() {
		return zones;
	}
}
