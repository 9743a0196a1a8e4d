/*
 * Applies each app that LoadAppsTask posts to the wall on the main thread. The first message binds
 * the grid, creates its adapter and wires taps to AppWallActivity.clickApp, and each message with
 * a known what adds its app to that adapter. The handler holds the activity weakly, so messages
 * that arrive after the activity is gone are dropped.
 */
package com.calvonia.appwall;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.calvonia.adplugincore.ResUtils;

import java.lang.ref.WeakReference;

public class AppWallHandler extends Handler {

	private WeakReference<AppWallActivity> activity;

	public AppWallHandler(AppWallActivity activity) {
		super(Looper.getMainLooper());
		this.activity = new WeakReference<AppWallActivity>(activity);
	}

	@Override
	public void handleMessage(Message msg) {
		final AppWallActivity wall = activity.get();
		if (wall == null) {
			return;
		}
		String packageName = wall.getApplicationContext().getPackageName();
		// the grid is bound when the first app arrives
		if (wall.gridView == null) {
			// The grid's id is found by name in the host app's R class, so the layout must define
			// gridview.
			wall.gridView = (GridView) wall.findViewById(ResUtils.getResourseIdByName(packageName, "id", "gridview"));
			wall.wallAdapter = new AppWallAdapter(wall);
			wall.gridView.setAdapter(wall.wallAdapter);
			wall.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					AppWallAdapter.Item item = (AppWallAdapter.Item) wall.wallAdapter.getItem(position);
					AppWallActivity.clickApp(wall, item.packageName);
				}
			});
		}
		AppWallAdapter.Item item = (AppWallAdapter.Item) msg.obj;
		switch (msg.what) {
		// A failed icon download arrives with a null icon, which is replaced here by the
		// default_icon drawable.
		case AppWallActivity.COMPLETED_LIST_ITEM_DEFAULT:
			item.icon = wall.getResources().getDrawable(ResUtils.getResourseIdByName(packageName, "drawable", "default_icon"));
			wall.wallAdapter.add(item);
			break;
		case AppWallActivity.COMPLETED_LIST_ITEM:
			wall.wallAdapter.add(item);
			break;
		}
	}
}
