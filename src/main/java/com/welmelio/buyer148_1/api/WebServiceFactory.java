/*
 * Static factory that returns a new HttpWebService on each call.
 */
package com.welmelio.buyer148_1.api;

public final class WebServiceFactory {

	private WebServiceFactory() {}

	public static WebService getWebService() {
		return new HttpWebService();
	}
}
