package fr.ralrilix.alertescitoyens.network;

import com.ralrilix.framework.data.PzBaseJSONResponse;
import com.ralrilix.framework.utils.PzLog;

import fr.ralrilix.alertescitoyens.ui.activities.profile.City;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * PzJSONResponseCityCompletion Class
 * <p>
 * Parses city completion answers into a list of cities, one per zip code.
 */
public class PzJSONResponseCityCompletion extends PzBaseJSONResponse {

	/**
	 * Null until a response is parsed. After a parse error it holds the cities added before the
	 * failing entry.
	 */
	private ArrayList<City> tmpCities;

	@Override
	public void populateFromJSONRespone(String jsonResponse) {
		try {
			JSONArray jsonFile = new JSONArray(jsonResponse);
			JSONObject jsonObject;
			tmpCities = new ArrayList<City>();
			for (int i = 0; i < jsonFile.length(); i++) {
				jsonObject = jsonFile.getJSONObject(i);
				String caption = jsonObject.getString("caption");
				// A caption with no "(" names no zip code, so it gives no city.
				if (caption.indexOf("(") < 0) {
					continue;
				}
				// Keeps everything before "(", including a trailing space. "Lyon (69001,69002)"
				// gives "Lyon ", then "69001,69002", then "Lyon (69001)" and "Lyon (69002)".
				String cityStr = caption.substring(0, caption.indexOf("("));

				// Caption looks like "City (zip1,zip2)"
				String zipsStr = caption.substring(caption.indexOf("(") + 1, caption.length() - 1);
				String[] zips = zipsStr.split(",");
				for (String zip : zips) {
					// One City per zip code. The entries share the same value, latitude and
					// longitude.
					City city = new City(jsonObject.getString("value"),
							cityStr + "(" + zip + ")",
							jsonObject.getDouble("latitude"),
							jsonObject.getDouble("longitude"));
					tmpCities.add(city);
				}

			}
		} catch (JSONException e) {
			PzLog.e("Error while parsing JSON response: " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * This is a no-op; the list is only filled from the String overload.
	 */
	@Override
	public void populateFromJSONRespone(JSONObject jsonObjectResponse) {
	}

	/**
	 * will return a list of cities
	 * 
	 * @return the list of cities
	 */
	public ArrayList<City> getCityList() {
		return tmpCities;
	}
}
