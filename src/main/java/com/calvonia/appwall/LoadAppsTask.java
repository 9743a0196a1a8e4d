/*
 * Runs off the main thread to build the app wall's content. It downloads the campaign named by the
 * activity's url extra, then fetches each app's icon in list order and posts one message per app
 * to the activity's handler. The task never touches the views itself; AppWallHandler applies each
 * message.
 */
package com.calvonia.appwall;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

import com.calvonia.promotion.Campaign;
import com.calvonia.promotion.CampaignLoader;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class LoadAppsTask implements Runnable {

	private AppWallActivity activity;

	public LoadAppsTask(AppWallActivity activity) {
		this.activity = activity;
	}

	// fetches the wall's list, then each app's icon, and posts each app to the activity's handler
	@Override
	public void run() {
		String url = activity.getIntent().getStringExtra("url");
		Campaign campaign;
		try {
			campaign = CampaignLoader.fetch(activity, url);
		} catch (Exception ex) {
			Log.e("AppWall", "list " + url + " failed: " + ex);
			// When the list fails, nothing is posted, so the grid is never bound.
			return;
		}
		for (Campaign.App app : campaign.getApps()) {
			Bitmap icon = loadIcon(app.getImageUrl());
			AppWallAdapter.Item item = new AppWallAdapter.Item(app.getPackageName(),
					icon == null ? null : new BitmapDrawable(activity.getResources(), icon));
			// A null icon selects the DEFAULT message, so the handler substitutes the built-in
			// icon.
			int what = icon == null ? AppWallActivity.COMPLETED_LIST_ITEM_DEFAULT : AppWallActivity.COMPLETED_LIST_ITEM;
			activity.handler.obtainMessage(what, item).sendToTarget();
		}
	}

	// the icon, or null when it can't be had
	private static Bitmap loadIcon(String url) {
		Bitmap icon = null;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Icons load one after another, and each may take up to 30 s to connect plus 30 s per
			// read.
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			InputStream is = conn.getInputStream();
			icon = BitmapFactory.decodeStream(is);
			is.close();
		} catch (Exception ex) {
			Log.e("AppWall", "icon " + url + " failed: " + ex);
		}
		return icon;
	}
}
