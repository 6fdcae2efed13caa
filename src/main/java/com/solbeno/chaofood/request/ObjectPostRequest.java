/*
 * Volley POST request that sends a string map as form fields and decodes the reply body into a
 * JSON object. The constructor stores and logs the map, getParams supplies it as the body,
 * parseNetworkResponse turns the bytes into a JSONObject or a ParseError, and deliverResponse
 * passes each success to the listener.
 */
package com.solbeno.chaofood.request;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ObjectPostRequest extends Request<JSONObject>{
	private  Response.Listener<JSONObject> mListener;  
    private Map<String,String> mMap;
	public ObjectPostRequest(String url,Response.Listener<JSONObject>  listener, Response.ErrorListener errorListener,Map<String,String> sMap) {
		super(Method.POST, url, errorListener);
		this.mListener = listener ;  
        this.mMap = sMap ; 
        // Calling toString on the map here means the map passed in must not be null.
        Log.i("RequestLog", "ObjectPostRequest mMap:" + mMap.toString());
	}
	
	
	 @Override
	    protected Map<String,String> getParams() throws AuthFailureError{  
	        return mMap ;   
	    }
	 
	 @Override  
	    protected void deliverResponse(JSONObject response) {  
	    	// Delivery is skipped when no listener was given.
	    	if(mListener != null)
	    		mListener.onResponse(response);  
	    }
	 
	 /**
	  * The header charset decides how the bytes become text; a body that is a JSON array rather
	  * than an object throws JSONException and is reported as a ParseError.
	  */
	 @Override  
	    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {  
	    	 Response<JSONObject> result;
	        try {  
	            String jsonString =  
	                new String(response.data,  
	                    HttpHeaderParser.parseCharset(response.headers));  
	            result = Response.success(new JSONObject(jsonString),
	                    HttpHeaderParser.parseCacheHeaders(response));  
	        } catch (UnsupportedEncodingException e) {  
	        	result = Response.error(new ParseError(e));  
	        } catch (JSONException je) {  
	        	result = Response.error(new ParseError(je));  
	        }
	        return result;
	    }
	   
	   

}
