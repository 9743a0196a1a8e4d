// Stand-in for the device: starts the app on Robolectric as a person would. The launcher activity is
// read from the manifest, the ad server's stand-in answers on 127.0.0.1, the push ad's screen opens,
// and the run prints the callbacks and what the screen shows. Run: mvn -q test -Dtest=AppStart
package com.calvonia.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.calvonia.justtrap.EngineActivity;
import com.calvonia.justtrap.R;
import com.calvonia.promotion.PromotionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		AdServer.start();
		Application app = RuntimeEnvironment.getApplication();
		System.out.println("application: " + app.getClass().getName());
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("OneSignal")) {
			System.out.println("OneSignal: " + item.msg);
		}
		ShadowLog.stream = System.out;

		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		launch.putExtra(EngineActivity.EXTRA_PUSH_AD_ADDRESS, AdServer.BASE + "/campaign.json");
		System.out.println("launcher: " + launch.getComponent().getClassName());
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Activity engine = Robolectric.buildActivity(launcher, launch).setup().get();

		Intent ad = null;
		for (int i = 0; i < 1000 && ad == null; i++) {
			Thread.sleep(10);
			// Unlike on a device, where the main thread's looper runs by itself, here queued
			// main-thread work such as the plug-in's callbacks runs only when this call drains it;
			// the sleep before it gives the background download time to post that work, so the
			// loop waits up to about ten seconds.
			shadowOf(Looper.getMainLooper()).idle();
			ad = shadowOf(engine).getNextStartedActivity();
		}
		if (ad == null) {
			throw new AssertionError("no push ad opened");
		}
		PromotionActivity screen = Robolectric.buildActivity(PromotionActivity.class, ad).setup().get();
		ImageView banner = (ImageView) screen.findViewById(R.id.banner_image);
		BitmapDrawable image = (BitmapDrawable) banner.getDrawable();
		View root = screen.getWindow().getDecorView();
		System.out.println("screen " + screen.getClass().getSimpleName() + " (" + root.getWidth() + "x" + root.getHeight()
				+ " px) shows the ad of " + ad.getStringExtra("com.calvonia.EXTRA_PACKAGE_NAME") + ": banner "
				+ image.getBitmap().getWidth() + "x" + image.getBitmap().getHeight() + " scaled to "
				+ banner.getWidth() + "x" + banner.getHeight() + " at (" + banner.getLeft() + "," + banner.getTop() + ")");
		describe(screen, R.id.closeBtn, "close button");
		describe(screen, R.id.validateBtn, "validate button");

		System.out.println("the person presses the close button:");
		screen.findViewById(R.id.closeBtn).performClick();
		System.out.println("screen finishing: " + screen.isFinishing());
	}

	private static void describe(Activity screen, int id, String name) {
		View view = screen.findViewById(id);
		System.out.println(name + ": " + view.getWidth() + "x" + view.getHeight() + " at (" + view.getLeft() + "," + view.getTop() + ")");
	}
}
