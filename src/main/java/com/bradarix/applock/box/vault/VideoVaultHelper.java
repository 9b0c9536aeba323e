/*
 * Moves videos into and out of the vault, or deletes them, after the user confirms in a dialog.
 * Each action shows a progress dialog that cannot be cancelled and does the file work on a new
 * background thread. Most actions then ask the media scanner to index the affected paths, and the
 * scan callback dismisses the dialog and sends a message to the caller's Handler. Batch actions
 * report with what 3, and most single-item paths report with what 4, some with the ThumbItem as
 * msg.obj. On API level 7 and below, a rescan of the whole external storage through
 * MediaScanReceiver replaces the per-path scan.
 */
package com.bradarix.applock.box.vault;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.OnScanCompletedListener;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import app.fileguard.Log;

import com.bradarix.applock.LockApplication;
import com.bradarix.applock.R;
import com.bradarix.applock.box.model.ThumbItem;
import com.bradarix.applock.receiver.MediaScanReceiver;
import com.bradarix.applock.util.LockHelper;
import com.bradarix.applock.util.SystemSettingsHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds no state: every method is static, and all state travels through the final parameters
 * captured by the dialog listeners and worker threads.
 */
public class VideoVaultHelper {

	// action: 1 = remove from vault, 2 = add to vault, 3 = delete
	public static void confirmSingleAction(final Context context,
		  final int action, final ThumbItem thumb, final Handler handler) {
		// Only the positive button runs the action. Cancel or dismissing the dialog does nothing,
		// and the chosen helper then shows its own progress dialog.
		OnClickListener listener = new OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					switch (action) {
					case 2:
						addVideo(context, thumb, handler);
						break;
					case 1:
						removeVideo(context, thumb, handler); 
						break;
					case 3:
						deleteVideo(context, thumb, handler);
						break;
					default:
						break;
					}
				}
			}
		};
		int messageResId = 0;
		int positiveResId = 0;
		switch (action) {
		case 2:
			messageResId = R.string.valut_add_video;
			positiveResId = R.string.valut_add;
			break;
		case 1:
			messageResId = R.string.valut_remove_video_text;
			positiveResId = R.string.valut_remove;
			break;
		case 3:
			messageResId = R.string.valut_delete;
			positiveResId = R.string.delete;
			break;
		default:
			// An unknown action returns here before any dialog appears, so this method never
			// reaches the listener's default branch.
			return;
		}
		
		// The title, the cancel label, and the action-specific message and positive label all come
		// from string resources, and confirmBatchAction uses the same pairs.
		LockHelper.showConfirmDialog(context, 
				R.string.tips_text, messageResId, positiveResId, R.string.cancle, listener);
	}
	
	/**
	 * Works like confirmSingleAction with the same action codes and dialog text, but acts on a
	 * list of file paths, and every resulting path reports back with what 3.
	 */
	public static void confirmBatchAction(final Context context, 
		final int action, final List<String> urls, final Handler handler) {
		OnClickListener listener = new OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					switch (action) {
					case 2:
						addVideos(context, urls, handler);
						break;
					case 1:
						removeVideos(context, urls, handler); 
						break;
					case 3:
						deleteVideos(context, urls, handler);
						break;
					default:
						break;
					}
				}
			}
		};
		int messageResId = 0;
		int positiveResId = 0;
		switch (action) {
		case 2:
			messageResId = R.string.valut_add_video;
			positiveResId = R.string.valut_add;
			break;
		case 1:
			messageResId = R.string.valut_remove_video_text;
			positiveResId = R.string.valut_remove;
			break;
		case 3:
			messageResId = R.string.valut_delete;
			positiveResId = R.string.delete;
			break;
		default:
			return;
		}
		
		LockHelper.showConfirmDialog(context, 
				R.string.tips_text, messageResId, positiveResId, R.string.cancle, listener);
	}
	
	// Triggers a rescan of the whole external storage by broadcasting a mount event
	private static void scanExternalStorage(final Context context, 
			final Dialog dialog, final Handler handler, final int what) {
		// The scanner start and finish broadcasts carry a file: URI as data, and an IntentFilter
		// without a data scheme does not match intents that have data, so the scheme must be
		// added.
		IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_STARTED);
		filter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		filter.addDataScheme("file");
		// The receiver is handed the dialog, handler and what value, because this method returns
		// without dismissing or notifying anything itself.
		BroadcastReceiver receiver = new MediaScanReceiver(dialog, handler, what);
		context.registerReceiver(receiver, filter);
		
		// The receiver is registered before the mount broadcast is sent, so the scanner-started
		// event it triggers cannot arrive unheard.
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_MEDIA_MOUNTED);
		intent.setData(Uri.parse("file://" + Environment.getExternalStorageDirectory().getAbsolutePath()));
		context.sendBroadcast(intent);
	}
	
	/**
	 * Used after a single add. Sends what with the ThumbItem as msg.obj, either at once on flagged
	 * devices or when the scan of the video's parent directory completes.
	 */
	private static void scanVideoThenNotify(final Context context,
			final ThumbItem item, final Dialog dialog, final Handler handler,
			final int what) {
		// On devices flagged by SystemSettingsHelper no scan is requested, and the dialog is
		// dismissed and the handler notified straight away.
		if (SystemSettingsHelper.isXiaomiDevice()) {
			// The context must be an Activity or the cast throws ClassCastException. The
			// isFinishing check avoids dismissing a dialog whose window is going away.
			Activity activity = (Activity) context;
			if (activity != null && !activity.isFinishing()) {
				dialog.dismiss();
			}
			Message msg = handler.obtainMessage();
			msg.what = what;
			msg.obj = item;
			handler.sendMessage(msg);
		} else {
			String path = item.getPath();
			// Scans the parent directory rather than the file, so /storage/emulated/0/Movies/a.mp4
			// becomes /storage/emulated/0/Movies. A path with no slash makes lastIndexOf return
			// -1, and substring then throws.
			path = path.substring(0, path.lastIndexOf("/"));
			// The application context ties the scanner connection to the process instead of the
			// activity.
			MediaScannerConnection.scanFile(LockApplication.appContext, 
					new String[] {path}, null, new OnScanCompletedListener() {
						
						@Override
						public void onScanCompleted(String path, Uri uri) {
							Activity activity = (Activity) context;
							if (activity != null && !activity.isFinishing()) {
								dialog.dismiss();
							}
							Message msg = handler.obtainMessage();
							msg.what = what;
							msg.obj = item;
							handler.sendMessage(msg);
						}
					});
		}
	}
	
	/**
	 * Restores one video out of the vault on a worker thread, scans the restored path, and reports
	 * with what 4 and no msg.obj.
	 */
	public static void removeVideo(final Context context, 
			final ThumbItem item, final Handler handler) {
		final Dialog dialog = LockHelper.showProgressDialog(context);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		// The progress dialog's layout must contain R.id.progress_text; otherwise findViewById
		// returns null and setText throws.
		TextView textView = (TextView) dialog.findViewById(R.id.progress_text);
		textView.setText(R.string.valut_removing_video);
		
		Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				// The returned path, not the vault path, is what gets scanned afterwards.
				String path = VaultMediaFiles.restoreVideo(item.getPath());
				// A failed restore leaves the video in the vault
				if (path == null) {
					dialog.dismiss();
					return;
				}
				// SDK_INT above ECLAIR_MR1 means API level 8 or later, which scans per file; older
				// releases fall back to a full storage rescan.
				if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ECLAIR_MR1) {
					scanVideosAndSend(context, new String[] {path}, 
							dialog, handler, 4);
				} else {
					scanExternalStorage(context, dialog, handler, 
							4);
				}
			}
		});
		thread.start();
	}
	
	// Notifies the handler once the last path has been scanned
	private static void scanPathsThenNotify(final Context context, 
		final String[] paths, final Dialog dialog, final Handler handler, final int what) {
		// On flagged devices the scan is skipped and the handler is notified at once.
		if (SystemSettingsHelper.isXiaomiDevice()) {
			Activity activity = (Activity) context;
			if (activity != null && !activity.isFinishing()) {
				dialog.dismiss();
			}
			handler.sendEmptyMessage(what);
		} else {
			// Completion is judged by the last path alone, and callbacks for earlier paths are
			// ignored. paths must hold at least one entry, since an empty array makes this index
			// -1.
			final String path = paths[paths.length - 1];
			MediaScannerConnection.scanFile(LockApplication.appContext, 
					paths, null, new OnScanCompletedListener() {
							@Override
							public void onScanCompleted(String scannedPath, Uri uri) {
								// The callback parameter is named scannedPath so that it does not
								// shadow the captured path it is compared with.
								if (path.equals(scannedPath)) {
									Activity activity = (Activity) context;
									if (activity != null && !activity.isFinishing()) {
										dialog.dismiss();
									}
									handler.sendEmptyMessage(what);
								}
							}
					});
		}
	}

	/**
	 * Deletes the file outright without restoring it and without a media scan. The result of
	 * delete is ignored, and the handler gets what 4 with the item as msg.obj even if no file
	 * existed.
	 */
	private static void deleteVideo(final Context context, 
			final ThumbItem item, final Handler handler) {
		final Dialog dialog = LockHelper.showProgressDialog(context);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		TextView textView = (TextView) dialog.findViewById(R.id.progress_text);
		textView.setText(R.string.valut_deleting_video);
		
		Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				File file = new File(item.getPath());
				if (file.exists()) {
					file.delete();
				}
				dialog.dismiss();
				Message msg = handler.obtainMessage();
				msg.what = 4;
				msg.obj = item;
				handler.sendMessage(msg);
			}
		});
		thread.start();
	}
	
	/**
	 * Restores each path in turn and keeps only those for which restoreVideo returned non-null.
	 */
	private static void removeVideos(final Context context, 
		final List<String> paths, final Handler handler) {
		final Dialog dialog = LockHelper.showProgressDialog(context);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		TextView textView = (TextView) dialog.findViewById(R.id.progress_text);
		textView.setText(R.string.valut_removing_video);
		
		Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				List<String> pathList = new ArrayList<String>();
				for (int i = 0; i < paths.size(); i++) {
					String path = VaultMediaFiles.restoreVideo(paths.get(i));
					if (path != null) {
						pathList.add(path);
					}
					try {
						// Pauses 50 ms between files, so a batch of 20 takes at least one second
						// beyond the restore work. An interrupt is printed and the loop carries
						// on.
						Thread.sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				
				// Copies the list into an array because both scan helpers take String[].
				String[] pathArray = new String[pathList.size()];
				for (int i = 0; i < pathList.size(); i++) {
					pathArray[i] = pathList.get(i);
				}
				// If nothing was restored, the dialog closes and the handler hears nothing. This
				// check also keeps scanVideosAndSend from indexing an empty array.
				if (pathArray.length == 0) {
					dialog.dismiss();
					return;
				}
				
				if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ECLAIR_MR1) {
					scanVideosAndSend(context, pathArray, 
							dialog, handler, 3);
				} else {
					scanExternalStorage(context, dialog, handler, 
							3);
				}
			}
		});
		thread.start();
	}

	/**
	 * Asks for each file to be scanned twice, once by a per-file scan broadcast and once through
	 * MediaScannerConnection. Unlike scanPathsThenNotify, it has no early exit for flagged
	 * devices.
	 */
	private static void scanVideosAndSend(final Context context, 
			String[] paths, final Dialog dialog, final Handler handler, final int what) {
        for (int i = 0; i < paths.length; i++) {
            String file = paths[i];
            Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            scanFileIntent.setData(Uri.fromFile(new File(file)));
            // Sent through the application context, so the broadcasts do not depend on the
            // activity still running.
            LockApplication.appContext.sendBroadcast(scanFileIntent);
        }
        
		// As in scanPathsThenNotify, only the callback for the last path dismisses the dialog and
		// sends the empty message.
		final String path = paths[paths.length - 1];
		MediaScannerConnection.scanFile(LockApplication.appContext, 
				paths, null, new OnScanCompletedListener() {
						@Override
						public void onScanCompleted(String scannedPath, Uri uri) {
							if (path.equals(scannedPath)) {
								Activity activity = (Activity) context;
								if (activity != null && !activity.isFinishing()) {
									dialog.dismiss();
								}
								handler.sendEmptyMessage(what);
							}
						}
				});
	}
	
	/**
	 * Encrypts one video into the vault and then scans its original directory.
	 */
	private static void addVideo(final Context context, 
			final ThumbItem item, final Handler handler) {
		final Dialog dialog = LockHelper.showProgressDialog(context);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		TextView textView = (TextView) dialog.findViewById(R.id.progress_text);
		textView.setText(R.string.valut_adding_video);
		
		Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				// The return value of encryptVideo is only logged under the usetime tag and does
				// not decide whether the scan and notification happen.
				Log.debug("usetime", "usetime = " + VaultMediaFiles.encryptVideo(item.getPath(), context));
				if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ECLAIR_MR1) {
					scanVideoThenNotify(context, item, dialog, handler, 
							4);
				} else {
					scanExternalStorage(context, dialog, handler, 
							3);
				}
			}
		});
		thread.start();
	}
	
	/**
	 * Deletes every listed path that exists, with no scan and no pause between files, then
	 * dismisses the dialog and sends what 3.
	 */
	private static void deleteVideos(final Context context, 
		final List<String> paths, final Handler handler) {
		final Dialog dialog = LockHelper.showProgressDialog(context);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		TextView textView = (TextView) dialog.findViewById(R.id.progress_text);
		textView.setText(R.string.valut_deleting_video);
		
		Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				for (int i = 0; i < paths.size(); i++) {
					File file = new File(paths.get(i));
					if (file.exists()) {
						file.delete();
					}
				}
				dialog.dismiss();
				handler.sendEmptyMessage(3);
			}
		});
		
		thread.start();
	}
	
	/**
	 * Encrypts each path, then scans each distinct parent directory once rather than every file.
	 */
	private static void addVideos(final Context context, 
			final List<String> paths, final Handler handler) {
		final Dialog dialog = LockHelper.showProgressDialog(context);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		TextView textView = (TextView) dialog.findViewById(R.id.progress_text);
		textView.setText(R.string.valut_adding_video);
		
		Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				List<String> dirs = new ArrayList<String>();
				for (int i = 0; i < paths.size(); i++) {
					VaultMediaFiles.encryptVideo(paths.get(i), context);
					String path = paths.get(i);
					// Videos sharing a folder collapse to one entry: /a/v/1.mp4 and /a/v/2.mp4
					// both give only /a/v.
					path = path.substring(0, path.lastIndexOf("/"));
					if (!dirs.contains(path)) {
						dirs.add(path);
					}
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				
				// dirsArray has at least one entry whenever paths is non-empty, which
				// scanPathsThenNotify needs because it reads the last element.
				String[] dirsArray = new String[dirs.size()];
				for (int i = 0; i < dirs.size(); i++) {
					dirsArray[i] = dirs.get(i);
				}
				
				if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ECLAIR_MR1) {
					scanPathsThenNotify(context, dirsArray, dialog, handler, 
							3);
				} else {
					scanExternalStorage(context, dialog, handler, 
							3);
				}
			}
		});
		thread.start();
	}
	
}
