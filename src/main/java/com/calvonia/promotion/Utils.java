/*
 * Shared helpers for the promotion code: stream copying, cache and private image files,
 * installed-app checks and opening a store page. packname2imageinfomap indexes images saved in the
 * files directory by package name. getImageInfoInFiles() rebuilds it from the file names on disk,
 * save2Disc() adds to it after each save, and Promotion reads it to skip downloads. Saved names
 * are PushAdHeader, separator, package, separator, version and .png, which traverseFolder2()
 * parses back.
 */
package com.calvonia.promotion;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Utils {
	public static Map<String, SaveImageInfo> packname2imageinfomap = new HashMap<String, SaveImageInfo>();
	public static Map<String, SaveImageInfo> packname2imageinfomap_appwall = new HashMap<String, SaveImageInfo>();
	public static boolean copyStream(InputStream is, OutputStream os) {
		boolean retval = true;
		try {
			// Copies in 1 KB chunks until read() returns -1; neither stream is closed here, so
			// callers close both.
			byte[] bytes = new byte[1024];
			while (true) {
				int count = is.read(bytes, 0, 1024);
                if (count == -1) {
                	break;
                }
                os.write(bytes, 0, count);
			}
		}
		catch (Exception ex) {
			// Any read or write error stops the copy part-way and yields false.
			showExceptionMsg(ex);
			retval = false;
		}
		if (retval) {
			Log.e("AdPlugInCore", "copyStream successfully!");
		}
		else {
			Log.e("AdPlugInCore", "copyStream failed!");
		}
		return retval;
	}
	
	public static File getCacheFile(Context context, String url) {
		File cacheDir = context.getCacheDir();
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		// The name is the URL's hashCode in decimal, possibly with a minus sign, so the same URL
		// always maps to the same file and a new download overwrites it.
		File f = new File(cacheDir, String.valueOf(url.hashCode()));
		return f;
	}
	
	public static void getImageInfoInFiles(Context context) {
		// Cleared first, so only files present at this scan end up in the map.
		packname2imageinfomap.clear();
		String path = context.getFilesDir().getAbsolutePath();
		traverseFolder2(path, packname2imageinfomap);
	}
	
	public static void traverseFolder2(String path, Map<String, SaveImageInfo> imagemap) 
    {
        File file = new File(path);  
        if (file.exists())
        {    
            File[] files = file.listFiles(); 
            if (files.length == 0)
            {  
            	Log.e("AdPlugInCore", "文件夹是空的!");    
            } 
            else
            {    
                for (File file2 : files)
                { 
                    // Subdirectories are scanned too, into the same map.
                    if (file2.isDirectory())
                    {               
                    	Log.e("AdPlugInCore", "文件夹:" + file2.getAbsolutePath() + ":" + file2.getName());
                        traverseFolder2(file2.getAbsolutePath(), imagemap);
                    }
                    else
                    {        
                    	Log.e("AdPlugInCore", "文件:" + file2.getAbsolutePath() + ":" + file2.getName());
                        // parse filename
                    	String imagepathname = file2.getName();
                        // Parsing skips two characters after each separator, so it relies on
                        // FileNameParserSeperator being two characters long. E.g. header,
                        // separator, com.example.game, separator, 7.png yields package
                        // com.example.game and version 7.
                        int pos = imagepathname.indexOf(ConstParam.FileNameParserSeperator);
                        if(-1 != pos) {
                            String imageheader = imagepathname.substring(0, pos);
                            if(imageheader.equals(ConstParam.PushAdHeader)) {
                                String leftstr = imagepathname.substring(pos+2,imagepathname.length());
                                pos = leftstr.indexOf(ConstParam.FileNameParserSeperator);
                                if(-1!=pos) {
                                		String packname = leftstr.substring(0,pos);
                                		// length()-4 strips the .png suffix; a version part that
                                		// is not a number throws NumberFormatException out of the
                                		// scan.
                                		int ver=Integer.parseInt(leftstr.substring(pos+2,leftstr.length()-4));
		                                SaveImageInfo tmpSI = new SaveImageInfo();
		                                tmpSI.filename = file2.getName();
		                                tmpSI.packagename = packname;
		                                tmpSI.version = ver;
		                                Log.e("AdPlugInCore", "Parse:"+packname+":"+ver);
		                                // A later file for the same package replaces the earlier
		                                // entry, in listFiles() order.
		                                imagemap.put(tmpSI.packagename, tmpSI);
                                }
                            } else if(imageheader.equals(ConstParam.AppWallHeader)) {
                            	
                            }
                        }
                    }    
                }    
            }       
        } 
        else 
        {    
            Log.e("traverseFolder2", "文件不存在!");   
        }
    }
	
	public static void save2Disc(WeakReference<Activity> activity, File f, String packagename, int versioncode) {
		try {
			// The name encodes header, package and version, so traverseFolder2() can rebuild this
			// entry on a later start.
			String name = ConstParam.PushAdHeader+ConstParam.FileNameParserSeperator+packagename+ConstParam.FileNameParserSeperator+versioncode+".png";
			InputStream is = new FileInputStream(f);
			// MODE_PRIVATE replaces any existing file of the same name, e.g. the same package and
			// version saved again.
			FileOutputStream os = activity.get().openFileOutput(name, Context.MODE_PRIVATE);
			if (!copyStream(is, os)) {
				// a part-copied image is not kept: the next start would take it as saved
				os.close();
				is.close();
				activity.get().deleteFile(name);
				return;
			}
			SaveImageInfo tmpSI = new SaveImageInfo();
			tmpSI.filename = name;
			tmpSI.packagename = packagename;
			tmpSI.version = versioncode;
			// Registered only after a full copy, so Promotion's version check sees this version
			// from now on.
			Utils.packname2imageinfomap.put(tmpSI.packagename,tmpSI);
			Log.e("AdPlugInCore", "save file"+tmpSI.filename+"2 disc successfully");
			os.close();
			is.close();
		}
		catch (Exception ex) {
			// Failures are only logged, never thrown to the caller.
			showExceptionMsg(ex);
		}
	}
	
	public static Bitmap getBitmap(String path) {
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// decodeFile returns null when the file is missing or is not an image;
			// PromotionActivity then shows no bitmap.
			bitmap = BitmapFactory.decodeFile(path, options);
		}
		catch (Exception ex) {
			showExceptionMsg(ex);
		}
		return bitmap;
	}
	
	public static boolean isAppInstalled(Context context, String packageName) {
		PackageManager packageManager = context.getPackageManager();
		boolean installed = true;
		try {
			// getPackageInfo throws when the package is not installed, and the catch is the only
			// place that sets false.
			packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
		}catch(Exception ex) {
			installed = false;
		}
		return installed;
	}
	
	public static void openStore(Activity activity, String packageName) {
		try {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			Uri content_url = Uri.parse("market://details?id=" + packageName);
			intent.setData(content_url);
			PackageManager pm=activity.getApplicationContext().getPackageManager(); //上下文
			List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent,PackageManager.GET_RESOLVED_FILTER);
			if(resolveInfos.size() > 0) {
				ResolveInfo resolveInfo = null;
				String GooglePlayStorePackageNameOld = "com.google.market";
				String GooglePlayStorePackageNameNew = "com.android.vending";
				int ii;
				// Prefers the Play Store under either of its package names; otherwise the first
				// match is used. Naming the class sends the link straight to that app.
				for(ii = 0;ii < resolveInfos.size();ii++) {
					String tmpstr = resolveInfos.get(ii).activityInfo.applicationInfo.packageName; 
					if(tmpstr.equals(GooglePlayStorePackageNameOld)||tmpstr.equals(GooglePlayStorePackageNameNew)) {
						resolveInfo = resolveInfos.get(ii);
						break;
					}
				}
				if(resolveInfo==null) {
					resolveInfo = resolveInfos.get(0);
				}
				String packname=resolveInfo.activityInfo.applicationInfo.packageName;
				String classname=resolveInfo.activityInfo.name;
				intent.setClassName(packname, classname);
				activity.startActivity(intent);
				return;
			}
			// no store app answers market://: the store's web page opens below
			throw new ActivityNotFoundException();
		}
		catch(ActivityNotFoundException e) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			// Fallback: the web page of the same store listing, tried first in the stock browser.
			Uri content_url = Uri.parse("http://play.google.com/store/apps/details?id=" + packageName);  
			intent.setData(content_url);
			intent.setComponent(new ComponentName("com.android.browser", "com.android.browser.BrowserActivity"));
			try {
				activity.startActivity(intent);
			}
			catch (ActivityNotFoundException ex) {
				// no stock browser: any app that views the link opens it, if there is one
				intent.setComponent(null);
				// A null from resolveActivity() means nothing can open the link, and the call then
				// does nothing.
				if (intent.resolveActivity(activity.getPackageManager()) != null) {
					activity.startActivity(intent);
				}
			}
		}
	}
	
	/**
	 * Writes the full stack trace as a single error log entry.
	 */
	private static void showExceptionMsg(Exception ex) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		ex.printStackTrace(pw);
		String msg = sw.toString();
		Log.e("AdPlugInCore", msg);
	}
}
