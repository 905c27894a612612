/*
 * Stores two boolean settings, shock and sound, in private SharedPreferences, with a getter and a
 * setter for each. Every file name and key is produced by decode from its own slice of one shared
 * array, each slice with its own XOR key, so a getter and its setter agree only if their slices
 * decode to the same names. Unset values read as true for shock and false for sound. Writes are
 * handed to SharedPreferencesCompat.apply rather than committed here.
 */
package com.pelverix.body;

import android.content.Context;
import android.content.SharedPreferences;

public class GlobalConfigMgr {

	/**
	 * Returns true when nothing has yet been stored under the key.
	 */
	public static boolean getShock(Context cxt) {
		
		SharedPreferences prefs = cxt.getSharedPreferences(
				decode(0, 14, 13693), Context.MODE_PRIVATE);
		return prefs.getBoolean(decode(14, 29, 13574),
				true);
	}

	/**
	 * Returns false when nothing has yet been stored under the key.
	 */
	public static boolean getSound(Context cxt) {
		SharedPreferences prefs = cxt.getSharedPreferences(
				decode(29, 43, 32234), Context.MODE_PRIVATE);
		return prefs.getBoolean(decode(43, 58, 26448),
				false);
	}

	public static void setShock(Context cxt, boolean value) {
		SharedPreferences.Editor editor = cxt.getSharedPreferences(
				decode(58, 72, 24078), Context.MODE_PRIVATE)
				.edit();
		editor.putBoolean(decode(72, 87, 18661), value);
		SharedPreferencesCompat.apply(editor);
	}

	public static void setSound(Context cxt, boolean value) {
		SharedPreferences.Editor editor = cxt.getSharedPreferences(
				decode(87, 101, -31608), Context.MODE_PRIVATE)
				.edit();
		editor.putBoolean(decode(101, 116, -27490), value);
		SharedPreferencesCompat.apply(editor);
	}

	/**
	 * Each char is the stored value at start + i XORed with key; negative keys work because the
	 * XOR runs on the int-widened values before the narrowing to char.
	 */
	private static String decode(int start, int end, int key) {
		char[] chars = new char[(end - start)];
		for (int i = 0; i < end - start; i++) {
			chars[i] = ((char) (encodedChars[(start + i)] ^ key));
		}
		return new String(chars);
	}

	private static short[] encodedChars = { 13593, 13586, 13577, 13586, 13586,
			13585, 13582, 13602, 13598, 13586, 13587, 13595, 13588, 13594,
			13669, 13671, 13674, 13669, 13683, 13674, 13671, 13682, 13673,
			13684, 13685, 13678, 13673, 13669, 13677, 32142, 32133, 32158,
			32133, 32133, 32134, 32153, 32181, 32137, 32133, 32132, 32140,
			32131, 32141, 26419, 26417, 26428, 26419, 26405, 26428, 26417,
			26404, 26431, 26402, 26403, 26431, 26405, 26430, 26420, 24170,
			24161, 24186, 24161, 24161, 24162, 24189, 24145, 24173, 24161,
			24160, 24168, 24167, 24169, 18566, 18564, 18569, 18566, 18576,
			18569, 18564, 18577, 18570, 18583, 18582, 18573, 18570, 18566,
			18574, -31508, -31513, -31492, -31513, -31513, -31516, -31493,
			-31529, -31509, -31513, -31514, -31506, -31519, -31505, -27395,
			-27393, -27406, -27395, -27413, -27406, -27393, -27414, -27407,
			-27412, -27411, -27407, -27413, -27408, -27398, 488, 483, 504,
			483, 483, 480, 511, 467, 495, 483, 482, 490, 485, 491 };

	/**
	 * Static fields initialize in textual order, so this line runs after encodedChars is filled;
	 * placed above the array, decode would read a null array.
	 */
	private static String PREFS_FILE = decode(116, 130, 396);
}
