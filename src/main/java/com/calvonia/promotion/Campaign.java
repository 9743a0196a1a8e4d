/*
 * Holds one parsed campaign: the promoted apps read from a JSON object's apps array, each with its
 * display settings. Each app also has a display count, kept in the application's private shared
 * preferences under its package name. Callers read the list, then record a display with
 * increaseDisplayCount or reset every count with clearDisplayCount. Both write through to
 * preferences at once, so counts survive a restart.
 */
package com.calvonia.promotion;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Campaign {
	private static final String PREFS_NAME = "com.calvonia.promotion.displaycount";
	
	public static boolean campaign_end = false;
	
	public static class App {
		private String packageName;
		private String imageUrl;
		private int displayLimit;
		private int displayCount;
		private int rotate;
		private int version;
		private int ifSave2Disc;
		
		public String getPackageName() {
			return packageName;
		}
		
		public String getImageUrl() {
			return imageUrl;
		}
		
		public int getDisplayLimit() {
			return displayLimit;
		}
		
		public int getDisplayCount() {
			return displayCount;
		}
		
		public int getRotate() {
			return rotate;
		}
		
		public int getVersion() {
			return version;
		}
		
		public int getIfSave2Disc() {
			return ifSave2Disc;
		}
	}
	
	private List<App> apps = new ArrayList<App>();
	
	// parses the campaign's JSON; the display counts come from the app's preferences
	public Campaign(Context context, String json) throws JSONException {
		SharedPreferences prefs = getPrefs(context);
		JSONArray array = new JSONObject(json).getJSONArray("apps");
		for (int i = 0;i < array.length();i++) {
			JSONObject object = array.getJSONObject(i);
			App app = new App();
			// package and image are required, so if either is absent the whole parse fails with
			// JSONException; the other keys default to 0.
			app.packageName = object.getString("package");
			app.imageUrl = object.getString("image");
			app.displayLimit = object.optInt("limit");
			app.rotate = object.optInt("rotate");
			app.version = object.optInt("version");
			app.ifSave2Disc = object.optInt("save");
			// Two entries with the same package read and overwrite one shared stored count.
			app.displayCount = prefs.getInt(app.packageName, 0);
			apps.add(app);
		}
	}
	
	public List<App> getApps() {
		return apps;
	}
	
	public void clearDisplayCount(Context context) {
		SharedPreferences.Editor editor = getPrefs(context).edit();
		for (App app : apps) {
			app.displayCount = 0;
			editor.remove(app.packageName);
		}
		editor.commit();
	}
	
	public void increaseDisplayCount(Context context, App app) {
		app.displayCount++;
		// Example: with a stored count of 2, after this call the field and the preference both
		// hold 3.
		getPrefs(context).edit().putInt(app.packageName, app.displayCount).commit();
	}
	
	private static SharedPreferences getPrefs(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
}
