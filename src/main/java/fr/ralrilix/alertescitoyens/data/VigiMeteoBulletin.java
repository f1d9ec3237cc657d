/*
 * Holds one weather-vigilance bulletin parsed from JSON. fromJSON uses the opt* getters, so it
 * never throws and always returns a bulletin. A missing "id" becomes 0 and each missing string
 * becomes "".
 */
package fr.ralrilix.alertescitoyens.data;

import org.json.JSONObject;

public class VigiMeteoBulletin {
	private int id;
	private String date, nextDate, advice, comment, bulletinURL;
	
	private VigiMeteoBulletin(int id, String date, String nextDate, String advice, String comment, String bulletinURL) {
		this.id = id;
		this.date = date;
		this.nextDate = nextDate;
		this.advice = advice;
		this.comment = comment;
		this.bulletinURL = bulletinURL;		
	}
	
	public static VigiMeteoBulletin fromJSON(JSONObject json) {
		// "next_date" and "bulletin_url" are the JSON key names for nextDate and bulletinURL.
		int id = json.optInt("id");
		String date = json.optString("date"),
			   nextDate = json.optString("next_date"),
			   advice = json.optString("advice"),
			   comment = json.optString("comment"),
			   bulletinURL = json.optString("bulletin_url");
		
		VigiMeteoBulletin bulletin = new VigiMeteoBulletin(id, date, nextDate, advice, comment, bulletinURL);
		
		return bulletin;
	}
	
	public int getId() {
		return id;
	}
	
	public String getDate() {
		return date;
	}
	
	public String getNextDate() {
		return nextDate;
	}
	
	public String getAdvice() {
		return advice;
	}
	
	public String getComment() {
		return comment;
	}
	
	public String getBulletinURL() {
		return bulletinURL;
	}
}
