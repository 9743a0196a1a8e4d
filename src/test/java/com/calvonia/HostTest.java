package com.calvonia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.calvonia.adplugincore.AdPlugInCore;
import com.calvonia.adplugincore.PushAdClass;
import com.calvonia.justtrap.EngineActivity;
import com.calvonia.stubs.AdServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;

// A new start for each test: the plug-in's singletons are cleared, the ad server's stand-in serves its
// shipped files, and the engine's stand-in registers with the plug-in as the game does.
@RunWith(RobolectricTestRunner.class)
public abstract class HostTest {
	protected Activity engine;

	@Before
	public void startHost() throws Exception {
		AdServer.start();
		AdPlugInCore.callbackinterface = null;
		restart();
	}

	// the game starts again: a new plug-in instance and a new engine activity
	protected void restart() throws Exception {
		Field instance = PushAdClass.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		engine = Robolectric.buildActivity(EngineActivity.class).setup().get();
	}

	protected static void idle() throws InterruptedException {
		Thread.sleep(10);
		shadowOf(Looper.getMainLooper()).idle();
	}

	// the next activity that the given one starts, once the background work is done
	protected static Intent nextStarted(Activity activity) throws InterruptedException {
		Intent intent = null;
		for (int i = 0; i < 500 && intent == null; i++) {
			idle();
			intent = shadowOf(activity).getNextStartedActivity();
		}
		return intent;
	}

	// how many messages of the tag start with msg
	protected static int count(String tag, String msg) {
		int count = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.startsWith(msg)) {
				count++;
			}
		}
		return count;
	}

	// waits until the message has been logged the given number of times
	protected static void awaitLog(String tag, String msg, int times) throws InterruptedException {
		for (int i = 0; i < 500 && count(tag, msg) < times; i++) {
			idle();
		}
		idle();
	}

	// installs an app on the device with one activity that answers the filter
	protected static void install(String packageName, IntentFilter filter) throws Exception {
		ComponentName activity = new ComponentName(packageName, packageName + ".Main");
		ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		packageManager.addActivityIfNotPresent(activity);
		packageManager.addIntentFilterForActivity(activity, filter);
	}

	protected static void installStore() throws Exception {
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addDataScheme("market");
		install("com.android.vending", filter);
	}

	protected static void installLaunchable(String packageName) throws Exception {
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		install(packageName, filter);
	}
}
