// Stand-in for the game engine's main activity, which is not in this project: it registers with the
// ad plug-in as the game does at start, and asks for a push ad when the launch Intent names a campaign.
package com.calvonia.justtrap;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.calvonia.adplugincore.AdPlugInCore;
import com.calvonia.adplugincore.CallBackInterface;

public class EngineActivity extends Activity {
	public static final String EXTRA_PUSH_AD_ADDRESS = "pushad";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AdPlugInCore.getInstance().setMainActivity(this);
		AdPlugInCore.getInstance().setCallBack(new CallBackInterface() {
			@Override
			public void onPushAdStartListener() {
				Log.i("Engine", "onPushAdStartListener");
			}

			@Override
			public void onPushAdClickListener() {
				Log.i("Engine", "onPushAdClickListener");
			}

			@Override
			public void onPushAdCloseListener() {
				Log.i("Engine", "onPushAdCloseListener");
			}

			@Override
			public void onAppWallClickListener(String packageName) {
				Log.i("Engine", "onAppWallClickListener " + packageName);
			}

			@Override
			public void onAppWallClose() {
				Log.i("Engine", "onAppWallClose");
			}
		});
		String address = getIntent().getStringExtra(EXTRA_PUSH_AD_ADDRESS);
		if (address != null) {
			AdPlugInCore.getInstance().addPushAd(address, 2);
		}
	}
}
