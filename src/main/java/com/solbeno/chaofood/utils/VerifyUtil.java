/*
 * Builds signed request URLs and default request parameters. generateVerifiedUrl URL-encodes each
 * map entry into the query string and appends a verify value, which is the hex SHA-1 of the sorted
 * name:value pairs plus the body when one is given. generateParamsMap supplies the base openid and
 * systime fields, and getMapToJson copies a map into a JSONObject.
 */
package com.solbeno.chaofood.utils;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class VerifyUtil {

	public static String generateVerifiedUrl(String baseUrl, Map<String, String> paramsMap, String docBody) {
		StringBuffer sb = new StringBuffer(baseUrl + "?");
		int size = paramsMap.size();
		if(!TextUtils.isEmpty(docBody)) {
			size += 1;
		}
		// There is one slot per parameter plus one for a non-empty body, so the array holds no
		// null that sorting would trip over.
		String[] verifyArray = new String[size];
    	int i = 0 ;
    	String name = "";
    	String values = "";
    	Iterator<String> iter = paramsMap.keySet().iterator();    
        while (iter.hasNext()) {    
            name = iter.next();
            values = paramsMap.get(name);    
            verifyArray[i] = name + ":" + values;
            try{
            	if(values==null){
            		sb.append(name + "=" + URLEncoder.encode("", "UTF-8") + "&");
            	}else{
                sb.append(name + "=" + URLEncoder.encode(values, "UTF-8") + "&");
            }
            }catch(UnsupportedEncodingException e) {
            	e.printStackTrace();
            }
            i++;    
        }
        if(!TextUtils.isEmpty(docBody)) {
        	verifyArray[i] = "body:" + docBody;
        }
        // 排序后拼接，再做SHA-1签名
        Arrays.sort(verifyArray);
        StringBuilder sbTemp = new StringBuilder();
        for(String string : verifyArray) {
        	sbTemp.append(string);
        }
        String verifyStr = sbTemp.toString();
        System.out.println("签名的参数:" + paramsMap.keySet());
        // The signature covers the unencoded values, while the query string carries the encoded
        // ones.
        String signature= new String( Hex.encodeHex(DigestUtils.sha(verifyStr)));
        sb.append("verify=" +signature) ;
        System.out.println("sb>>>>>>>>>>" + baseUrl);
        return sb.toString();
	}

	/**
	 * 生成默认参数Map
	 * @return Map
	 */
	public static Map<String, String> generateParamsMap() {
		String openid = "1";
		// systime is the device clock in milliseconds, so maps built at different moments carry
		// different values.
		String systime = String.valueOf(System.currentTimeMillis()) ;
		Map<String, String> params = new HashMap<String, String>();
		params.put("openid", openid);
		params.put("systime", systime);
		return params;
	}

	public static JSONObject getMapToJson(Map<String, String> params) throws JSONException {
		JSONObject json = new JSONObject();
		Iterator<Map.Entry<String, String>> it = params.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, String> entry = it.next();
			json.put(entry.getKey(), entry.getValue());
		}
		return json;
	}
}
