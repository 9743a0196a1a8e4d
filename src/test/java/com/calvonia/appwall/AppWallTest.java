/*
 * Drives AppWallActivity under Robolectric. Each test starts it with a list address on the local
 * test ad server and an orientation extra, and waits until the grid holds the expected number of
 * apps. It then taps cells, the title and the close control, and checks the started Intents and
 * the host callbacks the engine logs.
 */
package com.calvonia.appwall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.calvonia.HostTest;
import com.calvonia.justtrap.R;
import com.calvonia.stubs.AdServer;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AppWallTest extends HostTest {

	// the host starts the wall with the list's address and the orientation
	private AppWallActivity startWall(String list, int orientation) {
		Intent intent = new Intent(engine, AppWallActivity.class);
		intent.putExtra("url", AdServer.BASE + list);
		// An orientation of 0 is expected to give a portrait layout and 1 a landscape one, as the
		// tests check.
		intent.putExtra("oritention", orientation);
		return Robolectric.buildActivity(AppWallActivity.class, intent).setup().get();
	}

	private static GridView grid(AppWallActivity wall, int apps) throws InterruptedException {
		// gridView stays null until the handler receives the first app, so both conditions are
		// polled.
		for (int i = 0; i < 500 && (wall.gridView == null || wall.gridView.getCount() < apps); i++) {
			idle();
		}
		assertEquals(apps, wall.gridView.getCount());
		return wall.gridView;
	}

	private static void click(GridView grid, int position) {
		// A fresh cell from getView serves as the tapped view, and the position doubles as the id,
		// just as getItemId returns it.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
	}

	@Test
	public void appWallOpensAppsAndCloses() throws Exception {
		installStore();
		AppWallActivity wall = startWall("/appwall.json", 0);
		ViewGroup.LayoutParams size = wall.findViewById(R.id.layout).getLayoutParams();
		assertTrue(size.height > size.width);
		Point screen = new Point();
		wall.getWindowManager().getDefaultDisplay().getSize(screen);
		// Example: a 480x800 screen and a 400x600 layout give min(432/400, 720/600) = min(1.08,
		// 1.2) = 1.08, so the layout fits within 90% of both sides.
		float scale = Math.min(screen.x * 0.9f / size.width, screen.y * 0.9f / size.height);
		assertEquals(scale, wall.findViewById(R.id.layout).getScaleX(), 0.001f);

		click(grid(wall, 2), 1);
		assertEquals("market://details?id=com.example.beta", shadowOf(wall).getNextStartedActivity().getDataString());
		assertEquals(1, count("Engine", "onAppWallClickListener com.example.beta"));

		wall.findViewById(R.id.title).performClick();
		assertEquals("market://search?q=pub:Windforce", shadowOf(wall).getNextStartedActivity().getDataString());
		assertEquals(1, count("Engine", "onAppWallClickListener WindforceAllApps"));

		wall.findViewById(R.id.closeBtn).performClick();
		assertTrue(wall.isFinishing());
		assertEquals(R.anim.fade_out, shadowOf(wall).getPendingTransitionExitAnimationResourceId());
		assertEquals(1, count("Engine", "onAppWallClose"));
	}

	@Test
	public void landscapeDefaultIconInstalledAppAndBack() throws Exception {
		// The list omits limit and the other optional keys, and the icon is expected to fail, so
		// the default icon is used.
		AdServer.put("/wall.json", "{\"apps\":[{\"package\":\"com.example.gamma\",\"image\":\"" + AdServer.BASE + "/none.png\"}]}");
		installLaunchable("com.example.gamma");
		AppWallActivity wall = startWall("/wall.json", 1);
		ViewGroup.LayoutParams size = wall.findViewById(R.id.layout).getLayoutParams();
		assertTrue(size.width > size.height);

		GridView grid = grid(wall, 1);
		View cell = grid.getAdapter().getView(0, null, grid);
		assertEquals(R.drawable.default_icon, shadowOf(((ImageView) cell).getDrawable()).getCreatedFromResId());
		click(grid, 0);
		// An installed app is launched directly instead of opening its store page.
		assertEquals("com.example.gamma.Main", shadowOf(wall).getNextStartedActivity().getComponent().getClassName());
		assertEquals(1, count("Engine", "onAppWallClickListener com.example.gamma"));

		wall.onBackPressed();
		assertTrue(wall.isFinishing());
		assertEquals(1, count("Engine", "onAppWallClose"));
	}
}
