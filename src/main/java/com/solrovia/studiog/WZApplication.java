package com.solrovia.studiog;

import android.app.Application;

import com.solrovia.studiog.entity.PhotographerInfo;
import com.solrovia.studiog.entity.UserInfo;
import com.solrovia.studiog.utils.MyLog;

public class WZApplication extends Application {

	public static PhotographerInfo photographerInfo = new PhotographerInfo();
	/** Set by sign-in, which is not part of this project. */
	public static UserInfo userInfo;
	public static String serverUrl = "http://localhost:8080/";

	// Stand-in for the analytics service: screens and events are written to the log.
	public void handleScreenTrackingAnalytics(String screenName) {
		MyLog.d("Screen: %s", screenName);
	}

	public void handleEventTrackingAnalytics(String category, String action, String label) {
		MyLog.d("Event: %s, %s, %s", category, action, label);
	}
}
