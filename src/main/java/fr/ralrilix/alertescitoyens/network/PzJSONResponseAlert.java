package fr.ralrilix.alertescitoyens.network;

import com.ralrilix.framework.data.PzBaseJSONResponse;
import com.ralrilix.framework.utils.PzLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * PzJSONResponseAlert Class
 * <p>
 * Contains all informations that could be needed by other modules to display
 * alert informations.
 */
public class PzJSONResponseAlert extends PzBaseJSONResponse {
	/**
	 * Server timestamp.
	 * 
	 * @param <pre>
	 *            {
	 * @param date
	 *            : "2010-12-01 00:01"
	 * @param }
	 * @param </pre>
	 */
	public static final String	KEY_DATE				= "date";

	/**
	 * Number of results.
	 * 
	 * @param <pre>
	 *            {
	 * @param nb_results
	 *            : "58585"
	 * @param }
	 * @param </pre>
	 */
	public static final String	KEY_NB_RESULTS			= "nb_results";
	/**
	 * Total number of results.
	 * 
	 * @param <pre>
	 *            {
	 * @param total_nb_results
	 *            : "528689"
	 * @param }
	 * @param </pre>
	 */
	public static final String	KEY_TOTAL_NB_RESULTS	= "total_nb_results";
	/**
	 * Current page.
	 * 
	 * @param <pre>
	 *            {
	 * @param page
	 *            : "528689"
	 * @param }
	 * @param </pre>
	 */
	public static final String	KEY_PAGE				= "page";

	/**
	 * Last page.
	 * 
	 * @param <pre>
	 *            {
	 * @param last_page
	 *            : "5850"
	 * @param }
	 * @param </pre>
	 */
	public static final String	KEY_LAST_PAGE			= "last_page";

	/**
	 * Number of pages available for current search.
	 * 
	 * @param <pre>
	 *            {
	 * @param page_size
	 *            : "5850"
	 * @param }
	 * @param </pre>
	 */
	public static final String	KEY_PAGE_SIZE			= "page_size";

	/**
	 * Data sent back by the server
	 * 
	 * @param <pre>
	 *            {
	 * @param data
	 *            : "5850"
	 * @param }
	 * @param </pre>
	 */
	public static final String	KEY_DATA				= "data";

	public static final String	KEY_CURRENT_VERSION	= "current_version";

	/**
	 * Each counter starts at UNDEFINED and keeps that value when its key is missing or is not an
	 * int.
	 */
	public static final int	UNDEFINED				= -1;

	private String	mDate			= null;
	/**
	 * These are never null, since they are set only from UNDEFINED or getInt, so unboxing in the
	 * getters cannot fail.
	 */
	private Integer mNumberResults	= UNDEFINED;
	private Integer	mTotalNumberResults		= UNDEFINED;
	private Integer	mPage					= UNDEFINED;
	private Integer	mLastPage				= UNDEFINED;
	private Integer	mPageSize				= UNDEFINED;
	private String	mCurrentVersion	= null;

	// JSONObject including informations sent back by server
	private JSONObject	mDataObject			= null;
	/**
	 * Data arrives either as an object or as an array, and getDataFromJSON fills the matching
	 * field. A second populate call does not clear the field it did not set.
	 */
	private JSONArray mDataArray = null;
	
	/**
	 * Kept only for toString. It stays null when the response was built from a JSONObject.
	 */
	private String mJSONResponse = null;
	private JSONObject	mJSONObject			= null;

	/**
	 * Public constructor of PzJSONResponseAlert
	 */
	public PzJSONResponseAlert() {

	}

	/**
	 * Populates instance of PzJSONResponseAlert class from a JSON structure.
	 * 
	 * @param jsonResponse
	 *            JSON structure.
	 */
	@Override
	public void populateFromJSONRespone(String jsonResponse) {

		mJSONResponse = jsonResponse;
		
		// Each field reader catches its own error, so one missing key does not stop the others.
		// Only a body that cannot be parsed reaches this catch, and then every field keeps its
		// default.
		try {
			mJSONObject = new JSONObject(jsonResponse);

			getNumberResultFromJSON(mJSONObject);
			getTotalNumberResultFromJSON(mJSONObject);
			getCurrentPageFromJSON(mJSONObject);
			getLastPageFromJSON(mJSONObject);
			getPageSizeFromJSON(mJSONObject);
			getDataFromJSON(mJSONObject);

		} catch (JSONException e) {
			PzLog.e("Error while parsing JSON response: " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Populates instance of PzJSONResponseAlert class from a JSON Object.
	 * 
	 * @param jsonObjectResponse
	 *            JSON Object.
	 */
	@Override
	public void populateFromJSONRespone(JSONObject jsonObjectResponse) {
		// Runs the same field readers as the String overload, but keeps no raw text.
		mJSONObject = jsonObjectResponse;

		getNumberResultFromJSON(mJSONObject);
		getTotalNumberResultFromJSON(mJSONObject);
		getCurrentPageFromJSON(mJSONObject);
		getLastPageFromJSON(mJSONObject);
		getPageSizeFromJSON(mJSONObject);
		getDataFromJSON(mJSONObject);
	}

	/**
	 * Method which get the number of results of response.
	 * 
	 * @param json
	 */
	private void getNumberResultFromJSON(JSONObject json) {
		try {
			mNumberResults = json.getInt(KEY_NB_RESULTS);
		} catch (JSONException e) {
			PzLog.e("Error while parsing JSON response: " + e.getMessage());
		}
	}

	/**
	 * Method which get the total number of results of response.
	 * 
	 * @param json
	 */
	private void getTotalNumberResultFromJSON(JSONObject json) {
		try {
			mTotalNumberResults = json.getInt(KEY_TOTAL_NB_RESULTS);
		} catch (JSONException e) {
			PzLog.e("Error while parsing JSON response: " + e.getMessage());
		}
	}

	/**
	 * Method which get the current page of results of response.
	 * 
	 * @param json
	 */
	private void getCurrentPageFromJSON(JSONObject json) {
		try {
			mPage = json.getInt(KEY_PAGE);
		} catch (JSONException e) {
			PzLog.e("Error while parsing JSON response: " + e.getMessage());
		}
	}

	/**
	 * Method which get the last page of results of response.
	 * 
	 * @param json
	 */
	private void getLastPageFromJSON(JSONObject json) {
		try {
			mLastPage = json.getInt(KEY_LAST_PAGE);
		} catch (JSONException e) {
			PzLog.e("Error while parsing JSON response: " + e.getMessage());
		}
	}

	/**
	 * Method which get the number of pages of the full search.
	 * 
	 * @param json
	 */
	private void getPageSizeFromJSON(JSONObject json) {
		try {
			// The page_size value is what getNumberPages returns.
			mPageSize = json.getInt(KEY_PAGE_SIZE);
		} catch (JSONException e) {
			PzLog.e("Error while parsing JSON response: " + e.getMessage());
		}
	}

	/**
	 * Method which get the data of the response, as an object or else as an array.
	 * 
	 * @param json
	 */
	private void getDataFromJSON(JSONObject json) {
		try {
			// Tries data as an object first and falls back to an array. If it is neither, both
			// fields stay null.
			mDataObject = json.getJSONObject(KEY_DATA);
		} catch (JSONException e) {
			try {
				mDataArray = json.getJSONArray(KEY_DATA);
			}
			catch(JSONException e1) {
				// The message logged comes from the object attempt, not the array attempt.
				PzLog.e("Error while parsing JSON response: " + e.getMessage());
			}
		}
	}

	/**
	 * @return the mDate
	 */
	public String getServerDate() {
		return mDate;
	}

	/**
	 * @return the mNumberResults
	 */
	public int getNumberResults() {
		return mNumberResults;
	}

	/**
	 * @return the mTotalNumberResults
	 */
	public int getTotalNumberResults() {
		return mTotalNumberResults;
	}

	/**
	 * @return the mPage
	 */
	public int getCurrentPage() {
		return mPage;
	}

	/**
	 * @return the mLastPage
	 */
	public int getLastPage() {
		return mLastPage;
	}

	/**
	 * @return the mPageSize
	 */
	public int getNumberPages() {
		return mPageSize;
	}

	/**
	 * @return the mCurrentVersion
	 */
	public String getCurrentVersion() {
		return mCurrentVersion;
	}

	/**
	 * @return the mDataObject
	 */
	public JSONObject getDataObject() {
		return mDataObject;
	}
	
	/**
	 * @return the mDataArray
	 */
	public JSONArray getDataArray() {
		return mDataArray;
	}
	
	/**
	 * @return the raw JSON response 
	 */
	@Override
	public String toString() {
		return mJSONResponse;
	}
	
	/**
	 * True only when data came as an array. An object or a missing data key gives false.
	 */
	public boolean hasMultipleData() {
		return (mDataArray != null);
	}
}
