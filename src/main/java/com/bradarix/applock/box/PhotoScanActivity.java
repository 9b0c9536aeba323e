/*
 * Scans the device's external image store, groups every existing image by the name of the folder
 * that holds it, and passes the resulting folder summaries to the inherited handler. onCreate
 * configures the shared scan screen through setup with type 1. refresh and onResume both
 * start loadPhotoFolders with request code 2 and then send message 4. The worker thread fills the
 * inherited folderContents map and turns it into PhotoFolder entries in buildItemList. The options
 * menu hands the selected paths to a batch confirmation dialog with action code 2.
 */
package com.bradarix.applock.box;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.bradarix.applock.R;
import com.bradarix.applock.box.model.ImageItem;
import com.bradarix.applock.box.model.PhotoFolder;
import com.bradarix.applock.box.vault.VaultDialogs;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 *
 * 类介绍：本类用于处理手机内图片扫描
 *
 */
public class PhotoScanActivity extends BaseScanActivity implements View.OnClickListener {

    /**
     * 初始化相关事件
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //初始化页面属性
        setupScreen();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // returnedFromFolder is a flag shared with the base class. Clearing it right after the
        // rescan starts means a later resume rescans only if the flag is set again. The scan is
        // asynchronous, so message 4 is queued before the folder list arrives.
        if(returnedFromFolder){
            loadPhotoFolders(2);
            returnedFromFolder = false;
            handler.sendEmptyMessage(4);
        }
    }

    /**
     * 按钮的点击监听
     */
    @Override
    public void onClick(View view) {
    }

    /**
     * 初始化页面属性
     */
    private void setupScreen()
    {
        // Type 1 marks this as the image variant of the shared scan screen; VideoScanActivity
        // passes 2 to the same setup.
        super.setup(1, R.string.photo);
    }

    /**
     * 初始化控件和属性
     */
    @Override
    public void refresh(){
        // Request code 2 makes the worker post message 2 with the folder list. Message 4 is sent
        // at once, so the handler sees it before the scan result.
        loadPhotoFolders(2);
        handler.sendEmptyMessage(4);
        exitEditMode();
    }

    @Override
    public void loadPhotoFolders(final int what){
        // If external storage is not mounted, no query runs and no dialog is shown; the screen is
        // only marked not selectable.
        if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            Toast.makeText(PhotoScanActivity.this, "暂无外部存储", Toast.LENGTH_SHORT).show();
            selectable = false;
        }else{
            if(context != null){
                // Showing a dialog on an activity that is already finishing would attach a window
                // to a screen that is going away, so the scan is skipped in that case.
                if(!((Activity) context).isFinishing()){
                    // The dialog is kept in the inherited loadingDialog field; nothing in this
                    // method dismisses it.
                    loadingDialog = ProgressDialog.show(context, null, "正在加载...");
                    // The media query and the per-file existence checks run off the main thread.
                    // Results return only through handler messages.
                    new Thread(new Runnable() {
                        public void run() {
                            Cursor cursor = null;
                            try {
                                Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                                ContentResolver mContentResolver = context.getContentResolver();
                                // There is no selection and no sort order, so rows arrive in the
                                // provider's default order. Only DATA and _ID are read below.
                                cursor = mContentResolver.query(mImageUri,new String[] {
                                                MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID,
                                                MediaStore.Images.Media.TITLE, MediaStore.Images.Media.DISPLAY_NAME},
                                        null, null, null);
                                // The map is cleared on every load, so a rescan replaces the
                                // earlier grouping instead of appending duplicates to it.
                                folderContents.clear();
                                while (cursor != null && cursor.moveToNext()) {
                                    //获取图片的路径
                                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                                    // The row's _ID text is stored as the item's description.
                                    String description = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                                    // Media rows can name files that no longer exist; these are
                                    // skipped, so every stored path existed at scan time.
                                    if(new File(path).exists()){
                                        // The key is only the parent directory's name, not its
                                        // full path. For example, /sdcard/DCIM/Camera/a.jpg and
                                        // /sdcard/Other/Camera/b.jpg both land under "Camera".
                                        String parentName = new File(path).getParentFile().getName();
                                        // The first image of a folder creates its list and later
                                        // ones are appended, so each list keeps cursor order and
                                        // is never empty.
                                        if (! folderContents.containsKey(parentName)) {
                                            List<Object> list = new ArrayList<>();

                                            //图片
                                            ImageItem imageItem = new ImageItem();
                                            imageItem.setPath(path);
                                            imageItem.setSelected(false);
                                            imageItem.setDescription(description);
                                            list.add(imageItem);
                                            folderContents.put(parentName, list);
                                        }else{
                                            //图片
                                            ImageItem imageItem = new ImageItem();
                                            imageItem.setPath(path);
                                            imageItem.setSelected(false);
                                            imageItem.setDescription(description);
                                            folderContents.get(parentName).add(imageItem);
                                        }
                                    }
                                }
                                // After a failure the catch below closes it.
                                if(cursor != null){
                                    cursor.close();
                                }
                                // This is null when no existing image was found, and then msg.obj
                                // below carries null.
                                List<PhotoFolder> folders = buildItemList(folderContents);
                                Message msg = null;
                                // Request code 2 posts message 2 and code 3 posts message 5. Any
                                // other code builds the list but sends nothing.
                                switch (what) {
                                    case 2:
                                        msg = handler.obtainMessage();
                                        msg.what = 2;
                                        msg.obj = folders;
                                        handler.sendMessage(msg);
                                        break;
                                    case 3:
                                        msg = handler.obtainMessage();
                                        msg.what = 5;
                                        msg.obj = folders;
                                        handler.sendMessage(msg);
                                        break;
                                    default:
                                        break;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                if(cursor != null){
                                    cursor.close();
                                }
                                // A failed scan still answers, with no folders, so the dialog closes.
                                if(what == 2 || what == 3){
                                    handler.sendEmptyMessage(what == 2 ? 2 : 5);
                                }
                            }
                        }
                    }).start();
                }
            }
        }
    }

    /**
     * 构建LIST
     */
    private List<PhotoFolder> buildItemList(HashMap<String, List<Object>> imageFoldersContent) {
        List<PhotoFolder> itemList;
        // An empty map yields null rather than an empty list, so callers receive null when there
        // are no images.
        if (imageFoldersContent.size() == 0) {
            return null;
        } else {
            itemList = new ArrayList<PhotoFolder>();
            // HashMap iteration order is unspecified, so the order of folders in the list can
            // differ between scans.
            Iterator<Map.Entry<String, List<Object>>> iterator = imageFoldersContent.entrySet().iterator();
            while (iterator.hasNext()) {
                PhotoFolder item = new PhotoFolder();
                Map.Entry<String, List<Object>> entry = iterator.next();
                String folderName = entry.getKey();
                List<Object> list = entry.getValue();
                // get(0) is safe because a list is only created together with its first item; that
                // first path becomes the folder's first path.
                String path = ((ImageItem)list.get(0)).getPath();
                List<String> paths = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    ImageItem imageItem = (ImageItem)list.get(i);
                    paths.add(imageItem.getPath());
                }
                item.setFolderName(folderName);
                item.setCount(list.size());
                item.setFirstPath(path);
                item.setPaths(paths);
                // The cover path is the directory part of the first path. For example,
                // /sdcard/DCIM/Camera/a.jpg gives /sdcard/DCIM/Camera.
                item.setCoverPath(path.substring(0, path.lastIndexOf("/")));
                itemList.add(item);
            }
            return itemList;
        }
    }

    /**
     * 菜单监听
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            case R.id.item_remove_or_add:
                // With no selection, the menu item only falls through to super. Otherwise the
                // selected paths and the shared handler go to the batch dialog.
                if(selectedItems.size() > 0){
                    VaultDialogs.confirmBatchAction(context, 2, getSelectedPaths(), handler);
                }
                break;
        }
        // The base class sees every menu item, including the one handled above.
        return super.onOptionsItemSelected(item);
    }
}
