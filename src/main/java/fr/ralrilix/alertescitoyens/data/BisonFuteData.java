package fr.ralrilix.alertescitoyens.data;

import org.json.JSONObject;

/**
 * One road-traffic forecast of the bisonfute.json list. The opt getters never throw: a missing key
 * becomes "".
 */
public class BisonFuteData implements Comparable<BisonFuteData> {
	public static final String ID = "id";
	public static final String NAME = "name";
	public static final String MAP_URL = "map_url";

	private String mId;
	private String mName;
	private String mMapURL;

	public BisonFuteData(JSONObject json) {
		mId = json.optString(ID);
		mName = json.optString(NAME);
		mMapURL = json.optString(MAP_URL);
	}

	public String getId() {
		return mId;
	}

	public String getName() {
		return mName;
	}

	public String getMapURL() {
		return mMapURL;
	}

	/**
	 * The list is shown in the order of the names.
	 */
	@Override
	public int compareTo(BisonFuteData another) {
		return mName.compareToIgnoreCase(another.getName());
	}
}
