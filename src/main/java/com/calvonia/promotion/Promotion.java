/*
 * Chooses which campaign app to promote, makes sure its image is on disk, and launches the
 * full-screen promotion. loadCampaign() fetches the campaign through CampaignLoader.
 * onCampaignLoaded() then picks an app and either reuses an image saved by an earlier run, found
 * in Utils.packname2imageinfomap, or starts a PhotoLoader. The listener gets onPromotionLoaded
 * once an image path is ready, and also when no app qualifies, so callers check hasPromotion() and
 * isLoaded() before show(). Failures report error 1 for the campaign and 2 for the image.
 */
package com.calvonia.promotion;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.calvonia.adplugincore.AdPlugInCore;
import com.calvonia.adplugincore.ResUtils;

public class Promotion {
	public static final boolean DEBUG_LOG = true;
	
	public interface Listener {
		public void onPromotionLoaded(Promotion rs);
		
		public void onPromotionFailedToLoad(Promotion rs, int error);
	}
	
	public static final String EXTRA_TMP_IMAGE_PATH = "com.calvonia.EXTRA_TMP_IMAGE_PATH";
	public static final String EXTRA_PACKAGE_NAME = "com.calvonia.EXTRA_PACKAGE_NAME";
	public static final String EXTRA_IFNEEDDELETEFILE = "com.calvonia.EXTRA_IFNEEDDELETEFILE";
	Campaign campaign;
	Activity activity;
	Listener listener;
	/**
	 * Set only once an image path is known; reset at the start of each campaign load.
	 */
	boolean loaded;
	Campaign.App app;
	CampaignLoader campaignLoader;
	PhotoLoader photoLoader;
	/**
	 * Path handed to PromotionActivity: a cache file for fresh downloads, or a files-dir file for
	 * saved images.
	 */
	String tmpImagePath;
	
	public Promotion(Activity activity) {
		this.activity = activity;
		this.listener = null;
		this.loaded = false;
		this.app = null;
		this.campaignLoader = null;
		this.photoLoader = null;
		this.tmpImagePath = null;
	}
	
	public void setListener(Listener listener) {
		this.listener = listener;
	}
	
	public void loadCampaign(String url) {
		this.campaignLoader = new CampaignLoader(activity, url, new CampaignLoader.Listener() {			
			@Override
			public void onCampaignLoaded(Campaign campaign) {
				if (Promotion.DEBUG_LOG) {
					Log.d("Promotion", "onCampaignLoaded");
				}
				Promotion.this.onCampaignLoaded(campaign);
				Promotion.this.campaignLoader = null;
			}
			
			@Override
			public void onCampaignFailedToLoad(int error) {
				if (Promotion.DEBUG_LOG) {
					Log.d("Promotion", "onCampaignFailedToLoad");
				}
				if (listener != null) {
					listener.onPromotionFailedToLoad(Promotion.this, 1);
				}
				Promotion.this.campaignLoader = null;
			}
		});
		campaignLoader.load();
	}
	
	private void onCampaignLoaded(Campaign campaign) {
		// Index of the first uninstalled app in list order; the fallback when no app qualifies.
		int notinstallappindex = -1;
		this.campaign = campaign;
		this.app = null;
		this.loaded = false;
		for (int i = 0;i < campaign.getApps().size();i++) {
			Campaign.App campaignApp = campaign.getApps().get(i);
			// Takes the first app that is still under its display limit and is not installed on
			// the device.
			if (campaignApp.getDisplayCount() < campaignApp.getDisplayLimit() && !Utils.isAppInstalled(activity, campaignApp.getPackageName())) {
				this.app = campaignApp;
				break;
			}
			
			if (-1 == notinstallappindex) {
				if (Utils.isAppInstalled(activity, campaignApp.getPackageName()) == false) {
					notinstallappindex = i;
				}
			}
			
			// this campaign has end
			if (i == campaign.getApps().size() - 1) {
				// Reached only when no app qualified, since a qualifying app breaks out earlier.
				// With rotate set on the last app, counts restart and the first uninstalled app is
				// taken. E.g. apps A (installed), B (3 of 3 shown) and C (5 of 5 shown, rotate 1)
				// give app B after the counts are cleared. Without rotate, app stays null.
				if (campaignApp.getRotate() == 1) {
					campaign.clearDisplayCount(activity);
					if (-1 != notinstallappindex){
						this.app = campaign.getApps().get(notinstallappindex);
					}
					// Set whenever the rotate branch runs, even if every app is installed and app
					// stays null.
					Campaign.campaign_end = true;
				}
			}
		}
		
		if (app != null) {
			boolean ifneeddownload = true;
			// A saved image is reused unless the campaign lists a higher version for the package;
			// an equal or lower version skips the download.
			SaveImageInfo tmpsi = Utils.packname2imageinfomap.get(app.getPackageName());
			if (null == tmpsi) {
				ifneeddownload = true;
			}
			else {
				if (app.getVersion() > tmpsi.version) {
					ifneeddownload = true;
				}
				else {
					ifneeddownload = false;
				}
			}
			if (ifneeddownload) {
				Log.e("AdPlugInCore", "show in download");
				this.photoLoader = new PhotoLoader(activity, app.getImageUrl(), new PhotoLoader.Listener() {
					@Override
					public void onPhotoLoaded(String url, String tmpPath) {
						if (Promotion.DEBUG_LOG) {
							Log.d("Promotion", "onPhotoLoaded - " + tmpPath);
						}
						Promotion.this.onPhotoLoaded(url, tmpPath);
						Promotion.this.photoLoader = null;
					}
					
					@Override
					public void onPhotoFailedToLoad(String url, int error) {
						if (Promotion.DEBUG_LOG) {
							Log.d("Promotion", "onPhotoFailedToLoad");
						}
						if (listener != null) {
							listener.onPromotionFailedToLoad(Promotion.this, 2);
						}
						Promotion.this.photoLoader = null;
					}
				});
				// ifSave2Disc 1 also keeps the image in private storage under package and version,
				// so later runs can find it.
				if (1 == app.getIfSave2Disc()) {
					this.photoLoader.load(true, app.getPackageName(), app.getVersion());
				}
				else {
					this.photoLoader.load(false, app.getPackageName(), app.getVersion());
				}
			}
			else {
				// Saved images live in the app's files directory under the name recorded when they
				// were saved or scanned.
				String path = activity.getApplicationContext().getFilesDir().getAbsolutePath() + "/" + tmpsi.filename;
				Log.e("AdPlugInCore", "save position:"+path);
				// This path reports on the calling thread, while the download path reports from
				// the loader's worker thread.
				onPhotoLoaded(app.getImageUrl(), path);
			}
		}
		else {
			// No app to promote: the listener still hears "loaded", with isLoaded() and
			// hasPromotion() both false.
			if (listener != null) {
				listener.onPromotionLoaded(this);
			}
		}
	}
	
	private void onPhotoLoaded(String url, String tmp_image_path) {
		this.loaded = true;
		this.tmpImagePath = tmp_image_path;
		if (listener != null) {
			listener.onPromotionLoaded(this);
		}
	}
	
	public boolean isLoaded() {
		return this.loaded;
	}
	
	public boolean hasPromotion() {
		return this.app != null;
	}
	
	public void show() {
		// Does nothing until an image path has been set for a chosen app.
		if (this.loaded && this.app != null) {
			if (Promotion.DEBUG_LOG) {
				Log.d("Promotion", "Showing promotion - " + this.tmpImagePath);
			}
			// The count rises before the activity opens, so selection moves on to the next app
			// once this one reaches its limit.
			campaign.increaseDisplayCount(activity, app);
			Intent intent = new Intent(activity.getApplicationContext(), PromotionActivity.class);
			intent.putExtra(Promotion.EXTRA_TMP_IMAGE_PATH, this.tmpImagePath);
			intent.putExtra(Promotion.EXTRA_PACKAGE_NAME, this.app.getPackageName());
			// Sent as an int: PromotionActivity deletes the image on finish when this value is 0.
			intent.putExtra(Promotion.EXTRA_IFNEEDDELETEFILE, this.app.getIfSave2Disc());
			activity.startActivity(intent);
			// fade_in is looked up by name in the host app's resources and applied to the activity
			// switch just started.
			int animid = ResUtils.getResourseIdByName(activity.getApplicationContext().getPackageName(), "anim", "fade_in");
			activity.overridePendingTransition(animid, 0);
			if(AdPlugInCore.callbackinterface!=null){
				AdPlugInCore.callbackinterface.onPushAdStartListener();
			}
		}
	}
}
