package com.solbeno.chaofood.request;

import java.io.File;
import java.util.LinkedHashMap;

/**
 * Text and file parts of a multipart/form-data upload, kept in the order they were put.
 */
public class MultipartRequestParams {
	LinkedHashMap<String, String> urlParams = new LinkedHashMap<String, String>();
	LinkedHashMap<String, File> fileParams = new LinkedHashMap<String, File>();

	public void put(String key, String value) {
		urlParams.put(key, value);
	}

	public void put(String key, File file) {
		fileParams.put(key, file);
	}
}
