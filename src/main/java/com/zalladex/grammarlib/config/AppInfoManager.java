/*
 * Picks the info dialog configured in AppLib.APP_INFO for the running version code and suppresses
 * it once its name has been recorded in PrefManager. Callers show a non-null result, then call
 * setAppInfoShown so it is not returned again.
 */
package com.zalladex.grammarlib.config;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.config.enums.EnumAppInfo;

import java.util.List;

public class AppInfoManager {
	private static AppInfoManager instance = null;

	PrefManager prefManager = PrefManager.getInstance();	
	
	public static AppInfoManager getInstance() {
		if (instance == null) {
			instance = new AppInfoManager();
		}

		return instance;
	}
	
	public EnumAppInfo getAppInfoDialog() {
		EnumAppInfo appInfoDialog = getAppInfoDialogForVersion();
		List<String> appInfoShown = prefManager.getAppInfoShown();
		// A null shown list means nothing was recorded yet, so the dialog is returned; a version
		// without a configured dialog returns null.
		if (appInfoShown==null || appInfoDialog==null || !appInfoShown.contains(appInfoDialog.name())) {
			return appInfoDialog;
		} else {
			return null;
		}
	}
	
	private EnumAppInfo getAppInfoDialogForVersion() {
		// dialog configured for the current version code
		return AppLib.APP_INFO.get(AppLib.VERSION_CODE);
	}
	
	public void setAppInfoShown(EnumAppInfo appInfo) {
		prefManager.addAppInfoShown(appInfo.name());
	}
	
	public boolean isFRWDialog(EnumAppInfo appInfo) {
		if (appInfo==null)
			return false;
		return (appInfo==EnumAppInfo.FRW || appInfo==EnumAppInfo.FRW_PC || appInfo==EnumAppInfo.FRW_NO_THEORY);
	}
}
