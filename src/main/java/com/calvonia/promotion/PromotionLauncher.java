package com.calvonia.promotion;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class PromotionLauncher {
	public static final String PUBLISHER = "Windforce";
	
	// launches the app when it is installed, else opens its page in the store
	public static void openApp(Activity activity, String packageName) {
		Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent != null) {
			activity.startActivity(intent);
		}
		else {
			Utils.openStore(activity, packageName);
		}
	}
	
	// opens the store's page of the publisher's apps
	public static void openAllApps(Activity activity) {
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:" + PUBLISHER)));
		}
		catch (ActivityNotFoundException ex) {
			Log.e("AdPlugInCore", "no store: " + ex);
		}
	}
}
