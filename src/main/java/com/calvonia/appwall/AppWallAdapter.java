/*
 * Backs the app wall's grid with one square icon cell per app, in arrival order. AppWallHandler
 * creates the adapter and adds items on the main looper, and each add refreshes the grid at once.
 */
package com.calvonia.appwall;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class AppWallAdapter extends BaseAdapter {

	// one app of the wall: its package and the icon that shows
	static class Item {
		String packageName;
		Drawable icon;

		Item(String packageName, Drawable icon) {
			this.packageName = packageName;
			this.icon = icon;
		}
	}

	private Context context;
	private List<Item> items = new ArrayList<Item>();

	public AppWallAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Each call appends and redraws; nothing removes items or checks for a duplicate package.
	 */
	void add(Item item) {
		items.add(item);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell keeps its size and scale type, so only its drawable is swapped.
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			// This is 64 dp in pixels: at density 2.0 a cell is 128 by 128 px, and the cast drops
			// any fraction.
			int size = (int) (64 * context.getResources().getDisplayMetrics().density);
			imageView = new ImageView(context);
			imageView.setLayoutParams(new GridView.LayoutParams(size, size));
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
		imageView.setImageDrawable(items.get(position).icon);
		return imageView;
	}
}
