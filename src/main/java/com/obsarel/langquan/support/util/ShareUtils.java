/*
 * Reads and writes single boolean, string and int values in the app-private SharedPreferences file
 * named by NAME. Each call fetches that file again from the given Context, so the methods share no
 * state beyond the file itself; writes use commit, which blocks until the value is stored, and its
 * success flag is dropped.
 */
package com.obsarel.langquan.support.util;

import android.content.Context;
import android.content.SharedPreferences;

/***
 * SharedPreferences时的工具包
 */
public class ShareUtils {
	/**
	 * Every method uses this one file, so keys from all callers share one namespace.
	 */
	public static final String NAME = "config";

	public static void putBoolean(Context mContext, String key, boolean value) {
		SharedPreferences sp = mContext.getSharedPreferences(NAME,
				Context.MODE_PRIVATE);
		sp.edit().putBoolean(key, value).commit();
	}

	public static void putString(Context mContext, String key, String value) {
		SharedPreferences sp = mContext.getSharedPreferences(NAME,
				Context.MODE_PRIVATE);
		sp.edit().putString(key, value).commit();
	}

	public static boolean getBoolean(Context mContext, String key,
			boolean defValue) {
		SharedPreferences sp = mContext.getSharedPreferences(NAME,
				Context.MODE_PRIVATE);
		// Returns defValue when the key is absent; a key stored under a different type throws
		// ClassCastException.
		return sp.getBoolean(key, defValue);

	}

	public static String getString(Context mContext, String key, String defValue) {
		SharedPreferences sp = mContext.getSharedPreferences(NAME,
				Context.MODE_PRIVATE);
		return sp.getString(key, defValue);
	}


	public static void putInt(Context mContext, String key, int value) {
		SharedPreferences sp = mContext.getSharedPreferences(NAME,
				Context.MODE_PRIVATE);
		sp.edit().putInt(key,value).commit();
	}

	public static int getInt(Context mContext, String key, int defValue) {
		SharedPreferences sp = mContext.getSharedPreferences(NAME,
				Context.MODE_PRIVATE);
		return sp.getInt(key,defValue);
	}
}
