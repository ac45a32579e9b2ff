/*
 * A Volley request whose params go out as Volley's form body. The raw answer bytes are decoded
 * with the charset from the response headers and parsed into a JSONObject, which is handed to the
 * listener. Bad encoding or bad JSON becomes a ParseError, which Volley routes to the error
 * listener instead.
 */
package com.cysavio.android;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * A Volley request that posts its params form-encoded and parses the answer as a JSONObject.
 */
public class CustomRequest extends Request<JSONObject> {

	private final Listener<JSONObject> listener;
	private final Map<String, String> params;

	public CustomRequest(int method, String url, Map<String, String> params,
			Listener<JSONObject> responseListener, ErrorListener errorListener) {
		super(method, url, errorListener);
		this.listener = responseListener;
		// params may be null when a subclass overrides getParams, as BucketProfileActivity does.
		this.params = params;
	}

	@Override
	protected Map<String, String> getParams() {
		return params;
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		try {
			String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			// The answer's cache headers are kept, although callers here switch caching off.
			return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (JSONException e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(JSONObject response) {
		// Volley calls this on the main thread, so the listeners can touch views.
		listener.onResponse(response);
	}
}
