/*
 * Keeps video thumbnails in one process-wide in-memory LRU cache and fills it on demand from a
 * pool of three worker threads. loadBitmap derives a cache key from the file name and returns a
 * cached bitmap at once. On a miss it queues a BitmapLoadTask, which builds a full-screen
 * thumbnail, posts it back through a Handler to the caller's BitmapCallback, and then stores it.
 * The cache is a static field set by the private constructor, so it exists only after getInstance
 * has run once.
 */
package com.bradarix.applock.box.loader;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.util.LruCache;

import app.fileguard.Log;

import com.bradarix.applock.box.model.LoadRequest;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapCache {

    private static BitmapCache instance;
    public static LruCache<String, Bitmap> memoryCache;
    /** 控制线程 */
	private static final int THREAD_COUNT = 3;
	private ExecutorService executor;
	
    private BitmapCache() {
        // Both the cache limit and sizeOf are in kilobytes. A 256 MB heap is 262144 KB, so the
        // cache holds up to 65536 KB of bitmaps.
        final int maxMemory = (int)(Runtime.getRuntime().maxMemory() / 1024);
        final int cacheSize = maxMemory / 4;
        memoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected  int sizeOf(String key, Bitmap bitmap) {
            	// Example: a 1920x1080 ARGB_8888 bitmap has 7680 row bytes, and 7680 * 1080 / 1024
            	// = 8100 KB counted against the limit.
            	return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
            }
        };
        
        executor = Executors.newFixedThreadPool(THREAD_COUNT);
    }

    public static BitmapCache getInstance() {
        if (instance == null) {
            instance = new BitmapCache();
        }
        return instance;
    }

    public Bitmap getBitmap(String key) {
        return memoryCache.get(key);
    }
    
    public Bitmap createVideoThumbnail(final String filePath, final int kind){
    	return ThumbnailUtils.createVideoThumbnail(filePath, kind);
    }
    
    /**
     * Returns the cached bitmap, or null after queueing a background load; the callback fires only
     * on that miss path. The Handler takes the calling thread's Looper, so this must run on a
     * thread that has one, such as the UI thread.
     */
    public Bitmap loadBitmap(String imgPath, final BitmapCallback listener, final int type) {
		final String cacheKey = keyFromPath(imgPath);
		Log.d("key", cacheKey);
		
		Bitmap bitmap = getBitmap(cacheKey);

		Handler handler = new Handler() {
			public void handleMessage(Message message) {
				super.handleMessage(message);
				LoadRequest request = (LoadRequest) message.obj;
				request.callback.onBitmapLoaded(request.bitmap, request.path);
			}
		};
		
    	LoadRequest request = new LoadRequest();
    	request.cacheKey = cacheKey;
    	request.path = imgPath;
		request.callback = listener;
		request.handler = handler;

		if(bitmap == null){
			BitmapLoadTask loadTask = new BitmapLoadTask(request);
			executor.execute(loadTask);
		}
		return bitmap;
	}
    
    public class BitmapLoadTask implements Runnable {
		private LoadRequest request;
		
		public BitmapLoadTask(LoadRequest request) {
			this.request = request;
		}

		@Override
		public void run() {
			String cacheKey = this.request.cacheKey;
			String imgPath = this.request.path;
			Handler handler = this.request.handler;
			Bitmap bitmap = getVideoThumbnail(imgPath);

			this.request.bitmap = bitmap;
			// The message is sent before the bitmap is cached and is sent even when the thumbnail
			// is null, so the callback must accept a null bitmap.
			Message message = handler.obtainMessage();
			message.obj = request;
			handler.sendMessage(message);
			if(bitmap != null)
				putBitmap(cacheKey, bitmap);
		}
	}

    public void putBitmap(String key, Bitmap bitmap) {
        // The first bitmap stored under a key stays; later puts for that key are ignored, as are
        // null bitmaps.
        if (getBitmap(key) == null && bitmap != null) {
            memoryCache.put(key, bitmap);
        }
    }

	public String keyFromPath(final String path) {
		String key = path;
		// Example: "/sdcard/DCIM/clip.mp4" gives "clip". If the last dot is not after the name's
		// first char, as in "/a.b/c" or "/dir/.x", the whole path stays the key.
		if(key.contains("/") && key.contains(".")){
			int start = key.lastIndexOf("/") + 1;
			int end = key.lastIndexOf(".");
			if(start < key.length() && start < end)
				key = key.substring(start, end);
		}
		return key;
	}
	
    public Bitmap getVideoThumbnail(final String filePath) { return createVideoThumbnail(filePath, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND); }

	/** 监听器接口 */
    public interface BitmapCallback {
        void onBitmapLoaded(Bitmap bitmap, String path);
    }
}
