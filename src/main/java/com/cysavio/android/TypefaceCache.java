/*
 * Keeps one Typeface per asset path in a static map, so every caller after the first gets the same
 * instance without reading the asset again.
 */
package com.cysavio.android;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Loads each font from the assets once.
 */
public class TypefaceCache {

	/**
	 * Entries are never removed, so each distinct path stays loaded for the life of the process;
	 * all access goes through the lock on this map.
	 */
	private static final HashMap<String, Typeface> CACHE = new HashMap<String, Typeface>();

	public static Typeface get(AssetManager manager, String path) {
		synchronized (CACHE) {
			Typeface typeface = CACHE.get(path);
			if (typeface == null) {
				typeface = Typeface.createFromAsset(manager, path);
				CACHE.put(path, typeface);
			}
			return typeface;
		}
	}
}
