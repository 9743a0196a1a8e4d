/*
 * Records which private file holds a package's saved image, and at which version.
 */
package com.calvonia.promotion;

public class SaveImageInfo {
	public String filename;
	public String packagename;
	public int version;
	
	public SaveImageInfo() {
		filename = "";
		packagename = "";
		version = 0;
	}
}
