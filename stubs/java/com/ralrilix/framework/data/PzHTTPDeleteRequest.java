// Stand-in for the maker's framework class PzHTTPDeleteRequest: a small working replacement written from the app's callers.
package com.ralrilix.framework.data;

import android.content.Context;

import com.ralrilix.framework.network.PzJSON;

import org.apache.http.client.methods.HttpDelete;

/** Blocking DELETE of a JSON web service; the reply fills the response handed to downloadData. */
public class PzHTTPDeleteRequest {

	private String mUrl;

	public PzHTTPDeleteRequest(Context context, PzNewModel model, String url) {
		mUrl = url;
	}

	/** Hook to add headers to the request. */
	protected void addPzHeaders(HttpDelete httpdelete) {
	}

	/** Returns the response filled from the reply, or null when no reply was obtained. */
	public PzBaseJSONResponse downloadData(PzBaseJSONResponse response) {
		HttpDelete request = new HttpDelete();
		addPzHeaders(request);
		return PzBaseJSONResponse.fill(response, PzJSON.request("DELETE", mUrl, request.getAllHeaders(), null));
	}
}
