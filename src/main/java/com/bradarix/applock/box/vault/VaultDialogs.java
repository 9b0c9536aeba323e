/*
 * Runs the vault's photo actions behind a confirmation dialog, for one item or a list of paths.
 * Action 1 restores photos out of the vault, 2 moves them in, and 3 deletes them. Each worker
 * shows a non-cancellable progress dialog and does its file work on a new thread. Add and restore
 * then ask the media scanner to refresh the affected paths, or broadcast a media-mounted intent on
 * API 7 and older. Finally the worker dismisses the dialog and sends a what code of 3 or 4 to the
 * caller's Handler. Scan callbacks cast the context to Activity, so it must be one.
 */
package com.bradarix.applock.box.vault;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import app.fileguard.Log;

import com.bradarix.applock.LockApplication;
import com.bradarix.applock.R;
import com.bradarix.applock.box.model.ImageItem;
import com.bradarix.applock.receiver.MediaScanReceiver;
import com.bradarix.applock.util.LockHelper;
import com.bradarix.applock.util.SystemSettingsHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VaultDialogs {
	/** confirm 单个操作确认对话框 */
	public static void confirmSingleAction(final Context context, final int action, final ImageItem item,
			final Handler handler) {
		// Acts only on the positive button. The same action code that picked the dialog text picks
		// the worker.
		OnClickListener listenerConfirm = new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == dialog.BUTTON_POSITIVE) {
					switch (action) {
					case 2:
						addSinglePhoto(context, item, handler);
						break;
					case 3:
						deleteSinglePhoto(context, item, handler);
						break;
					case 1:
						removeSinglePhoto(context, item, handler);
						break;
					default:
						break;
					}
				}
			}
		};
		int titleId = R.string.tips_text;
		int messageId = 0;
		int pButtonTextId = 0;
		int nButtonTextId = R.string.cancle;
		// Codes outside 1 to 3 return here, so no dialog is shown and the listener is never used.
		switch (action) {
		case 2:
			messageId = R.string.valut_add_photo;
			pButtonTextId = R.string.valut_add;
			break;
		case 1:
			messageId = R.string.valut_photo_remove_text;
			pButtonTextId = R.string.valut_remove;
			break;
		case 3:
			messageId = R.string.valut_delete;
			pButtonTextId = R.string.delete;
			break;
		default:
			return;
		}
		LockHelper.showConfirmDialog(context, titleId, messageId, pButtonTextId, nButtonTextId, listenerConfirm);
	}

	/** confirm 批量选择确认对话框 */
	public static void confirmBatchAction(final Context context, final int action, final List<String> selectedList,
			final Handler handler) {

		// Uses the same code mapping as confirmSingleAction, applied to the list of selected
		// paths.
		OnClickListener listenerConfirm = new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == dialog.BUTTON_POSITIVE) {// 点击确认按钮
					switch (action) {
					case 2:
						addPhotosBatch(context, selectedList, handler);
						break;
					case 3:
						deletePhotosBatch(context, selectedList, handler);
						break;
					case 1:
						removePhotosBatch(context, selectedList, handler);
						break;
					default:
						break;
					}
				}

			}
		};
		int titleId = R.string.tips_text;
		int messageId = 0;
		int pButtonTextId = 0;
		int nButtonTextId = R.string.cancle;
		switch (action) {
		case 2:
			messageId = R.string.valut_add_photo;
			pButtonTextId = R.string.valut_add;
			break;
		case 1:
			messageId = R.string.valut_photo_remove_text;
			pButtonTextId = R.string.valut_remove;
			break;
		case 3:
			messageId = R.string.valut_delete;
			pButtonTextId = R.string.delete;
			break;
		default:
			return;
		}

		LockHelper.showConfirmDialog(context, titleId, messageId, pButtonTextId, nButtonTextId, listenerConfirm);
	}

	/**
	 * Used on API 7 and older. It hands the dialog, Handler and what code to a MediaScanReceiver
	 * that listens for scanner start and finish on file URIs. It then broadcasts
	 * ACTION_MEDIA_MOUNTED for the external storage root. The receiver is registered before the
	 * broadcast so that the scan's start events can reach it.
	 */
	private static void broadcastMediaMounted(Context context, Dialog progressDialog, Handler handler, final int messageWhat){
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_STARTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		intentFilter.addDataScheme("file");
		MediaScanReceiver mediaScanReceiver = new MediaScanReceiver(progressDialog, handler, messageWhat);

		context.registerReceiver(mediaScanReceiver, intentFilter);
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_MEDIA_MOUNTED);
		intent.setData(
				Uri.parse("file://" + Environment.getExternalStorageDirectory().getAbsolutePath()));

		context.sendBroadcast(intent);
	}
	/** 发送媒体库更新的通知 */
	private static void scanFileThenNotify(final Context context, final ImageItem item,
			final Dialog progressDialog, final Handler handler, final int messageWhat) {
		// 通知图片库更新
		if(SystemSettingsHelper.isXiaomiDevice()){
			// When the SystemSettingsHelper device check is true, no scan is run: the dialog
			// closes and the Handler gets messageWhat with the item at once.
			Activity activity = (Activity) context;
			if(activity != null && !activity.isFinishing()){
				progressDialog.dismiss();
				}
			Message message = handler.obtainMessage();
			message.what = messageWhat;
			message.obj = item;
			handler.sendMessage(message);
		}else{
			// The folder is scanned, not the file: "/sdcard/DCIM/a.jpg" gives "/sdcard/DCIM". The
			// path must contain a slash, or substring(0, -1) throws.
			String scanPath = item.getPath().substring(0, item.getPath().lastIndexOf("/"));
			MediaScannerConnection.scanFile(LockApplication.appContext, new String[] { scanPath },
					null, new MediaScannerConnection.OnScanCompletedListener() {
						@Override
						public void onScanCompleted(String path, Uri uri) {
							// Runs on the scanner's callback. The dialog is dismissed only while
							// the Activity is still alive, but the message is sent either way.
							Activity activity = (Activity) context;
							if(activity != null && !activity.isFinishing()){
								progressDialog.dismiss();
								}
							Message message = handler.obtainMessage();
							message.what = messageWhat;
							message.obj = item;
							handler.sendMessage(message);
						}
					});
		}
	}
	
	/**
	 * Restores one photo in the background, then rescans the restored path through
	 * scanFilesThenNotify. That helper sends what=4 as an empty message, without the item.
	 */
	public static void removeSinglePhoto(final Context context, final ImageItem item, final Handler handler) {
		final Dialog progressDialog = LockHelper.showProgressDialog(context);
		// Blocking cancel keeps the dialog up until the worker or a scan callback dismisses it.
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		// The progress dialog must contain R.id.progress_text, otherwise findViewById returns null
		// and setText throws.
		TextView tvLoadMessage = (TextView) progressDialog.findViewById(R.id.progress_text);
		tvLoadMessage.setText(R.string.valut_removing_photo);
		new Thread(new Runnable() {

			@Override
			public void run() {
				String removedPicPath = VaultMediaFiles.restorePic(item.getPath());
				// A failed restore leaves the photo in the vault
				if (removedPicPath == null) {
					// On failure the dialog closes and no message is sent, so the Handler never
					// hears about this attempt.
					progressDialog.dismiss();
					return;
				}

				// 通知相册更新

				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1)
					scanFilesThenNotify(context, new String[] { removedPicPath }, progressDialog, handler, 4);
				else {
					broadcastMediaMounted(context, progressDialog, handler, 4);
				}
			}
		}).start();
	}
	
	/** 发送媒体库更新的通知 */
	private static void scanThenNotify(final Context context, final String[] filePath, 
			final Dialog progressDialog, final Handler handler, final int messageWhat) {

		// 通知图片库更新
		if(SystemSettingsHelper.isXiaomiDevice()){
			// Same device-check shortcut as scanFileThenNotify, but only an empty message is sent.
			Activity activity = (Activity) context;
			if(activity != null && !activity.isFinishing()){
				progressDialog.dismiss();
				}
			handler.sendEmptyMessage(messageWhat);
		}else{
			// filePath must not be empty. Only the callback whose path equals the last entry
			// closes the dialog and notifies; for ["/s/DCIM", "/s/Pics"], only "/s/Pics" does.
			final String lastPath = filePath[filePath.length - 1];
			MediaScannerConnection.scanFile(LockApplication.appContext, filePath, null,
					new MediaScannerConnection.OnScanCompletedListener() {
						@Override
						public void onScanCompleted(String path, Uri uri) {
							if (lastPath.equals(path)) {
								Activity activity = (Activity) context;
								if(activity != null && !activity.isFinishing()){
								progressDialog.dismiss();
								}
								handler.sendEmptyMessage(messageWhat);
							}
						}
					});
		}
	}

	/**
	 * Restores each selected vault file, keeps the paths that came back, and rescans them with
	 * what=3.
	 */
	private static void removePhotosBatch(final Context context, final List<String> selectedList,
			final Handler handler) {

		final Dialog progressDialog = LockHelper.showProgressDialog(context);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		TextView tvLoadMessage = (TextView) progressDialog.findViewById(R.id.progress_text);
		tvLoadMessage.setText(R.string.valut_removing_photo);
		new Thread(new Runnable() {

			@Override
			public void run() {

				List<String> removedList = new ArrayList<String>();
				for (int i = 0; i < selectedList.size(); i++) {
					// 恢复照片; a failed restore leaves the photo in the vault
					String removedPicPath = VaultMediaFiles.restorePic(selectedList.get(i));
					if (removedPicPath != null) {
						removedList.add(removedPicPath);
					}

					try {
						// Pauses 50 ms between files. An interrupt is printed and the loop carries
						// on.
						Thread.sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				String[] filePath = new String[removedList.size()];
				for (int i = 0; i < removedList.size(); i++) {
					filePath[i] = removedList.get(i);
				}
				// If no restore produced a path, the dialog closes with no message. This also
				// keeps scanFilesThenNotify from reading the last element of an empty array.
				if (filePath.length == 0) {
					progressDialog.dismiss();
					return;
				}

				// 通知相册更新
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1)
					scanFilesThenNotify(context, filePath, progressDialog, handler, 3);
				else
					broadcastMediaMounted(context, progressDialog, handler, 3);
			}
		}).start();
	}
	
	/** 发送媒体库更新的通知 */
	private static void scanFilesThenNotify(final Context context, final String[] filePath, final Dialog progressDialog,
			final Handler handler, final int messageWhat) {

		// Each file is announced twice. First an ACTION_MEDIA_SCANNER_SCAN_FILE broadcast goes out
		// per path, then one MediaScannerConnection scan covers them all.
		for (int i = 0; i < filePath.length; i++) {
			String path = filePath[i];
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			intent.setData(Uri.fromFile(new File(path)));
			LockApplication.appContext.sendBroadcast(intent);
		}

		// 通知图片库更新
		final String lastPath = filePath[filePath.length - 1];
		MediaScannerConnection.scanFile(LockApplication.appContext, filePath, null,
				new MediaScannerConnection.OnScanCompletedListener() {
					@Override
					public void onScanCompleted(String path, Uri uri) {
						// Completion is tied to the last path only; callbacks for earlier paths
						// are ignored.
						if (lastPath.equals(path)) {
							Activity activity = (Activity) context;
							if(activity != null && !activity.isFinishing()){
							progressDialog.dismiss();
							}
							handler.sendEmptyMessage(messageWhat);
						}
					}
				});
	}

	/**
	 * Moves one photo into the vault and rescans the folder it left, sending what=4 with the item.
	 */
	private static void addSinglePhoto(final Context context, final ImageItem item, final Handler handler) {

		final Dialog progressDialog = LockHelper.showProgressDialog(context);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		TextView tvLoadMessage = (TextView) progressDialog.findViewById(R.id.progress_text);
		tvLoadMessage.setText(R.string.valut_adding_photo);
		new Thread(new Runnable() {

			@Override
			public void run() {
				// encryptPic returns only the elapsed milliseconds, so the notify step below runs
				// whether or not the move worked.
				long usetime = VaultMediaFiles.encryptPic(item.getPath(), context);

				Log.d("usetime", "usetime = "+ usetime);
				// 通知相册更新
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1)
					scanFileThenNotify(context, item, progressDialog, handler, 4);
				else
					broadcastMediaMounted(context, progressDialog, handler, 3);
			}
		}).start();
	}
	
	/**
	 * Deletes one file outright, with no vault step and no media scan.
	 */
	private static void deleteSinglePhoto(final Context context, final ImageItem item, final Handler handler) {
		final Dialog progressDialog = LockHelper.showProgressDialog(context);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		TextView tvLoadMessage = (TextView) progressDialog.findViewById(R.id.progress_text);
		tvLoadMessage.setText(R.string.valut_deleting_photo);
		new Thread(new Runnable() {

			@Override
			public void run() {
				File file = new File(item.getPath());
				if (file.exists()) {
					// The result of delete is ignored. The dialog closes and what=4 with the item
					// is sent even if the file was missing.
					file.delete();
				}
				progressDialog.dismiss();
				Message message = handler.obtainMessage();
				message.what = 4;
				message.obj = item;
				handler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * Deletes each selected path the same way and sends what=3 once at the end, without a scan.
	 */
	private static void deletePhotosBatch(final Context context, final List<String> selectedList,
			final Handler handler) {
		final Dialog progressDialog = LockHelper.showProgressDialog(context);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		TextView tvLoadMessage = (TextView) progressDialog.findViewById(R.id.progress_text);
		tvLoadMessage.setText(R.string.valut_deleting_photo);
		new Thread(new Runnable() {

			@Override
			public void run() {
				for (int i = 0; i < selectedList.size(); i++) {
					File file = new File(selectedList.get(i));
					if (file.exists()) {
						file.delete();
					}
				}
				progressDialog.dismiss();
				handler.sendEmptyMessage(3);
			}
		}).start();

	}

	/**
	 * Moves each selected photo into the vault, then rescans each distinct parent folder once.
	 */
	private static void addPhotosBatch(final Context context, final List<String> selectedList, final Handler handler) {

		final Dialog progressDialog = LockHelper.showProgressDialog(context);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		TextView tvLoadMessage = (TextView) progressDialog.findViewById(R.id.progress_text);
		tvLoadMessage.setText(R.string.valut_adding_photo);
		new Thread(new Runnable() {

			@Override
			public void run() {
				List<String> addedList = new ArrayList<String>();

				for (int i = 0; i < selectedList.size(); i++) {
					// 加密照片
					VaultMediaFiles.encryptPic(selectedList.get(i), context);

					// Folders are kept once each, in first-seen order: "/s/DCIM/a.jpg",
					// "/s/DCIM/b.jpg" and "/s/Pics/c.jpg" give ["/s/DCIM", "/s/Pics"].
					String addFolderPath = selectedList.get(i);
					addFolderPath = addFolderPath.substring(0, addFolderPath.lastIndexOf("/"));
					if (!addedList.contains(addFolderPath)) {
						addedList.add(addFolderPath);
					}
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				

				// These folder paths, not the photo paths, are what scanThenNotify scans and
				// matches against its last entry.
				String[] filePath = new String[addedList.size()];
				for(int i = 0 ; i < addedList.size() ; i++){
					filePath[i] = addedList.get(i);
				}
				
				// 通知相册更新
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1)
					scanThenNotify(context, filePath, progressDialog, handler, 3);
				else
					broadcastMediaMounted(context, progressDialog, handler, 3);
			}
		}).start();

	}

}
