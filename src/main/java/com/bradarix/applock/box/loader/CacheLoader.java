/*
 * Makes a readable working copy of a vault image on a three-thread pool and reports it back on the
 * caller's thread. loadImage wraps the item, listener and a new Handler in a LoadRequest and
 * queues a FileLoadTask. For type 1 requests, the task calls getCachedPath, sets the result on the
 * item and posts the request so that onImageLoaded runs through the Handler.
 */
package com.bradarix.applock.box.loader;

import android.os.Handler;
import android.os.Message;

import app.fileguard.FileManager;
import app.fileguard.WatermarkReader;

import com.bradarix.applock.box.model.ImageItem;
import com.bradarix.applock.box.model.LoadRequest;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CacheLoader{
	private static CacheLoader instance = new CacheLoader();
	private ExecutorService executor;
	private CacheLoader() {
		// THREAD_COUNT is a compile-time constant, so declaring it further down does not leave it
		// at zero when the eager instance is built.
		executor = Executors.newFixedThreadPool(THREAD_COUNT);
	}
	public static CacheLoader getInstance() {
		return instance;
	}
	
	/**
	 * The class-level lock makes all callers take turns. An existing ".cache" file is returned as
	 * is. Otherwise the source is copied and extracted with the old marker if it has one, or else
	 * with the new one. Null comes back only when the copy fails.
	 */
	public static synchronized String getCachedPath(String path){
		String cachePath = path + ".cache";
		if(new File(cachePath).exists())
			return cachePath;
		if(FileManager.getInstance().copy(path, cachePath)){
			if(!WatermarkReader.hasMark(cachePath, "com.bradarix.pic"))
				WatermarkReader.extract(cachePath, "com.bradarix.pic.new");
			else
				WatermarkReader.extract(cachePath, "com.bradarix.pic");
			return cachePath;
		}else {
			return null;
		}
	}

    
    /**
     * The Handler binds to the calling thread's Looper. A requestType other than 1 does no work
     * and never triggers the listener.
     */
    public void loadImage(ImageItem imageItem,LoadCallback listener, int type) {
    	
    	Handler handler = new Handler() {
			public void handleMessage(Message message) {
				super.handleMessage(message);
				LoadRequest request = (LoadRequest) message.obj;
				request.listener.onImageLoaded(request.item);
			}
		};
		
    	LoadRequest request = new LoadRequest();
    	request.item = imageItem;
		request.path = imageItem.getPath();
		request.listener = listener;
		request.handler = handler;
		request.requestType = type;

		FileLoadTask loadTask = new FileLoadTask(request);
		executor.execute(loadTask);
	}
    
    
    /** 控制线程 */
	private static final int THREAD_COUNT = 3;
    
    public interface LoadCallback {
        void onImageLoaded(ImageItem item);
    }
    
    public class FileLoadTask implements Runnable {
		private LoadRequest request;
		
		public FileLoadTask(LoadRequest request) {
			this.request = request;
		}

		@Override
		public void run() {
			String imagePath = request.path;
			Handler handler = request.handler;
			if(request.requestType == 1){
				// path is null when the copy fails, and the listener still runs with that null set
				// on the item.
				String path = getCachedPath(imagePath);
				this.request.item.setFilePath(path);
				Message message = handler.obtainMessage();
				message.obj = request;
				handler.sendMessage(message);
			}
		}
	}

}
