package com.dorrara.sdk.Space;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
