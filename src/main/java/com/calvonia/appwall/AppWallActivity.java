/*
 * Shows an app-promotion wall as an activity: it picks a portrait or landscape layout from an
 * intent extra, scales the root layout to fit the screen and loads the app list on a background
 * thread. The static helpers open one app, open the full app list or close the wall, and each
 * reports the event to AdPlugInCore.callbackinterface when one is set. All resources are looked up
 * by name through ResUtils.
 */
package com.calvonia.appwall;

import android.app.Activity;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.calvonia.adplugincore.AdPlugInCore;
import com.calvonia.adplugincore.ResUtils;
import com.calvonia.promotion.PromotionLauncher;

public class AppWallActivity extends Activity {

	int orientation;
	String packageLabel;

	GridView gridView;
	AppWallAdapter wallAdapter;

	ImageView titleImage;

	public static final int COMPLETED_LIST_ITEM = 3;
	public static final int COMPLETED_LIST_ITEM_DEFAULT = 4;
	/**
	 * Created along with the activity, so it already exists when onCreate starts the loading
	 * thread.
	 */
	public Handler handler = new AppWallHandler(this);

	// opens the clicked app and reports the click
	static void clickApp(AppWallActivity activity, String packageName) {
		PromotionLauncher.openApp(activity, packageName);
		if(AdPlugInCore.callbackinterface != null) {
			AdPlugInCore.callbackinterface.onAppWallClickListener(packageName);
		}
	}

	// opens the list of all apps and reports the click
	static void showAllApps(AppWallActivity activity) {
		PromotionLauncher.openAllApps(activity);
		if(AdPlugInCore.callbackinterface != null) {
			AdPlugInCore.callbackinterface.onAppWallClickListener("WindforceAllApps");
		}
	}

	/**
	 * Passing 0 as the enter animation means only the fade_out exit animation plays.
	 */
	static void closeAppWall(AppWallActivity activity) {
		activity.finish();
		activity.overridePendingTransition(0 , ResUtils.getResourseIdByName(activity.getApplicationContext().getPackageName(), "anim", "fade_out"));

		if(AdPlugInCore.callbackinterface != null) {
			AdPlugInCore.callbackinterface.onAppWallClose();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		// This runs after super.onBackPressed has finished the activity, so the fade replaces the
		// default closing transition.
		overridePendingTransition(0 , ResUtils.getResourseIdByName(getApplicationContext().getPackageName(), "anim", "fade_out"));
		
		if(AdPlugInCore.callbackinterface != null) {
			AdPlugInCore.callbackinterface.onAppWallClose();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		// The key is read exactly as "oritention". A value of 1 selects "landscapeappwall";
		// anything else, including a missing extra (default 0), selects "appwall".
		orientation = getIntent().getIntExtra("oritention", 0);
		String layoutx = 1 == orientation ? "landscapeappwall" : "appwall";

		setContentView(ResUtils.getResourseIdByName(getApplicationContext().getPackageName(), "layout", layoutx));

		View layout = findViewById(ResUtils.getResourseIdByName(getApplicationContext().getPackageName(), "id", "layout"));
		ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();      
		Display display = getWindowManager().getDefaultDisplay();  
		Point point = new Point();
		display.getSize(point);
		int width = point.x;
		int height = point.y;

		float width_device = width * 0.9f;
		float height_device = height * 0.9f;

		float width_def = layoutParams.width;
		float height_def = layoutParams.height; 

		// scale the wall so it fits into 90% of the screen
		float width_y = width_device/width_def;
		float height_y = height_device/height_def;
		// Taking the smaller ratio keeps the aspect ratio and fits both sides. Example: a
		// 1080x1920 screen gives a 972x1728 target; a 600x900 layout gives ratios 1.62 and 1.92,
		// so the scale is 1.62.
		float scale = Math.min(width_y, height_y);

		layout.setScaleX(scale);
		layout.setScaleY(scale);

		findViewById(ResUtils.getResourseIdByName(getApplicationContext().getPackageName(), "id", "title")).setOnClickListener(new TitleClickListener(this));
		findViewById(ResUtils.getResourseIdByName(getApplicationContext().getPackageName(), "id", "closeBtn")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeAppWall(AppWallActivity.this);
			}
		});

		// start thread task
		new Thread(new LoadAppsTask(this)).start();
	}
	
	
}
