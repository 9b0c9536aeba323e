/*
 * Public fields describing one image load: key, path, item, result bitmap, handler, request type,
 * and a BitmapCache callback or CacheLoader listener.
 */
package com.bradarix.applock.box.model;

import android.graphics.Bitmap;
import android.os.Handler;

import com.bradarix.applock.box.loader.BitmapCache;
import com.bradarix.applock.box.loader.CacheLoader;

public class LoadRequest {
	public String cacheKey;
	public BitmapCache.BitmapCallback callback;
	public CacheLoader.LoadCallback listener;
	public Bitmap bitmap;
	public Handler handler;
	public ImageItem item;
	public String path;
	public int requestType;
}
