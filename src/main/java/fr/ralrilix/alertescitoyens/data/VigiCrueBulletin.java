/*
 * Holds one flood-vigilance forecast parsed from JSON keys "id", "origine", "status", "date",
 * "next_date" and "text". The private constructor makes fromJSON the only way to build one.
 */
package fr.ralrilix.alertescitoyens.data;

import com.ralrilix.framework.utils.PzLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * overallStatus stays -1 until VigiCrueData raises it to the highest river status found in any
 * zone.
 */
public class VigiCrueBulletin {
	private int id, overallStatus = -1;
	private String origin, status, date, nextDate, text;
	
	private VigiCrueBulletin(int id, String origin, String status, String date, String nextDate, String text) {
		this.id = id;
		this.origin = origin;
		this.status = status;
		this.date = date;
		this.nextDate = nextDate;
		this.text = text;
	}
	
	public static VigiCrueBulletin fromJSON(JSONObject json) {
		VigiCrueBulletin bulletin = null;
		try {
			// All six keys are required. Any JSONException, such as a missing key or a non-int
			// "id", is logged and makes the method return null. The status is kept as a string,
			// unlike the int river status.
			int id = json.getInt("id");
			String origin = json.getString("origine");
			String status = json.getString("status");
			String date = json.getString("date");
			String nextDate = json.getString("next_date");
			String text = json.getString("text");
			
			bulletin = new VigiCrueBulletin(id, origin, status, date, nextDate, text);
		}
		catch (JSONException e) {
			PzLog.e("Error while parsing VigicrueZone data: " + e.getMessage());
		}
		
		return bulletin;
	}

	public int getId() {
		return id;
	}
	
	public String getOrigin() {
		return origin;
	}
	
	public String getStatus() {
		return status;
	}
	
	public String getDate() {
		return date;
	}
	
	public String getNextDate() {
		return nextDate;
	}
	
	public String getText() {
		return text;
	}

	public void setOverallStatus(int status) {
		overallStatus = status;		
	}

	public int getOverallStatus() {
		return overallStatus;
	}
}
