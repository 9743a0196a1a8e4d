package com.calvonia.adplugincore;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
