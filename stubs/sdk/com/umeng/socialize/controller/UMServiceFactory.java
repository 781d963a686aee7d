/*
 * Stand-in for the Umeng social SDK (com.umeng.socialize), not the real SDK: its sign-in and posting
 * services can't be had here. Only what the app calls, written from the app's callers.
 */
package com.umeng.socialize.controller;

import java.util.HashMap;
import java.util.Map;

public class UMServiceFactory {
	private static final Map<String, UMSocialService> sServices = new HashMap<String, UMSocialService>();

	/** One service per descriptor, shared by every caller that names it. */
	public static synchronized UMSocialService getUMSocialService(String descriptor) {
		UMSocialService service = sServices.get(descriptor);
		if (service == null) {
			service = new UMSocialService();
			sServices.put(descriptor, service);
		}
		return service;
	}
}
