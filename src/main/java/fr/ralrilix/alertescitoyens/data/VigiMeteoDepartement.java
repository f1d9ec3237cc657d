package fr.ralrilix.alertescitoyens.data;

import com.ralrilix.framework.math.PointD;

import org.json.JSONObject;

/**
 * VigiMeteoDepartement Class
 * <p>
 * This class stores vigimeteo departement
 */
public class VigiMeteoDepartement {
	
	/**
	 * Built once in the constructor from mapX and mapY. No setters exist, so it cannot drift from
	 * them.
	 */
	private PointD point;

	private String				id;
	private String				status;
	private int		riskID;	
	private int 				mapX, mapY;
	private String				createdAt;
	private String				updatedAt;
	private String				bulletinURL;		

	
	
	/**
	 * @param id
	 * @param status
	 * @param riskID
	 * @param mapX
	 * @param mapY
	 * @param createdAt
	 * @param updatedAt
	 * @param bulletinURL
	 */
	public VigiMeteoDepartement(String id, String status, int riskID, int mapX, int mapY, String createdAt, String updatedAt, String bulletinURL) {
		this.id = id;
		this.status = status;
		this.riskID = riskID;
		this.mapX = mapX;
		this.mapY = mapY;
		this.createdAt = createdAt;
		this.updatedAt = updatedAt;
		this.bulletinURL = bulletinURL;
		
		// Derived from the integer map coordinates given above.
		point = new PointD(mapX, mapY);
	}
	
	/**
	 * Create an instance of VigiMeteoDepartement from a JSON object
	 * 
	 * @param json
	 * @return
	 */
	public static VigiMeteoDepartement fromJSON(JSONObject json) {
		VigiMeteoDepartement zone;
		
		String id;
		String status;
		int riskID;		
		int mapX, mapY;
		String createdAt;
		String updatedAt;
		String bulletinURL;	

		// The opt readers never throw: a missing string becomes empty and a missing number becomes
		// 0. A partial entry still yields an object, but entries without an id all share the same
		// key in VigiMeteoData.
		id = json.optString("id");
		status = json.optString("status");
		riskID = json.optInt("risk_id");		
		mapX = json.optInt("map_x");
		mapY = json.optInt("map_y");
		createdAt = json.optString("created_at");
		updatedAt = json.optString("updated_at");
		bulletinURL = json.optString("bulletin_url");
		
		zone = new VigiMeteoDepartement(id, status, riskID, mapX, mapY, createdAt, updatedAt, bulletinURL);
		
		return zone;
	}



	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @return the status
	 */
	public String getStatus() {
		return status;
	}

	/**
	 * @return the riskID
	 */
	public int getRiskID() {
		return riskID;
	}

	/**
	 * @return the mapX
	 */
	public int getMapX() {
		return mapX;
	}

	/**
	 * @return the mapY
	 */
	public int getMapY() {
		return mapY;
	}

	/**
	 * @return the createdAt
	 */
	public String getCreatedAt() {
		return createdAt;
	}

	/**
	 * @return the updatedAt
	 */
	public String getUpdatedAt() {
		return updatedAt;
	}

	/**
	 * @return the bulletinURL
	 */
	public String getBulletinURL() {
		return bulletinURL;
	}

	/**
	 * @return the point
	 */
	public PointD getPoint() {
		return point;
	}
}
