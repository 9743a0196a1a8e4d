/*
 * Downloads one image URL into the app cache on a single worker thread and reports the result to a
 * listener. load() submits one task and then shuts the executor down, so each instance serves a
 * single load() call. The task calls downloadImage() and compares the reported content length with
 * the bytes written to the cache file. Only on a match does it report success and, when asked,
 * copy the file to private storage through Utils.save2Disc. Both listener callbacks run on the
 * worker thread, not on the caller's thread.
 */
package com.calvonia.promotion;

import android.app.Activity;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PhotoLoader {
	/**
	 * Weak, so this loader does not keep the activity reachable; the reference itself is handed to
	 * save2Disc.
	 */
	private WeakReference<Activity> activity;
	
	public interface Listener {
		public void onPhotoLoaded(String url, String tmp_image_path);
		
		/**
		 * Every failure this class reports passes error 1, whether the download threw, returned no
		 * length or came up short.
		 */
		public void onPhotoFailedToLoad(String url, int error);
	};
	
	private String url;
	private Listener listener;
	ExecutorService executorService; 
	
	public PhotoLoader(Activity activity, String url, Listener listener) {
		this.activity = new WeakReference<Activity>(activity);
		this.url = url;
		this.listener = listener;
		executorService= Executors.newFixedThreadPool(1);
	}
	
	void load(final boolean ifsave, final String packagename, final int versioncode) {
		executorService.submit(new Runnable() {
			
			@Override
			public void run() {
				int length = downloadImage(url, ifsave, packagename, versioncode);
				if (length > 0) {
					final File f = Utils.getCacheFile(activity.get(), url);
					long filesize = f.length();
					// 153600 bytes is 150 KiB; larger images are only logged, not rejected.
					if (filesize > 153600L){
						Log.e("AdPlugInCore","file size:"+filesize+"exceed 150k,need clip size");
					}
					
					// A reported length that differs from the file size means an incomplete
					// transfer, e.g. length 20480 with 16384 bytes on disk is reported as a
					// failure.
					if(filesize == length) {
						
						// The listener runs before the optional save, so the cache file is still
						// in place while the copy is made.
						listener.onPhotoLoaded(url, f.getAbsolutePath());
						if(ifsave) {
							Utils.save2Disc(activity, f, packagename, versioncode);
						}
					}else {
						Log.e("AdPlugInCore", "origin size: "+length+"recv size: "+filesize);
						listener.onPhotoFailedToLoad(url, 1);
					}
				}
				else {
					Log.e("AdPlugInCore", "size: "+length);
					listener.onPhotoFailedToLoad(url, 1);
				}
			}
		});
		// shutdown() lets the task already submitted finish but accepts no further tasks.
		executorService.shutdown();
	}
		
	// returns the reported content length, or 0 if the download failed
	private int downloadImage(String url, boolean ifsave, final String packagename, final int versioncode) {
		int retlength = 0;
		try {
			File f = Utils.getCacheFile(activity.get(), url);
			URL imageUrl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
			// 30-second limits on connecting and on each read; a timeout throws into the catch and
			// gives 0.
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			conn.setInstanceFollowRedirects(true);
			// getContentLength() is -1 when the server sends no length, which load() treats as a
			// failure just like 0.
			retlength = conn.getContentLength();
			InputStream is = conn.getInputStream();
			OutputStream os = new FileOutputStream(f);
			Utils.copyStream(is, os);
			os.close();
			is.close();
		} catch (Exception ex) {
			ex.printStackTrace();
			retlength = 0;
		}
		return retlength;
	}
}
