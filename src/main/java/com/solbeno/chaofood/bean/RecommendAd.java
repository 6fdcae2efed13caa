/*
 * Holds the imgurl and url strings of one recommended ad. The no-argument constructor leaves both
 * null.
 */
package com.solbeno.chaofood.bean;

public class RecommendAd {
	public String imgurl;
	public String url;

	public RecommendAd(String imgurl, String url) {
		this.imgurl = imgurl;
		this.url = url;
	}

	public RecommendAd() {

	}

}
