/*
 * Drives the push-ad path under Robolectric against the local test ad server. Each test asks
 * AdPlugInCore for an ad on the engine activity and polls the main looper until an Intent is
 * started or a log line appears. It then checks the started screen, the host callbacks the engine
 * logs and the display counts in shared preferences. Logs and preferences persist across restart
 * within a test, so counts and waits are cumulative.
 */
package com.calvonia.adplugincore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Point;
import android.net.Uri;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.calvonia.HostTest;
import com.calvonia.justtrap.EngineActivity;
import com.calvonia.justtrap.R;
import com.calvonia.promotion.Promotion;
import com.calvonia.promotion.PromotionActivity;
import com.calvonia.promotion.Utils;
import com.calvonia.stubs.AdServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;

public class PushAdTest extends HostTest {
	private static final String ALPHA = "com.example.alpha";
	private static final String BETA = "com.example.beta";

	private final AdPlugInCore core = AdPlugInCore.getInstance();

	// serves a campaign of the given apps and returns its address
	private static String campaign(String... apps) {
		AdServer.put("/test.json", "{\"apps\":[" + TextUtils.join(",", apps) + "]}");
		return AdServer.BASE + "/test.json";
	}

	/**
	 * substring(12) drops the 12-character com.example. prefix, so alpha's image is served as
	 * /alpha.png; package names used here need that prefix.
	 */
	private static String app(String packageName, int limit, int rotate, int version, int save) {
		return String.format("{\"package\":\"%s\",\"image\":\"%s/%s.png\",\"limit\":%d,\"rotate\":%d,\"version\":%d,\"save\":%d}",
				packageName, AdServer.BASE, packageName.substring(12), limit, rotate, version, save);
	}

	/**
	 * Returns null when no activity starts within 500 rounds of a 10 ms sleep plus a looper idle,
	 * about five seconds.
	 */
	private Intent directAd(String address) throws Exception {
		core.addPushAd(address, 2);
		return nextStarted(engine);
	}

	/**
	 * Throws NullPointerException when no screen opens, which fails the test.
	 */
	private String shownApp(String address) throws Exception {
		return directAd(address).getStringExtra(Promotion.EXTRA_PACKAGE_NAME);
	}

	/**
	 * Reads the same preferences file that Campaign writes, so the file name must stay in step
	 * with it; 0 means never shown or cleared.
	 */
	private int shown(String packageName) {
		return engine.getSharedPreferences("com.calvonia.promotion.displaycount", 0).getInt(packageName, 0);
	}

	@Test
	public void hostRegistersAndSavedImagesAreRead() throws Exception {
		CallBackInterface host = AdPlugInCore.callbackinterface;
		// The registered callback is the anonymous class in EngineActivity, whose class name
		// starts with that activity's name.
		assertTrue(host.getClass().getName().startsWith(EngineActivity.class.getName()));
		// An empty file is enough, because the version, 3, is expected to be read from the
		// header--package--version name when the next engine starts.
		new FileOutputStream(new File(engine.getFilesDir(), "PushAd--com.example.beta--3.png")).close();
		Robolectric.buildActivity(EngineActivity.class).setup();
		// A second engine start is expected to keep the first callback rather than replace it.
		assertSame(host, AdPlugInCore.callbackinterface);
		assertEquals(3, Utils.packname2imageinfomap.get(BETA).version);
	}

	@Test
	public void directPushAdOpensTheScreen() throws Exception {
		Intent ad = directAd(AdServer.BASE + "/campaign.json");
		assertEquals(PromotionActivity.class.getName(), ad.getComponent().getClassName());
		assertEquals(ALPHA, ad.getStringExtra(Promotion.EXTRA_PACKAGE_NAME));
		// The image handed to the screen must match the served file byte for byte.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/ad-server/alpha.png")),
				Files.readAllBytes(Paths.get(ad.getStringExtra(Promotion.EXTRA_TMP_IMAGE_PATH))));
		assertEquals(1, count("Engine", "onPushAdStartListener"));
		assertEquals(1, shown(ALPHA));
	}

	@Test
	public void twoStagePushAd() throws Exception {
		String address = campaign(app(ALPHA, 1, 0, 1, 0));
		core.initPushAd();
		core.fetchPushAd(address, 2);
		// Polls up to 500 rounds; the assertion below then fails if the fetch never succeeded.
		for (int i = 0; i < 500 && !core.ifSucFetchPushAd(); i++) {
			idle();
		}
		assertTrue(core.ifSucFetchPushAd());
		core.showPushAd();
		assertEquals(ALPHA, nextStarted(engine).getStringExtra(Promotion.EXTRA_PACKAGE_NAME));
		// Showing is expected to use up the fetched ad.
		assertFalse(core.ifSucFetchPushAd());
		// the same promotion fetches again: the app shown before is at its limit now
		core.fetchPushAd(address, 2);
		// The second onCampaignLoaded line marks this fetch as done, and the 20 extra rounds let
		// any image work finish before the check.
		awaitLog("Promotion", "onCampaignLoaded", 2);
		for (int i = 0; i < 20; i++) {
			idle();
		}
		assertFalse(core.ifSucFetchPushAd());
		// a loaded promotion loads again and its new app's image fails: the old image is not shown
		Promotion promotion = new Promotion(engine);
		promotion.loadCampaign(campaign(app(BETA, 9, 0, 1, 0)));
		for (int i = 0; i < 500 && !promotion.isLoaded(); i++) {
			idle();
		}
		// This app's image is expected to fail to download, and Campaign gives its absent rotate,
		// version and save keys the value 0.
		promotion.loadCampaign(campaign("{\"package\":\"com.example.gone\",\"image\":\"" + AdServer.BASE + "/gone.png\",\"limit\":1}"));
		awaitLog("AdPlugInCore", "size: 0", 1);
		promotion.show();
		assertNull(shadowOf(engine).getNextStartedActivity());
	}

	@Test
	public void failedFetchesOpenNothing() throws Exception {
		AdServer.put("/bad.json", "<html>");
		// The first address is expected to refuse the connection and the second serves non-JSON,
		// so each fails inside CampaignLoader.fetch.
		String[] addresses = {"http://127.0.0.1:1/campaign.json", AdServer.BASE + "/bad.json"};
		for (int i = 0; i < addresses.length; i++) {
			restart();
			core.initPushAd();
			core.fetchPushAd(addresses[i], 2);
			// Log lines stay across restart, so the second round waits for a total of two failure
			// lines.
			awaitLog("Promotion", "onCampaignFailedToLoad", i + 1);
			assertFalse(core.ifSucFetchPushAd());
		}
		// a campaign whose image can't be downloaded
		restart();
		core.initPushAd();
		core.fetchPushAd(campaign("{\"package\":\"com.example.gone\",\"image\":\"" + AdServer.BASE + "/gone.png\",\"limit\":1}"), 2);
		awaitLog("AdPlugInCore", "size: 0", 1);
		assertFalse(core.ifSucFetchPushAd());
		core.showPushAd();
		idle();
		assertNull(shadowOf(engine).getNextStartedActivity());
	}

	@Test
	public void storeButtonsOpenTheStorePage() throws Exception {
		installStore();
		String address = campaign(app(ALPHA, 9, 0, 1, 0));
		for (int button : new int[] {R.id.banner_image, R.id.validateBtn}) {
			Intent ad = directAd(address);
			PromotionActivity screen = Robolectric.buildActivity(PromotionActivity.class, ad).setup().get();
			screen.findViewById(button).performClick();
			assertEquals("market://details?id=" + ALPHA, shadowOf(screen).getNextStartedActivity().getDataString());
			assertTrue(screen.isFinishing());
			// Leaving for the store is expected to delete the temporary image.
			assertFalse(new File(ad.getStringExtra(Promotion.EXTRA_TMP_IMAGE_PATH)).exists());
		}
		assertEquals(2, count("Engine", "onPushAdClickListener"));
		// the store listed fails to open and there is no stock browser: another browser opens the store's page
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		ResolveInfo store = new ResolveInfo();
		store.activityInfo = new ActivityInfo();
		store.activityInfo.name = "Gone";
		store.activityInfo.applicationInfo = new ApplicationInfo();
		store.activityInfo.applicationInfo.packageName = "com.google.market";
		shadowOf(engine.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + ALPHA)), store);
		// An implicit startActivity adds CATEGORY_DEFAULT, so the browser's filter needs that
		// category to be chosen.
		IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
		web.addCategory(Intent.CATEGORY_DEFAULT);
		web.addDataScheme("http");
		install("com.example.browser", web);
		PromotionActivity screen = Robolectric.buildActivity(PromotionActivity.class, directAd(address)).setup().get();
		screen.findViewById(R.id.validateBtn).performClick();
		assertEquals("http://play.google.com/store/apps/details?id=" + ALPHA, shadowOf(screen).getNextStartedActivity().getDataString());
	}

	@Test
	public void closeButtonAndBackCloseTheScreen() throws Exception {
		String address = campaign(app(ALPHA, 9, 0, 1, 0));
		for (boolean back : new boolean[] {false, true}) {
			Intent ad = directAd(address);
			PromotionActivity screen = Robolectric.buildActivity(PromotionActivity.class, ad).setup().get();
			// the 320x480 banner is scaled into 90% of the screen
			Point size = new Point();
			screen.getWindowManager().getDefaultDisplay().getSize(size);
			ViewGroup.LayoutParams banner = screen.findViewById(R.id.banner_image).getLayoutParams();
			assertEquals((int) (size.y * 0.9), banner.height);
			assertEquals(banner.height * 320 / 480, banner.width, 1);
			if (back) {
				screen.onBackPressed();
			} else {
				screen.findViewById(R.id.closeBtn).performClick();
			}
			assertTrue(screen.isFinishing());
			assertEquals(R.anim.fade_out, shadowOf(screen).getPendingTransitionExitAnimationResourceId());
			// Robolectric's Back finishes without the activity's own finish(): only the button is seen to delete
			assertEquals(back, new File(ad.getStringExtra(Promotion.EXTRA_TMP_IMAGE_PATH)).exists());
		}
		assertEquals(2, count("Engine", "onPushAdCloseListener"));
	}

	@Test
	public void displayLimitsRotationAndInstalledApps() throws Exception {
		String address = AdServer.BASE + "/campaign.json";
		assertEquals(ALPHA, shownApp(address));
		restart();
		assertEquals(ALPHA, shownApp(address));
		// With alpha counted twice, the next display moves on to beta, so the shipped campaign is
		// expected to limit alpha to 2.
		assertEquals(BETA, shownApp(address));
		assertEquals(2, shown(ALPHA));
		// past the last app, whose rotate is 1, the counts clear and the first app is taken again
		assertEquals(ALPHA, shownApp(address));
		assertEquals(1, shown(ALPHA));
		assertEquals(0, shown(BETA));
		// An installed app is expected to be skipped, so beta is taken even though alpha is below
		// its limit.
		installLaunchable(ALPHA);
		assertEquals(BETA, shownApp(address));
		// with rotate 0, nothing is shown once every app is at its limit
		core.addPushAd(campaign(app(BETA, 1, 0, 1, 0)), 2);
		// Five shownApp calls each logged onCampaignLoaded once, so the sixth line marks this
		// load. Beta's count of 1 already meets its new limit of 1.
		awaitLog("Promotion", "onCampaignLoaded", 6);
		assertNull(shadowOf(engine).getNextStartedActivity());
	}

	@Test
	public void savedImageIsKeptAndReusedUntilANewerVersion() throws Exception {
		// save is 1, so the image is expected to stay on disk after the screen closes.
		String address = campaign(app(BETA, 9, 0, 1, 1));
		Intent ad = directAd(address);
		Robolectric.buildActivity(PromotionActivity.class, ad).setup().get().findViewById(R.id.closeBtn).performClick();
		assertTrue(new File(ad.getStringExtra(Promotion.EXTRA_TMP_IMAGE_PATH)).exists());
		// The saved name joins header, package and version with the -- separator; the version is 1
		// here.
		File saved = new File(engine.getFilesDir(), "PushAd--com.example.beta--1.png");
		for (int i = 0; i < 500 && !saved.exists(); i++) {
			idle();
		}
		// the next start finds the saved image and shows it without a download
		restart();
		assertEquals(saved.getAbsolutePath(), directAd(address).getStringExtra(Promotion.EXTRA_TMP_IMAGE_PATH));
		// A single hit means the second start read the file instead of downloading the image
		// again.
		assertEquals(1, AdServer.hits("/beta.png"));
		// The newer version, 2, outdates the saved file, so the image is downloaded again.
		directAd(campaign(app(BETA, 9, 0, 2, 1)));
		assertEquals(2, AdServer.hits("/beta.png"));
	}

	@Test
	public void versionAndDebugFunction() {
		assertEquals("2.0", core.getAdPlugInCoreVersion());
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try {
			core.DeBugFunction();
		} finally {
			System.setOut(out);
		}
		assertEquals("=====Java==========DeBugFunction", printed.toString().trim());
	}
}
