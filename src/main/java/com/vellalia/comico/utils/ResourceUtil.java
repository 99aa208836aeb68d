/*
 * Looks up resource ids by name in the app's own package and parses a JSON object from an asset
 * file. Each id helper passes a fixed resource type to Resources.getIdentifier, which returns 0
 * when no resource of that name and type exists.
 */
package com.vellalia.comico.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

public class ResourceUtil {
    
	/**
	 * 通过资源名，获取layout资源id。
	 * @param name 资源名
	 */
	public static int getLayoutId(Context context, String name) {
		// A 0 result means not found and should be checked before the id is passed on to any
		// resource call.
		return context.getResources().getIdentifier(name, "layout", context.getPackageName());
	}

	/**
	 * 通过资源名，获取string资源id。
	 * @param name 资源名
	 */
	public static int getStringId(Context context, String name) {
		return context.getResources().getIdentifier(name, "string", context.getPackageName());
	}

	/**
	 * 通过资源名，获取drawable资源id。
	 * @param name 资源名
	 */
	public static int getDrawableId(Context context, String name) {
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}

	/**
	 * 通过资源名，获取style资源id。
	 * @param name 资源名
	 */
	public static int getStyleId(Context context, String name) {
		return context.getResources().getIdentifier(name, "style", context.getPackageName());
	}

	/**
	 * 通过资源名，获取id资源id。
	 * @param name 资源名
	 */
	public static int getId(Context context, String name) {
		return context.getResources().getIdentifier(name, "id", context.getPackageName());
	}

	/**
	 * 通过资源名，获取color资源id。
	 * @param name 资源名
	 */
	public static int getColorId(Context context, String name) {
		return context.getResources().getIdentifier(name, "color", context.getPackageName());
	}

	/**
	 * 通过文件名，读取assets中的文件，跳过前10个字符后解析为JSONObject。
	 * @param name assets中的文件名
	 * @return 解析结果，失败时为null
	 */
	public static JSONObject getAssets(Context context, String name){
		JSONObject object = null;
		try{
			InputStream is = context.getAssets().open(name);
			if(is!=null){
				StringBuilder strBuilder = new StringBuilder();
				BufferedReader reader = new BufferedReader(new InputStreamReader(is));
				while (reader.ready()) {
					// readLine drops line endings, so the lines are joined with nothing between
					// them.
					strBuilder.append(reader.readLine());
				}
				reader.close() ;
				String str = strBuilder.toString();
				// Text longer than 10 characters loses its first 10 before parsing: a 25-character
				// read parses only the last 15. Shorter text is parsed whole.
				if(str.length()>10){
					str = str.substring(10);
				}
				// A JSONException here, or an IOException from opening a missing asset, ends in
				// the catch and the method returns null.
				object = new JSONObject(str);
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return object;
	}
}
