/*
 * Holds one ad Promotion and a mode flag that chooses, for the whole process, between
 * load-and-show and two-phase loading. The first mode used sets current_type, and calls for the
 * other mode then do nothing. Both modes build the campaign address the same way from appname and
 * linkaddr. Both also rely on setMainActivity having stored the activity.
 */
package com.calvonia.adplugincore;

import android.app.Activity;

import com.calvonia.promotion.Promotion;
import com.calvonia.promotion.Utils;

public class PushAdClass
{
	private static PushAdClass instance = null;
	
	private Activity currentactivity = null;
	private Promotion promotion = null;
	
	// 0: 未定, 1: 直接显示模式, 2: 两段载入模式
	private int current_type = 0;
	
	public static PushAdClass getInstance()
	{
		if (instance == null)
		{
			instance = new PushAdClass();
		}
		
		return instance;
	}

	//设置主activity
	public void setMainActivity(Activity activity)
	{
		currentactivity = activity;
		Utils.getImageInfoInFiles(activity.getApplicationContext());
	}
	
	/**
	 * 加载并直接显示广告
	 * 
	 * @param appname 应用名，或 linkaddr 为 2 时的完整地址
	 * @param linkaddr 广告地址类型
	 */
	public void addPushAd(String appname, int linkaddr)
	{
		// Runs only while no mode is chosen or load-and-show is already chosen, so the first call
		// fixes mode 1 for good.
		if (current_type == 0 || 1 == current_type)
		{
			current_type = 1;
			
			// A new Promotion is made on each call, and its listener clears the field after
			// showing or after a failure.
			promotion = new Promotion(currentactivity);
			
			promotion.setListener(new Promotion.Listener()
			{
			    @Override
			    public void onPromotionLoaded(final Promotion pro)
			    {
			    	// Showing is posted to the activity's UI thread, whatever thread delivers this
			    	// callback.
			    	currentactivity.runOnUiThread(new Runnable() 
			    	{
		                @Override
		                public void run() 
		                {
		                	if (pro.hasPromotion())
		    				{
		    					pro.show();
		    				}
		    				
		    				promotion = null;
		                }
			    	});   
			    }
			    
			    @Override
			    public void onPromotionFailedToLoad(Promotion pro, int errorcode) 
			    {
			    	promotion = null;
			    }
			});
	
			String  s = null;
			
			// For example, linkaddr 1 or 5 puts appname into one of two fixed addresses, while 2
			// uses appname itself as the full address.
			if (1 == linkaddr)
			{
				s = String.format("http://ads.example/iphone/pushnotification/interstitiel_android.php?app=%s", appname);
			}
			else if (2 == linkaddr)
			{
				s = appname;
			}
			else
			{
				s = String.format("http://203.0.113.10:12345/interstitiel_android?app=%s", appname);
			}
			
			promotion.loadCampaign(s);  
		}
	}
	
	/**
	 * Two-phase state: the loaded Promotion waiting to be shown, and whether a load is still
	 * running.
	 */
	private Promotion get_pushadpro = null;
	private boolean if_have_start_fetch = false;
	
	/**
	 * 两段载入，先初始化
	 */
	public void initPushAd()
	{
		if (current_type == 0 || 2 == current_type)
		{
			current_type = 2;
			
			// An existing Promotion is kept, so repeated init calls reuse one object and its
			// listener.
			if (promotion == null)
			{
				promotion = new Promotion(currentactivity);
				
				promotion.setListener(new Promotion.Listener()
				{
				    @Override
				    public void onPromotionLoaded(final Promotion pro)
				    {
				    	// Storing the result lets ifSucFetchPushAd report it, and clearing the
				    	// flag allows the next fetch.
				    	get_pushadpro = pro;
				    	if_have_start_fetch = false;
				    }
				    
				    @Override
				    public void onPromotionFailedToLoad(Promotion pro, int errorcode) 
				    {
				    	if_have_start_fetch = false;
				    	get_pushadpro = null;
				    }
				});
			}
		}
	}
	
	public void fetchPushAd(String appname, int linkaddr)
	{
		if (current_type == 0 || 2 == current_type)
		{
			current_type = 2;
			
			// A fetch made while another is running is ignored. It needs initPushAd first, because
			// promotion is only created there.
			if (!if_have_start_fetch)
			{
				if_have_start_fetch = true;
				
				String  s = null;
				
				if (1 == linkaddr)
				{
					s = String.format("http://ads.example/iphone/pushnotification/interstitiel_android.php?app=%s", appname);
				}
				else if (2 == linkaddr)
				{
					s = appname;
				}
				else
				{
					s = String.format("http://203.0.113.10:12345/interstitiel_android?app=%s", appname);
				}
				
				promotion.loadCampaign(s);
			}
		}
	}
	
	public boolean ifSucFetchPushAd()
	{
		if (current_type == 0 || 2 == current_type)
		{
			current_type = 2;
			
			// This is null before any successful load and after showPushAd, which gives false.
			if (get_pushadpro != null)
			{
				return get_pushadpro.hasPromotion();
			}
		}
		
		return false;
	}
	
	public void showPushAd()
	{
		if (current_type == 0 || 2 == current_type)
		{
			current_type = 2;
			
			currentactivity.runOnUiThread(new Runnable() 
	    	{
                @Override
                public void run() 
                {
                	// Checked again on the UI thread, and the reference is dropped after showing,
                	// so each loaded ad is shown at most once.
                	if (ifSucFetchPushAd())
            		{
        				get_pushadpro.show();
        				get_pushadpro = null;
            		}
                }
	    	}); 
		}
	}
}
