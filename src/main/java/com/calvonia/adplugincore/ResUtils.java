package com.calvonia.adplugincore;

import android.util.Log;

public class ResUtils
{
	/**
	 * 通过反射从应用生成的 R 中取得资源 id
	 * 
	 * @param packageName 应用包名
	 * @param type 资源类型，如 layout、id、anim
	 * @param name 资源名
	 * @return 资源 id，找不到时为 0
	 */
	public static int getResourseIdByName(String packageName, String type, String name)
	{
		int id = 0;
		
		try
		{
			Class<?> r = Class.forName(packageName + ".R$" + type);
			id = r.getField(name).getInt(null);
		}
		catch (Exception ex)
		{
			Log.e("AdPlugInCore", "resource not found: " + type + "/" + name);
		}
		
		return id;
	}
}
