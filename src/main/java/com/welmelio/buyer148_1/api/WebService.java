/*
 * Contract for fetching version information as raw response strings.
 */
package com.welmelio.buyer148_1.api;

public interface WebService {
	String getCurrentVersion(int id);
	
	String getApkVersion();
}
