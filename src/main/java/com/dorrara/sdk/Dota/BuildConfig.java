package com.dorrara.sdk.Dota;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
