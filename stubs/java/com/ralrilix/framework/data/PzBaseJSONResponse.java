// Stand-in for the maker's framework class PzBaseJSONResponse: a small working replacement written from the app's callers.
package com.ralrilix.framework.data;

import org.json.JSONObject;

public abstract class PzBaseJSONResponse {

	public abstract void populateFromJSONRespone(String jsonResponse);

	public abstract void populateFromJSONRespone(JSONObject jsonObjectResponse);

	/** Feeds a reply body to the response (a {"json":{...}} envelope is opened); null when there is no body. */
	static PzBaseJSONResponse fill(PzBaseJSONResponse response, String body) {
		if (body == null) {
			return null;
		}
		try {
			JSONObject inner = new JSONObject(body).optJSONObject("json");
			if (inner != null) {
				body = inner.toString();
			}
		} catch (Exception e) {
			// not an object: handed over as it is
		}
		try {
			response.populateFromJSONRespone(body);
			return response;
		} catch (RuntimeException e) {
			return null;
		}
	}
}
