package com.calvonia.promotion;

public class ConstParam {
	public static final String PushAdHeader = "PushAd";
	public static final String AppWallHeader = "AppWall";
	// two characters that a package name can't hold
	public static final String FileNameParserSeperator = "--";
}
