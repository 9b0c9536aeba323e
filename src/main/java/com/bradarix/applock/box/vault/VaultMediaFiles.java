/*
 * Moves photos and videos into and out of hidden vault folders under FileManager's base directory.
 * Encrypting embeds a marker with WatermarkWriter and copies the file into the vault under a
 * millisecond name ending in ".dat". It then deletes the original and its MediaStore row.
 * Restoring gets a target path by extracting the marker from the vault file, copies the file back
 * there, and deletes the vault copy. Videos also get a thumbnail saved next to them with a
 * ".dat.idat" suffix, which restoreVideo removes.
 */
package com.bradarix.applock.box.vault;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import app.fileguard.FileManager;
import app.fileguard.ImageSaver;
import app.fileguard.Log;
import app.fileguard.WatermarkReader;
import app.fileguard.WatermarkWriter;

import com.bradarix.applock.box.loader.BitmapCache;

import java.io.File;

public class VaultMediaFiles {
	/** 照片加密处理 */
	public static final String picDir= FileManager.getInstance()
			.getBaseDir() + "/.bradarix/applock/EntryptPic/";
	public static String videoDir = FileManager.getInstance()
			.getBaseDir() + "/.bradarix/applock/EntryptVideo/";
	public static String videoMarker = "com.bradarix.video";
	public static String videoMarkerNew = "com.bradarix.video.new";
	
    /**
     * Returns only the elapsed time in milliseconds, not whether the file moved. If embedding
     * fails nothing changes; if the copy fails, the marker is extracted again to undo the embed.
     */
    public static long encryptPic(String filePath,Context mContext){
    	long tStart = System.currentTimeMillis();
    	String picMarker = "com.bradarix.pic.new";
    	if(WatermarkWriter.embed(filePath, picMarker)){	
			String picName = String.valueOf(System.currentTimeMillis());
			if(FileManager.getInstance().copy(filePath, picDir, picName+".dat")){
				new File(filePath).delete();
				deleteImageFromMediaStore(mContext, filePath);
			}else {
				WatermarkWriter.extract(filePath, picMarker);
			}
		}
    	long use = System.currentTimeMillis()-tStart;
    	return use;
    }
    
    /**
	 * 照片恢复
	 * 
	 */
	public static String restorePic(String filePath) {
		// Files with the older marker go through WatermarkReader, all others through
		// WatermarkWriter with the new marker. Either way, a non-null result is used as the path
		// to restore to.
		String restorePicResult = null;
		int way = 0;
		if (WatermarkReader.hasMark(filePath, "com.bradarix.pic")) {
			way = 0;
			restorePicResult = WatermarkReader.extract(filePath, "com.bradarix.pic");
		} else {
			way = 1;
			restorePicResult = WatermarkWriter.extract(filePath, "com.bradarix.pic.new");
		}

		if (restorePicResult != null) {
			File file = new File(restorePicResult);
			// The vault file is copied to the target's own folder and name. If that fails, only
			// the new-marker path re-embeds via embedBoth, and the vault file is kept in both
			// cases.
			if (!FileManager.getInstance().copy(filePath, file.getParent(), file.getName())) {
				if (way == 0) {
				} else {
					WatermarkWriter.embedBoth(filePath, restorePicResult, "com.bradarix.pic.new");
				}
			} else {
				File saveFile = new File(filePath);

				saveFile.delete();
			}
		}
		// The extracted path is returned whether or not the copy worked; the result is null only
		// when extraction gave null.
		return restorePicResult;
	}
	
	public static void deleteImageFromMediaStore(Context mContext,String filePath){
		Uri uri=MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	    // Removes the MediaStore image rows whose DATA column equals the exact path; the logged
	    // count is 0 when none matched.
	    int deletedno=mContext.getContentResolver().delete(uri,MediaStore.Images.Media.DATA+"=?",new String[]{filePath});
	    Log.d("mContentResolver.delete","受影响的行数："+deletedno);
	}
	
	/**
	 * The thumbnail comes from BitmapCache under the same file-name key, or a full-screen one is
	 * built. It is saved as "<ms>.dat.idat" before embedding, so it is written even if the move
	 * then fails.
	 */
	public static long encryptVideo(String filePath, Context mContext){
		long tStart = System.currentTimeMillis();
		String catchFilePath = videoDir;
		String catchFileName = String.valueOf(System.currentTimeMillis());
		BitmapCache cache = BitmapCache.getInstance();
		String cacheKey = cache.keyFromPath(filePath);
		Bitmap bm = cache.getBitmap(cacheKey);
		if(bm == null){
			bm = cache.getVideoThumbnail(filePath);
		}
		ImageSaver.save(bm, catchFileName + ".dat.idat", catchFilePath);
		if(WatermarkWriter.embed(filePath, videoMarkerNew)){	
			if(FileManager.getInstance().copy(filePath, catchFilePath, catchFileName+".dat")){
				new File(filePath).delete();
				deleteVideoFromMediaStore(mContext, filePath);
			}else {
				WatermarkWriter.extract(filePath, videoMarkerNew);
			}
		}
		long use = System.currentTimeMillis()-tStart;
		return use;
	}
	
	/**
	 * 视频恢复
	 * 
	 */
	public static String restoreVideo(String filePath) {
		String restorePicResult = null;
		int way = 0;
		if (WatermarkReader.hasMark(filePath, videoMarker)) {
			way = 0;
			restorePicResult = WatermarkReader.extract(filePath, videoMarker);
		} else {
			way = 1;
			restorePicResult = WatermarkWriter.extract(filePath, videoMarkerNew);
		}
		if (restorePicResult != null) {
			File file = new File(restorePicResult);
			if (!FileManager.getInstance().copy(filePath, file.getParent(), file.getName())) {
				if (way == 0) {

				} else {
					WatermarkWriter.embedBoth(filePath, restorePicResult, videoMarkerNew);
				}
			} else {
				File saveFile = new File(filePath);
				// Deletes the thumbnail saved by encryptVideo: vault file "12345.dat" has the
				// thumbnail "12345.dat.idat".
				String catchPath = saveFile.getPath()+".idat";
				File catchFile = new File(catchPath);

				if(catchFile.exists()){
						catchFile.delete();
					}

				saveFile.delete();
			}
		}
		return restorePicResult;
	}
	
	public static void deleteVideoFromMediaStore(Context mContext,String filePath){
		Uri uri= MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
	      // Same exact-path match as deleteImageFromMediaStore, against the video table.
	      int deletedno=mContext.getContentResolver().delete(uri,MediaStore.Video.Media.DATA+"=?",new String[]{filePath});
	      Log.d("mContentResolver.delete","受影响的行数："+deletedno);
	}
	
	
}
