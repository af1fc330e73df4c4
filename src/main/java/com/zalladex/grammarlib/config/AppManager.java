/*
 * Decides whether theory is hidden, from static AppLib flags and the current language.
 */
package com.zalladex.grammarlib.config;

import com.zalladex.grammarlib.AppLib;

public class AppManager {
	private static AppManager instance = null;

	public static AppManager getInstance() {
		if (instance == null) {
			instance = new AppManager();
		}

		return instance;
	}
	
	/**
	 * If SHOW_THEORY_FOR_LANGUAGES is set, theory is hidden for languages not in the list.
	 * Otherwise it depends on the practicing and learn text settings.
	 * @return
	 */
	public boolean hideTheory() {
		// A non-empty language list overrides the general rule: languages outside it always hide
		// theory, and listed ones hide it only when practicing is shown without the learn text.
		if (AppLib.SHOW_THEORY_FOR_LANGUAGES.length>0) {
			String currentLang = LangManager.getInstance().getCurrentLanguage();
			for (String lang : AppLib.SHOW_THEORY_FOR_LANGUAGES) {
				if (lang.equals(currentLang)) {
					return AppLib.SHOW_PRACTICING && !AppLib.SHOW_QUESTIONSET_LEARN_TEXT;
				}
			}
			return true;
		}
		 
		if (AppLib.SHOW_PRACTICING) {
			// hide theory only if show practicing
			if (AppLib.SHOW_QUESTIONSET_LEARN_TEXT) {
				return false;
			} else {
				return true;
			}
		} else {
			return false;
		}
	}
}
