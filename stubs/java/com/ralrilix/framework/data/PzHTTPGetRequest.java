// Stand-in for the maker's framework class PzHTTPGetRequest: a small working replacement written from the app's callers.
package com.ralrilix.framework.data;

import android.content.Context;

import com.ralrilix.framework.network.PzJSON;

import org.apache.http.client.methods.HttpGet;

/** Blocking GET of a JSON web service; the reply fills the response handed to downloadData. */
public class PzHTTPGetRequest {

	private String mUrl;

	public PzHTTPGetRequest(Context context, PzNewModel model, String url) {
		mUrl = url;
	}

	/** Hook to add headers to the request. */
	protected void addPzHeaders(HttpGet httpget) {
	}

	/** Returns the response filled from the reply, or null when no reply was obtained. */
	public PzBaseJSONResponse downloadData(PzBaseJSONResponse response) {
		HttpGet request = new HttpGet();
		addPzHeaders(request);
		return PzBaseJSONResponse.fill(response, PzJSON.request("GET", mUrl, request.getAllHeaders(), null));
	}
}
