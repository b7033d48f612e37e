/*
 * Wraps Android SharedPreferences so callers can read, write, remove or clear values in a named
 * preference file, passing the file name (pkey) and key on every call. Each method opens the file
 * with MODE_PRIVATE and keeps no state between calls. Every write method commits synchronously, so
 * the value is on disk when the method returns.
 */
package com.dalvomex.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class PreferencesUtils {

	/**
	 * Puts every map entry into one editor and commits once, so all entries are written together
	 * in a single write. An empty map still commits, with no changes.
	 */
	public static void putMap(Context context, String pkey, Map<String, String> map) {
		SharedPreferences sp = context.getSharedPreferences(pkey, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		for (Map.Entry<String, String> item : map.entrySet()) {
			editor.putString(item.getKey(), item.getValue());
		}
		editor.commit();
	}

	public static void putString(Context context, String pkey, String key, String value) {
		SharedPreferences sp = context.getSharedPreferences(pkey, Context.MODE_PRIVATE);
		// commit() blocks the calling thread until the write finishes and returns a success flag,
		// which is discarded here.
		sp.edit().putString(key, value).commit();
	}

	public static void putInt(Context context, String pkey, String key, int value) {
		SharedPreferences sp = context.getSharedPreferences(pkey, Context.MODE_PRIVATE);
		sp.edit().putInt(key, value).commit();
	}
	
	public static void putBoolean(Context context, String pkey, String key, boolean value) {
		SharedPreferences sp = context.getSharedPreferences(pkey, Context.MODE_PRIVATE);
		sp.edit().putBoolean(key, value).commit();
	}
	
	public static void putLong(Context context, String pkey, String key, long value) {
		SharedPreferences sp = context.getSharedPreferences(pkey, Context.MODE_PRIVATE);
		sp.edit().putLong(key, value).commit();
	}
	
	public static void putFloat(Context context, String pkey, String key, float value) {
		SharedPreferences sp = context.getSharedPreferences(pkey, Context.MODE_PRIVATE);
		sp.edit().putFloat(key, value).commit();
	}
	
	/**
	 * Returns defValue when the key is absent. A key stored under a different type makes
	 * SharedPreferences throw ClassCastException instead of falling back to the default.
	 */
	public static int getInt(Context context, String pkey, String key, int defValue) {
		SharedPreferences sp = context.getSharedPreferences(pkey, Context.MODE_PRIVATE);
		return sp.getInt(key, defValue);
	}
	
	public static boolean getBoolean(Context context, String pkey, String key, boolean defValue) {
		SharedPreferences sp = context.getSharedPreferences(pkey, Context.MODE_PRIVATE);
		return sp.getBoolean(key, defValue);
	}
	
	public static long getLong(Context context, String pkey, String key, long defValue) {
		SharedPreferences sp = context.getSharedPreferences(pkey, Context.MODE_PRIVATE);
		return sp.getLong(key, defValue);
	}
	
	public static float getFloat(Context context, String pkey, String key, float defValue) {
		SharedPreferences sp = context.getSharedPreferences(pkey, Context.MODE_PRIVATE);
		return sp.getFloat(key, defValue);
	}
	
	public static String getString(Context context, String pkey, String key, String defValue) {
		SharedPreferences sp = context.getSharedPreferences(pkey, Context.MODE_PRIVATE);
		return sp.getString(key, defValue);
	}
	
	public static void remove(Context context, String pkey, String key) {
		SharedPreferences sp = context.getSharedPreferences(pkey, Context.MODE_PRIVATE);
		sp.edit().remove(key).commit();
	}
	
	/**
	 * Removes every key in the named file, including keys not written through this class.
	 */
	public static void clear(Context context, String pkey) {
		SharedPreferences sp = context.getSharedPreferences(pkey, Context.MODE_PRIVATE);
		sp.edit().clear().commit();
	}

}
