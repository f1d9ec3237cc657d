// Stand-in for the maker's framework class PzWebServiceResponse: a small working replacement written from the app's callers.
package com.ralrilix.framework.data;

import org.json.JSONArray;
import org.json.JSONObject;

/** Paged web service reply: counters default to -1, "data" is an object or an array. */
public class PzWebServiceResponse extends PzBaseJSONResponse {

	private int mNumberResults = -1;
	private int mTotalNumberResults = -1;
	private JSONObject mDataObject;
	private JSONArray mDataArray;

	@Override
	public void populateFromJSONRespone(String jsonResponse) {
		try {
			populateFromJSONRespone(new JSONObject(jsonResponse));
		} catch (Exception e) {
			// not a JSON object: everything keeps its default
		}
	}

	@Override
	public void populateFromJSONRespone(JSONObject json) {
		if (json == null) {
			return;
		}
		mNumberResults = json.optInt("nb_results", -1);
		mTotalNumberResults = json.optInt("total_nb_results", -1);
		mDataObject = json.optJSONObject("data");
		mDataArray = mDataObject == null ? json.optJSONArray("data") : null;
	}

	public int getNumberResults() {
		return mNumberResults;
	}

	public int getTotalNumberResults() {
		return mTotalNumberResults;
	}

	public boolean hasMultipleData() {
		return mDataArray != null;
	}

	public JSONObject getDataObject() {
		return mDataObject;
	}

	public JSONArray getDataArray() {
		return mDataArray;
	}
}
