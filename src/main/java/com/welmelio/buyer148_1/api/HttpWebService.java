/*
 * Implements WebService by building fixed version-lookup URLs and returning whatever
 * NetworkUtils.request gives back for them, as a string.
 */
package com.welmelio.buyer148_1.api;

import com.welmelio.buyer148_1.util.NetworkUtils;

public class HttpWebService implements WebService{

	@Override
	public String getCurrentVersion(int id) {
		StringBuffer sb = new StringBuffer();
		sb.append("http://www.shop.example");
		// The int id is appended in decimal, so an id of 7 yields a URL ending in
		// retrieve.jhtml?id=7.
		sb.append("/customer/app/version/retrieve.jhtml?id=").append(id);
		
		return NetworkUtils.request(sb.toString());
	}
	
	@Override
	public String getApkVersion() {
		StringBuffer sb = new StringBuffer();
		sb.append("http://www.shop.example");
		sb.append("/apk/version/retrieve.jhtml?act=buyer");
		
		return NetworkUtils.request(sb.toString());
	}
}
