/*
 * Downloads and parses a campaign, either synchronously through fetch or in the background through
 * load, which reports the outcome to a Listener. load runs fetch on its own single-thread executor
 * and then shuts that executor down. Each loader therefore loads at most once, and a second load
 * is rejected.
 */
package com.calvonia.promotion;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CampaignLoader {
	private WeakReference<Activity> activity;
	
	public interface Listener {
		public void onCampaignLoaded(Campaign campaign);
		
		public void onCampaignFailedToLoad(int error);
	};
	
	private String url;
	private Listener listener;
	ExecutorService executorService;
	
	public CampaignLoader(Activity activity, String url, Listener listener) {
		this.activity = new WeakReference<Activity>(activity);
		this.url = url;
		this.listener = listener;
		executorService = Executors.newFixedThreadPool(1);
	}
	
	void load() {
		executorService.submit(new Runnable() {
			
			@Override
			public void run() {
				Campaign campaign = null;
				try {
					// If the activity has been collected, the null context fails inside Campaign's
					// parse and is reported as a failure.
					campaign = fetch(activity.get(), url);
				} catch (Exception ex) {
					Log.e("AdPlugInCore", "campaign " + url + " failed: " + ex);
				}
				if (campaign != null) {
					// The listener is called on the executor's thread, not on the main thread.
					listener.onCampaignLoaded(campaign);
				}
				else {
					listener.onCampaignFailedToLoad(1);
				}
			}
		});
		executorService.shutdown();
	}
	
	// downloads and parses a campaign, on the caller's thread
	public static Campaign fetch(Context context, String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(30000);
		conn.setReadTimeout(30000);
		conn.setInstanceFollowRedirects(true);
		// An error status makes getInputStream throw, so it reaches the caller as an exception.
		InputStream is = conn.getInputStream();
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		boolean copied = Utils.copyStream(is, os);
		is.close();
		if (!copied) {
			throw new IOException("read failed");
		}
		return new Campaign(context, os.toString("UTF-8"));
	}
}
