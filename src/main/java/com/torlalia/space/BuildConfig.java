package com.torlalia.space;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
