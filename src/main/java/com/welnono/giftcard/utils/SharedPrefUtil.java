/*
 * Static helpers that read and write booleans, ints, longs and strings in one named
 * SharedPreferences file, opened in multi-process mode on every call. init must be called first
 * with a context; until then every put and remove does nothing and every get returns the given
 * default.
 */
package com.welnono.giftcard.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefUtil {
	
	/**
	 * Held statically for the life of the process and replaced on each init.
	 */
	private static Context mContext;
	private static final String LEJU_PREF_FILE_NAME = "mt_gift"; // 文件名
	private static final int MODE = Context.MODE_MULTI_PROCESS; // 模式
	
	public static void init(Context context){
		mContext = context;
	}

	public static void remove(String key) {
		if (mContext != null) {
			SharedPreferences pre = mContext.getSharedPreferences(
					LEJU_PREF_FILE_NAME, MODE);
			// commit writes synchronously on the calling thread; its success result is discarded
			// here and in every put.
			pre.edit().remove(key).commit();
		}
	}

	public static void put(String key, boolean value) {
		if (mContext != null) {
			SharedPreferences pre = mContext.getSharedPreferences(
					LEJU_PREF_FILE_NAME, MODE);
			pre.edit().putBoolean(key, value).commit();
		}
	}

	/**
	 * Returns the default when the key is absent or no context is set; a key stored under another
	 * type makes SharedPreferences throw ClassCastException.
	 */
	public static boolean get(String key, boolean dft) {
		boolean value = dft;
		if (mContext != null) {
			SharedPreferences pre = mContext.getSharedPreferences(
					LEJU_PREF_FILE_NAME, MODE);
			value = pre.getBoolean(key, dft);
		}
		return value;
	}

	public static void put(String key, String value) {
		if (mContext != null) {
			SharedPreferences pre = mContext.getSharedPreferences(
					LEJU_PREF_FILE_NAME, MODE);
			pre.edit().putString(key, value).commit();
		}
	}

	public static void put(String key, int value) {
		if (mContext != null) {
			SharedPreferences pre = mContext.getSharedPreferences(
					LEJU_PREF_FILE_NAME, MODE);
			pre.edit().putInt(key, value).commit();
		}
	}

	public static int get(String key, int dftVal) {
		int value = dftVal;
		if (mContext != null) {
			SharedPreferences pre = mContext.getSharedPreferences(
					LEJU_PREF_FILE_NAME, MODE);
			value = pre.getInt(key, dftVal);
		}
		return value;
	}

	public static String get(String key, String dftVal) {
		String value = dftVal;
		if (mContext != null) {
			SharedPreferences pre = mContext.getSharedPreferences(
					LEJU_PREF_FILE_NAME, MODE);
			value = pre.getString(key, dftVal);
		}
		return value;
	}

	public static void put(String key, long value) {
		if (mContext != null) {
			SharedPreferences pre = mContext.getSharedPreferences(
					LEJU_PREF_FILE_NAME, MODE);
			pre.edit().putLong(key, value).commit();
		}
	}

	public static long get(String key, long dftVal) {
		long value = dftVal;
		if (mContext != null) {
			SharedPreferences pre = mContext.getSharedPreferences(
					LEJU_PREF_FILE_NAME, MODE);
			value = pre.getLong(key, dftVal);
		}
		return value;
	}

}
