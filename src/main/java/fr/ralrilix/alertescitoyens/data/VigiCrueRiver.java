/*
 * Holds one river's flood-vigilance entry parsed from JSON, with fromJSON as the only way to build
 * one. VigiCrueZone collects these and compares their numeric status.
 */
package fr.ralrilix.alertescitoyens.data;

import com.ralrilix.framework.utils.PzLog;

import org.json.JSONException;
import org.json.JSONObject;

public class VigiCrueRiver {
	private int id, status;
	private String name, createdAt, updatedAt, text;
	
	private VigiCrueRiver(int id, String name, int status, String createdAt, String updatedAt, String text) {
		this.id = id;
		this.name = name;
		this.status = status;
		this.createdAt = createdAt;
		this.updatedAt = updatedAt;
		this.text = text;
	}
	
	public static VigiCrueRiver fromJSON(JSONObject json) {
		VigiCrueRiver river = null;

		try {
			int id = json.getInt("id");
			String name = json.getString("name");
			// The status is read through getString and then parsed, so both "3" and 3 in the JSON
			// give 3. A missing key is caught below and yields a null river.
			int status = Integer.parseInt(json.getString("status"));
			String createdAt = json.getString("created_at");
			String updatedAt = json.getString("updated_at");
			String text = json.getString("text");

			river = new VigiCrueRiver(id, name, status, createdAt, updatedAt, text);
		}
		catch (JSONException e) {
			PzLog.e("Error while parsing VigicrueRiver data: " + e.getMessage());
		}

		return river;
	}

	public int getId() {
		return id;
	}
	
	public String getName() {
		return name;
	}
	
	public int getStatus() {
		return status;
	}
	
	public String getCreatedAt() {
		return createdAt;
	}
	
	public String getUpdatedAt() {
		return updatedAt;
	}
	
	public String getText() {
		return text;
	}
}
