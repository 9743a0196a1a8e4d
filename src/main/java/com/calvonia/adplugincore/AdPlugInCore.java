/*
 * Thin front for the PushAdClass singleton: each ad method passes its arguments straight through,
 * so the mode and loading state live there. Callers set the main activity first, then either call
 * addPushAd to load and show at once, or call initPushAd, fetchPushAd, poll ifSucFetchPushAd and
 * call showPushAd for two-phase loading.
 */
package com.calvonia.adplugincore;

import android.app.Activity;
import android.os.Handler;

public class AdPlugInCore
{
	public void DeBugFunction()
	{
		System.out.println("=====Java==========" + Thread.currentThread().getStackTrace()[1].getMethodName()); 
	}
	
	/**
	 * Created when the class first loads, so it binds to the Looper of the thread that first
	 * touches AdPlugInCore.
	 */
	public static Handler handle = new Handler(); 
	public static CallBackInterface callbackinterface = null;
	
	private static AdPlugInCore instance = null;
	/**
	 * Creates one shared instance lazily on the first call.
	 */
	public static AdPlugInCore getInstance()
	{
		if (instance == null)
		{
			instance = new AdPlugInCore();
		}
		
		return instance;
	}

	//获得AdPlugIn的版本号
	public String getAdPlugInCoreVersion()
	{
		return "2.0";
	}
	
	//设置主activity
	public void setMainActivity(Activity activity)
	{
		
		PushAdClass.getInstance().setMainActivity(activity);
	}

	/**
	 * 加载并直接显示广告
	 * 
	 * @param appname 应用名，或 linkaddr 为 2 时的完整地址
	 * @param linkaddr 广告地址类型
	 */
	public void addPushAd(String appname, int linkaddr)
	{
		PushAdClass.getInstance().addPushAd(appname, linkaddr);
	}
	
	public void setCallBack(CallBackInterface cbfunc)
	{
		// Only the first non-null callback is kept, and later calls are ignored.
		if (callbackinterface == null)
		{
			callbackinterface = cbfunc;
		}
	}

	/**
	 * 两段载入，先初始化
	 */
	public void initPushAd()
	{
		PushAdClass.getInstance().initPushAd();
	}
	
	public void fetchPushAd(String appname, int linkaddr)
	{
		PushAdClass.getInstance().fetchPushAd(appname, linkaddr);
	}
	
	public boolean ifSucFetchPushAd()
	{
		return PushAdClass.getInstance().ifSucFetchPushAd();
	}
	
	public void showPushAd()
	{
		PushAdClass.getInstance().showPushAd();
	}
}
