package com.dranezo;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
