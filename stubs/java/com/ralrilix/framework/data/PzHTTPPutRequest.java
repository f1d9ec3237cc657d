// Stand-in for the maker's framework class PzHTTPPutRequest: a small working replacement written from the app's callers.
package com.ralrilix.framework.data;

import android.content.Context;

import com.ralrilix.framework.network.PzJSON;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPut;

/** Blocking PUT of form parameters (e.g. content=<json>) to a JSON web service. */
public class PzHTTPPutRequest {

	private String mUrl;
	private List<NameValuePair> mParams;

	public PzHTTPPutRequest(Context context, String url, PzNewModel model, List<NameValuePair> params) {
		mUrl = url;
		mParams = params;
	}

	/** Hook to add headers to the request. */
	protected void addPzHeaders(HttpPut httpput) {
	}

	/** Returns the response filled from the reply, or null when no reply was obtained. */
	public PzBaseJSONResponse downloadData(PzBaseJSONResponse response) {
		HttpPut request = new HttpPut();
		addPzHeaders(request);
		return PzBaseJSONResponse.fill(response,
				PzJSON.request("PUT", mUrl, request.getAllHeaders(), PzJSON.formEncode(mParams)));
	}
}
