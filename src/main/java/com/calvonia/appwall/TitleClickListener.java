/*
 * Forwards a tap on the view it is set on to AppWallActivity.showAllApps for the activity it
 * holds.
 */
package com.calvonia.appwall;

import android.view.View;

public class TitleClickListener implements View.OnClickListener {

	private AppWallActivity activity;

	public TitleClickListener(AppWallActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		AppWallActivity.showAllApps(activity);
	}
}
