/*
 * Volley POST request that sends a string map as form fields and decodes the reply body as a JSON
 * array. Volley reads the fields through getParams, turns the raw bytes into an array in
 * parseNetworkResponse, and then hands the array to the stored listener in deliverResponse.
 * Decoding failures go to the error listener instead.
 */
package com.solbeno.chaofood.request;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class ArrayPostRequest extends Request<JSONArray>{
	private  Response.Listener<JSONArray> mListener;  
    private Map<String,String> mMap;
	public ArrayPostRequest(String url,Response.Listener<JSONArray>  listener, Response.ErrorListener errorListener,Map<String,String> sMap) {
		super(Method.POST, url, errorListener);
		this.mListener = listener ;  
        this.mMap = sMap ;  
	}
	
	 /**
	  * Volley form-encodes this map as the request body; the stored map itself is returned each
	  * time.
	  */
	 @Override
	    protected Map<String,String> getParams() throws AuthFailureError{  
	        return mMap ;   
	    }  
	   
	    /**
	     * Decodes with the charset named in the response headers, so other encodings still read
	     * correctly; a bad encoding or malformed JSON becomes a ParseError result rather than an
	     * exception.
	     */
	    @Override  
	    protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {  
	    	 Response<JSONArray> result;
	        try {  
	            String jsonString =  
	                new String(response.data,  
	                    HttpHeaderParser.parseCharset(response.headers));  
	            result = Response.success(new JSONArray(jsonString),
	                    HttpHeaderParser.parseCacheHeaders(response));  
	        } catch (UnsupportedEncodingException e) {  
	        	result = Response.error(new ParseError(e));  
	        } catch (JSONException je) {  
	        	result = Response.error(new ParseError(je));  
	        }
	        return result;
	    }  
	   
	    @Override  
	    protected void deliverResponse(JSONArray response) {  
	    	// With no listener, a successful response is dropped without notice.
	    	if(mListener != null)
	    		mListener.onResponse(response);  
	    }  

}
