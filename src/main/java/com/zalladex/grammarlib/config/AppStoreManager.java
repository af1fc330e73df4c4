/*
 * Opens store listings through ACTION_VIEW intents built from a URL prefix plus an app identifier,
 * with the prefixes chosen by AppLib.APP_STORE. The Android path tries the store-app URI first,
 * falls back to a web URL and shows a toast when neither resolves; the iOS path opens a web link
 * directly. FLAG_ACTIVITY_NEW_TASK is added because the context may be the application context
 * rather than an activity.
 */
package com.zalladex.grammarlib.config;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.config.enums.EnumAppStores;
import com.toastfix.toastcompatwrapper.ToastHandler;

/**
 * This is where we organize Lauching of AppStore
 */
public class AppStoreManager {
	
	public static String GOOGLE_URL_APP_MARKET = "market://details?id=";
	public static String GOOGLE_URL_APP_WEB = "https://play.google.com/store/apps/details?id=";
	
	public static String AMAZON_URL_APP_MARKET = "amzn://apps/android?p=";
	public static String AMAZON_URL_APP_WEB = "http://www.amazon.com/gp/mas/dl/android?p=";
	
	public static String HUW_URL_APP_MARKET = "appmarket://details?id=";
	
	public static String ITUNES_URL_APP = "https://itunes.apple.com/app/";
	
	public static void openIosAppStore(Context context, String linkId) {
		// Blank ids are ignored; the id is trimmed before being appended to the App Store prefix.
		if (linkId == null || linkId.trim().isEmpty()) return;

		if (context == null) {
			context = AppLib.getContext();
		}

		Uri webLink = Uri.parse(ITUNES_URL_APP + linkId.trim());
		Intent intent = new Intent(Intent.ACTION_VIEW, webLink);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			ToastHandler.showToast(context, "Unable to open Apple Store.", Toast.LENGTH_SHORT);
		}
	}
	
	/**
	 * Amazon passes its web URL for both attempts and HUW its market URL for both, so for those
	 * stores the fallback repeats the same link.
	 */
	public static void openAppStore(Context context, String appId) {
		if (AppLib.APP_STORE==EnumAppStores.AMAZON) {
			openAppStore(context, appId, AMAZON_URL_APP_WEB, AMAZON_URL_APP_WEB);
		} else if (AppLib.APP_STORE==EnumAppStores.HUW) {
			openAppStore(context, appId, HUW_URL_APP_MARKET, HUW_URL_APP_MARKET);
		} else {
			openAppStore(context, appId, GOOGLE_URL_APP_MARKET, GOOGLE_URL_APP_WEB);
		}
	}

	private static void openAppStore(Context context, String appId, String marketUrl, String webUrl) {
		if (context == null) {
			context = AppLib.getContext();
		}

		Uri webLink = Uri.parse(marketUrl + appId);

		Intent intent = new Intent(Intent.ACTION_VIEW, webLink);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		try {
			// First, try to open the store app
			if (isIntentSafe(context, intent)) {
				context.startActivity(intent);
				return;
			}
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}

		// If the store app is not available, try to open in a web browser
		webLink = Uri.parse(webUrl + appId);
		intent = new Intent(Intent.ACTION_VIEW, webLink);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		try {
			if (isIntentSafe(context, intent)) {
				context.startActivity(intent);
			} else {
				ToastHandler.showToast(context, "Unable to open Play Store or Web link.", Toast.LENGTH_SHORT);
			}
		} catch (Exception innerException) {
			innerException.printStackTrace();
			ToastHandler.showToast(context, "Unexpected error occurred.", Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Checks if an intent can be safely launched.
	 */
	private static boolean isIntentSafe(Context context, Intent intent) {
		// resolveActivity returns null when no installed activity can handle the intent.
		return intent.resolveActivity(context.getPackageManager()) != null;
	}

	
	/**
	 * Returns only the URL prefix; the caller must append the app identifier.
	 */
	public static String getAppShareLink() {
		if (AppLib.APP_STORE==EnumAppStores.AMAZON) {
			return AMAZON_URL_APP_WEB;
		} else if (AppLib.APP_STORE==EnumAppStores.HUW) {
			return HUW_URL_APP_MARKET;
		} else {
			return GOOGLE_URL_APP_WEB;
		}
	}
}
