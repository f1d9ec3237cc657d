// Stand-in for the maker's framework class PzHTTPPostRequest: a small working replacement written from the app's callers.
package com.ralrilix.framework.data;

import android.content.Context;

import com.ralrilix.framework.network.PzJSON;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;

/** Blocking POST of form parameters (e.g. content=<json>) to a JSON web service. */
public class PzHTTPPostRequest {

	private String mUrl;
	private List<NameValuePair> mParams;

	public PzHTTPPostRequest(Context context, String url, PzNewModel model, List<NameValuePair> params) {
		mUrl = url;
		mParams = params;
	}

	/** Hook to add headers to the request. */
	protected void addPzHeaders(HttpPost httppost) {
	}

	/** Returns the response filled from the reply, or null when no reply was obtained. */
	public PzBaseJSONResponse downloadData(PzBaseJSONResponse response) {
		HttpPost request = new HttpPost();
		addPzHeaders(request);
		return PzBaseJSONResponse.fill(response,
				PzJSON.request("POST", mUrl, request.getAllHeaders(), PzJSON.formEncode(mParams)));
	}
}
