/*
 * Hooks through which the plug-in reports push-ad lifecycle events, app-wall taps and the wall's
 * closing back to the host game.
 */
package com.calvonia.adplugincore;

/**
 * 宿主实现的回调，由 AdPlugInCore.setCallBack 注册
 */
public interface CallBackInterface
{
	public void onPushAdStartListener();
	
	public void onPushAdClickListener();
	
	public void onPushAdCloseListener();
	
	public void onAppWallClickListener(String packageName);
	
	public void onAppWallClose();
}
