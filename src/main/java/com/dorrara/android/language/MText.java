/*
 * Picks the SDK's display texts by locale: getText looks a key up in the traditional Chinese,
 * simplified Chinese or English table.
 */
package com.dorrara.android.language;

import java.util.Locale;

/**
 * Texts in the SDK's language: zh-TW reads TWString, zh-CN reads CNString, any other language
 * USString. Until DorraraBase hands over its Locale, the device default decides.
 */
public class MText {

	private static Locale locale = Locale.getDefault();

	public static void setLocale(Locale sdkLocale) {
		locale = sdkLocale;
	}

	public static String getText(String key) {
		// Both language and country must match, so plain zh or zh-HK falls through to USString.
		if (locale.getLanguage().equals("zh") && locale.getCountry().equals("TW"))
			return TWString.getValue(key);
		if (locale.getLanguage().equals("zh") && locale.getCountry().equals("CN"))
			return CNString.getValue(key);
		return USString.getValue(key);
	}
}
