/*
 * Shows the promotion image centred on screen, with one button at the image's lower left and
 * another at its lower right. onCreate() reads the image path, package name and keep-file flag
 * from the Intent that Promotion.show() sends. It then fits the image into a box of 90% of the
 * screen and pins both buttons to the image's bottom corners. Tapping the image or the right
 * button opens the store, while the left button or Back closes the screen. Each of these paths
 * notifies AdPlugInCore.callbackinterface when one is set. finish() removes the image unless it
 * was saved to disk.
 */
package com.calvonia.promotion;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.calvonia.adplugincore.AdPlugInCore;
import com.calvonia.adplugincore.ResUtils;

import java.io.File;

public class PromotionActivity extends Activity {
	private String tmpImagePath;
	private String packageName;
	/**
	 * 0 means the image is temporary and finish() deletes it; any other value keeps it.
	 */
	private int ifsavefile = 0;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Layout and view ids are looked up by name at run time in the host app's package.
		int layout_promotion = ResUtils.getResourseIdByName(getApplicationContext().getPackageName(),
				"layout", "promotion");
		setContentView(layout_promotion);
		this.tmpImagePath = getIntent().getStringExtra(Promotion.EXTRA_TMP_IMAGE_PATH);
		this.packageName = getIntent().getStringExtra(Promotion.EXTRA_PACKAGE_NAME);
		this.ifsavefile = getIntent().getIntExtra(Promotion.EXTRA_IFNEEDDELETEFILE, 0);
		assert(this.tmpImagePath != null && this.packageName != null);

		// setup banner image view
		int idbanner_image = ResUtils.getResourseIdByName(getApplicationContext().getPackageName(),
				"id", "banner_image");
		ImageView imageView = (ImageView) findViewById(idbanner_image);
		Display display = getWindowManager().getDefaultDisplay();
		int widthPixel = display.getWidth();
		int heightPixel = display.getHeight();
		// Starts from 90% of each screen side, then shrinks one side to match the image's aspect
		// ratio.
		int bannerLayoutWidth = (int) (widthPixel * 0.9);
		int bannerLayoutHeight = (int) (heightPixel * 0.9);
		Bitmap bitmap = Utils.getBitmap(tmpImagePath);
		// If the image cannot be decoded, the view keeps its layout size and the buttons below use
		// the full 90% box.
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			// Fits the width if the scaled height fits, else fits the height. E.g. a 1080x1920
			// screen gives a 972x1728 box; a 600x400 image needs 972*400/600 = 648 < 1728, so the
			// height becomes 648 and the margins are 54 left and 636 top. The float cast keeps the
			// product from being truncated before the division.
			if ((float)bannerLayoutWidth * bitmap.getHeight()
					/ bitmap.getWidth() < bannerLayoutHeight) {
				bannerLayoutHeight = (int) ((float)bannerLayoutWidth
						* bitmap.getHeight() / bitmap.getWidth());
			} else {
				bannerLayoutWidth = (int) ((float)bannerLayoutHeight
						* bitmap.getWidth() / bitmap.getHeight());
			}
			FrameLayout.LayoutParams layoutParams_image = new FrameLayout.LayoutParams(bannerLayoutWidth, bannerLayoutHeight);
			layoutParams_image.gravity = Gravity.TOP;
			layoutParams_image.leftMargin = (widthPixel - bannerLayoutWidth) / 2;
			layoutParams_image.topMargin = (heightPixel - bannerLayoutHeight) / 2;
			imageView.setLayoutParams(layoutParams_image);
		}
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openStore();
			}
		});
		
		int idcloseBtn = ResUtils.getResourseIdByName(getApplicationContext().getPackageName(),
				"id", "closeBtn");
		ImageView button = (ImageView) findViewById(idcloseBtn);
		// Each button is a square one eighth of the image width, e.g. 972/8 = 121 px; its margins
		// equal the gaps around the image, so it sits inside the image's bottom corner.
		FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(bannerLayoutWidth / 8, bannerLayoutWidth / 8);
		params1.gravity = Gravity.BOTTOM;
		params1.leftMargin = (widthPixel - bannerLayoutWidth) / 2;
		params1.bottomMargin = (heightPixel - bannerLayoutHeight) / 2;
		button.setLayoutParams(params1);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});

		int idvalidateBtn = ResUtils.getResourseIdByName(getApplicationContext().getPackageName(),
				"id", "validateBtn");
		ImageView button1 = (ImageView) findViewById(idvalidateBtn);
		FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(bannerLayoutWidth / 8, bannerLayoutWidth / 8);
		params2.gravity = Gravity.BOTTOM|Gravity.RIGHT;
		params2.rightMargin = (widthPixel - bannerLayoutWidth) / 2;
		params2.bottomMargin = (heightPixel - bannerLayoutHeight) / 2;
		button1.setLayoutParams(params2);
		button1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openStore();
			}
		});
	}
	
	private void openStore() {
		Utils.openStore(this, packageName);
		// finish() runs first, so a temporary image is already deleted when the host hears of the
		// click.
		finish();
		if(AdPlugInCore.callbackinterface!=null){
			AdPlugInCore.callbackinterface.onPushAdClickListener();
		}
	}
	
	private void back() {
		finish();
		int animid = ResUtils.getResourseIdByName(getApplicationContext().getPackageName(), "anim", "fade_out");
		// Only an exit animation is set, using the fade_out resource found by name.
		overridePendingTransition(0, animid);
		if(AdPlugInCore.callbackinterface!=null){
			AdPlugInCore.callbackinterface.onPushAdCloseListener();
		}
	}
	
	@Override
	public void onBackPressed() {
		// After the default Back handling, the same fade and close callback as back() follow.
		super.onBackPressed();
		int animid = ResUtils.getResourseIdByName(getApplicationContext().getPackageName(), "anim", "fade_out");
		overridePendingTransition(0, animid);
		if(AdPlugInCore.callbackinterface!=null){
			AdPlugInCore.callbackinterface.onPushAdCloseListener();
		}
	}
	
	@Override
	public void finish() {
		// Both button paths reach this, so a temporary image is removed as the promotion closes.
		if (this.ifsavefile == 0) {
			File file = new File(tmpImagePath);
			file.delete();
		}
		super.finish();
	}
}
