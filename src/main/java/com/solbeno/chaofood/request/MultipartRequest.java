/*
 * Builds a Volley POST whose body is multipart/form-data made from a MultipartRequestParams, and
 * reads the reply as a JSON object. When sending, Volley takes the boundary from
 * getBodyContentType and the bytes from getBody. getBody writes every text part, then every file
 * part with its bytes copied from disk, then the closing delimiter. The reply is parsed in
 * parseNetworkResponse, and deliverResponse hands the result to the listener.
 */
package com.solbeno.chaofood.request;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts the params as multipart/form-data: each text part, then each file part with its file name.
 * The reply is read as a JSON object, as in ObjectPostRequest.
 */
public class MultipartRequest extends Request<JSONObject> {
	/**
	 * Set once when the class loads, so every request in the process uses this boundary; the
	 * header and each delimiter in getBody must use the same value.
	 */
	private static final String BOUNDARY = "----chaofood" + System.currentTimeMillis();
	private Response.Listener<JSONObject> mListener;
	private MultipartRequestParams mParams;

	public MultipartRequest(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, MultipartRequestParams params) {
		super(Method.POST, url, errorListener);
		this.mListener = listener;
		this.mParams = params;
		// params must not be null, since its file keys are read here.
		Log.i("RequestLog", "MultipartRequest files:" + params.fileParams.keySet());
	}

	@Override
	public String getBodyContentType() {
		return "multipart/form-data; boundary=" + BOUNDARY;
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			// Text part: delimiter, Content-Disposition with the field name, a blank line, then
			// the value as UTF-8, with no escaping.
			for (Map.Entry<String, String> entry : mParams.urlParams.entrySet()) {
				bos.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
						+ "\"\r\n\r\n" + entry.getValue() + "\r\n").getBytes("UTF-8"));
			}
			for (Map.Entry<String, File> entry : mParams.fileParams.entrySet()) {
				File file = entry.getValue();
				bos.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
						+ "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
				// Copied in 8 KB chunks until read returns -1, so the whole file is held in memory
				// in the body.
				InputStream in = new FileInputStream(file);
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					bos.write(buffer, 0, len);
				}
				in.close();
				// The CRLF ends the file's bytes before the next delimiter.
				bos.write("\r\n".getBytes("UTF-8"));
			}
			// The closing delimiter ends in "--"; with no params at all, the body is only this
			// line.
			bos.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		} catch (IOException e) {
			// A missing or unreadable file fails the request, because getBody may throw only
			// AuthFailureError.
			throw new AuthFailureError("cannot read upload file", e);
		}
		return bos.toByteArray();
	}

	@Override
	protected void deliverResponse(JSONObject response) {
		if (mListener != null)
			mListener.onResponse(response);
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		try {
			// The charset comes from the reply's Content-Type header, or from Volley's default
			// when the header names none.
			String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			// A body that is not a JSON object goes to the error listener as a ParseError.
			return Response.error(new ParseError(e));
		} catch (JSONException je) {
			return Response.error(new ParseError(je));
		}
	}
}
