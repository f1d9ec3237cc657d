/*
 * Parses one flood-vigilance zone, with its rivers keyed by id and an optional bulletin. It offers
 * two summaries over those rivers: the highest status and a combined text. fromJSON needs "id",
 * "name", "image", "created_at", "updated_at", "map" and "rivers"; a JSONException on any of them
 * yields a null zone. A river that fails to parse is skipped instead of failing the zone.
 */
package fr.ralrilix.alertescitoyens.data;

import android.text.Html;

import com.ralrilix.framework.utils.PzLog;
import com.ralrilix.framework.utils.PzString;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VigiCrueZone {
	private int id;
	private String name, image, createdAt, updatedAt, map;
	private HashMap<Integer, VigiCrueRiver> rivers;
	private VigiCrueBulletin bulletin;
	
	private VigiCrueZone(int id, String name, String image, String createdAt, String updatedAt, String map, HashMap<Integer, VigiCrueRiver> rivers, VigiCrueBulletin bulletin) {
		this.id = id;
		this.name = name;
		this.image = image; 
		this.createdAt = createdAt;
		this.updatedAt = updatedAt;
		this.map = map;
		this.rivers = rivers;
		this.bulletin = bulletin;
	}
	
	public static VigiCrueZone fromJSON(JSONObject json) {
		VigiCrueZone zone = null;
		try {
			int id = json.getInt("id");
			String name = json.getString("name"), 
					image = json.getString("image"),
					createdAt = json.getString("created_at"),
					updatedAt = json.getString("updated_at"),
					map = json.getString("map").replace("%3Achannel", "android");
						
			JSONArray riversArray = json.getJSONArray("rivers");
			HashMap<Integer, VigiCrueRiver> rivers = null;			
			// An empty rivers array leaves rivers null, so getRivers returns null rather than an
			// empty map.
			if (riversArray != null && riversArray.length() > 0) {
				rivers = new HashMap<Integer, VigiCrueRiver>();
				
				for (int i = 0; i < riversArray.length(); ++i) {
					JSONObject riverJSON = riversArray.getJSONObject(i);
					VigiCrueRiver river = VigiCrueRiver.fromJSON(riverJSON);
					// A later river with the same id overwrites the earlier one.
					if (river != null)
						rivers.put(river.getId(), river);
				}				
			}
			
			VigiCrueBulletin bulletin = null;
			// The has() check makes a missing bulletin optional. A bulletin that is present but
			// unparseable becomes null.
			if (json.has("bulletin")) {
				JSONObject bulletinJSON = json.getJSONObject("bulletin");
				bulletin = VigiCrueBulletin.fromJSON(bulletinJSON);
			}
			
			zone = new VigiCrueZone(id, name, image, createdAt, updatedAt, map, rivers, bulletin);
		}
		catch (JSONException e) {
			PzLog.e("Error while parsing VigicrueZone data: " + e.getMessage());
		}
		
		return zone;
	}
	
	public int getId() {
		return id;
	}
	
	public String getName() {
		return name;
	}
	
	public String getImage() {
		return image;
	}
	
	public String getCreatedAt() {
		return createdAt;
	}
	
	public String getUpdatedAt() {
		return updatedAt;
	}
	
	public String getMap() {
		return map;
	}
	
	public HashMap<Integer, VigiCrueRiver> getRivers() {
		return rivers;
	}
	
	public VigiCrueBulletin getBulletin() {
		return bulletin;
	}
	
	@Override
	public String toString() {
		return "Vigicrue Zone: " + id + " - " + name;
	}
	
	public int getHigherStatusFromRivers() {
		// The result starts at 1, so a zone with no rivers, or with every status at 1 or below,
		// reports 1. Rivers with statuses 2 and 3 give 3.
		int res = 1;
		
		if (rivers != null) {
			for (VigiCrueRiver r : rivers.values()) {
				if (r.getStatus() > res)
					res = r.getStatus();
			}
		}
		
		return res;
	}
	
	public String getBulletinText() {
		StringBuilder sb = new StringBuilder("");
		// The order of the rivers follows HashMap iteration over the ids, not their order in the
		// JSON.
		Object riverKeys[] = rivers != null ? rivers.keySet().toArray() : new Object[0];
		boolean firstHavePassed = false;
		
		if (rivers != null && !rivers.isEmpty()) {
			for (int i = 0; i < riverKeys.length; ++i) {
				String tmp = rivers.get(riverKeys[i]).getText();
				// Rivers with empty text are skipped. Each later entry is preceded by a blank
				// line, so rivers A with "x" and B with "y" give "A :\nX\n\nB :\nY".
				if (!"".equals(tmp)) {
					if (firstHavePassed) {
						sb.append("\n\n");
						sb.append(rivers.get(riverKeys[i]).getName());
						sb.append(" :\n");
						// The first letter is capitalised, then the text passes through
						// Html.fromHtml twice. Markup that the first pass produces from escaped
						// entities is therefore also turned into plain text.
						sb.append(Html.fromHtml(Html.fromHtml(PzString.capitalizeFirstLetter(tmp)).toString()).toString());
					
					}
					else {
						sb.append(rivers.get(riverKeys[i]).getName());
						sb.append(" :\n");
						sb.append(Html.fromHtml(Html.fromHtml(PzString.capitalizeFirstLetter(tmp)).toString()).toString());
						firstHavePassed = true;
					}
				}
			}
		}
		else {
			sb.append("Aucun bulletin disponible");
		}
		// This also covers the case where rivers exist but all their texts are empty.
		if ("".equals(sb.toString())) {
			sb.append("Aucun bulletin disponible");
		}
		
		return sb.toString();
	}
}
