/*
 * Scans the device's external video store, groups every existing video by the name of its parent
 * folder, and sends the resulting PhotoFolder summaries to the inherited handler. onCreate calls
 * setup with type 2. refresh and onResume start loadVideoFolders with request code 2 and
 * then send message 4. The worker thread fills the shared folderContents map, and buildItemList
 * condenses it. The options menu forwards the selected paths to a VideoVaultHelper batch dialog
 * with action code 2.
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
import com.bradarix.applock.box.model.PhotoFolder;
import com.bradarix.applock.box.model.ThumbItem;
import com.bradarix.applock.box.vault.VideoVaultHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 *
 * 类介绍：本类用于处理手机内视频扫描
 *
 */
public class VideoScanActivity extends BaseScanActivity implements View.OnClickListener{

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
        // The rescan happens only when the shared returnedFromFolder flag is set, and the flag is
        // cleared at once. Message 4 is sent before the asynchronous result arrives.
        if(returnedFromFolder){
            loadVideoFolders(2);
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

    private void setupScreen()
    {
        // Type 2 selects the video variant of the shared scan screen; PhotoScanActivity uses type
        // 1.
        super.setup(2, R.string.video);
    }

    /**
     * 初始化控件和属性
     */
    @Override
    public void refresh(){
        // Request code 2 leads to message 2 carrying the folder list. Message 4 is queued
        // immediately and reaches the handler first.
        loadVideoFolders(2);
        handler.sendEmptyMessage(4);
        exitEditMode();
    }

    @Override
    public void loadVideoFolders(final int what){
        // When external storage is not mounted, the screen is marked not selectable and no query or
        // dialog happens.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(VideoScanActivity.this, "暂无外部存储", Toast.LENGTH_SHORT).show();
            selectable = false;
        }else{
            if(context != null){
                // No dialog or worker thread is started for an activity that is already finishing.
                if(!((Activity) context).isFinishing()){
                    // The dialog goes into the inherited loadingDialog field and is not dismissed
                    // in this method.
                    loadingDialog = ProgressDialog.show(context, null, "正在加载...");
                    // The query and the per-file existence checks run on a new thread. Results are
                    // returned only as handler messages.
                    new Thread(new Runnable() {
                        public void run() {
                            Cursor cursor = null;
                            try {
                                Uri videoUri =  MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                                ContentResolver videoContentResolver = context.getContentResolver();
                                // There is no selection and no sort order. MIME_TYPE is requested
                                // but not read; DISPLAY_NAME is read into name, which nothing
                                // below uses.
                                cursor =
                                        videoContentResolver.query(videoUri, new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
                                                        MediaStore.Video.Media.TITLE, MediaStore.Video.Media.MIME_TYPE, MediaStore.Video.Media.DISPLAY_NAME},
                                                null, null, null);
                                // Clearing first makes each load a full replacement of the shared
                                // map.
                                folderContents.clear();
                                while (cursor != null && cursor.moveToNext()) {
                                    String videoId = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media._ID));
                                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                                    String name = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));
                                    String title = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.TITLE));
                                    // Rows whose file no longer exists are dropped, so stored
                                    // paths existed at scan time.
                                    if(new File(path).exists()){
                                        // Only the parent directory's name is used as the key. Two
                                        // folders both named Movies in different places merge into
                                        // one entry.
                                        String parentName = new File(path).getParentFile().getName();
                                        if (!folderContents.containsKey(parentName)) {
                                            List<Object> list = new ArrayList<>();
                                            //视频
                                            ThumbItem videoItem = new ThumbItem();
                                            videoItem.setPath(path);
                                            videoItem.setTitle(title);
                                            videoItem.setSelected(false);
                                            // The title and the row's _ID, stored as description,
                                            // travel with each item, unlike the image scan, which
                                            // keeps no title.
                                            videoItem.setDescription(videoId);
                                            list.add(videoItem);
                                            folderContents.put(parentName, list);
                                        } else {
                                            //视频
                                            ThumbItem videoItem = new ThumbItem();
                                            videoItem.setPath(path);
                                            videoItem.setTitle(title);
                                            videoItem.setSelected(false);
                                            videoItem.setDescription(videoId);
                                            folderContents.get(parentName).add(videoItem);
                                        }
                                    }
                                }
                                // After a failure the catch below closes it.
                                if(cursor != null){
                                    cursor.close();
                                }
                                // This is null when no existing video was found, so the posted
                                // message then carries null.
                                List<PhotoFolder> folders = buildItemList(folderContents);
                                Message msg = null;
                                // Code 2 maps to message 2 and code 3 to message 5; other codes
                                // post nothing.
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
    private List<PhotoFolder> buildItemList(HashMap<String, List<Object>> videoFoldersContent) {
        List<PhotoFolder> itemList;
        // An empty map returns null instead of an empty list.
        if (videoFoldersContent.size() == 0) {
            return null;
        } else {
            itemList = new ArrayList<>();
            // Folder order follows HashMap iteration and is not stable between scans.
            Iterator<Map.Entry<String, List<Object>>> iterator = videoFoldersContent.entrySet().iterator();
            while (iterator.hasNext()) {
                PhotoFolder item = new PhotoFolder();
                Map.Entry<String, List<Object>> entry = iterator.next();
                String folderName = entry.getKey();//文件夹的分类名称
                List<Object> list = entry.getValue();//文件夹下的视频List
                // Every list holds at least one ThumbItem, so get(0) always finds the first path.
                String path = ((ThumbItem)list.get(0)).getPath();
                List<String> paths = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    ThumbItem thumbItem = (ThumbItem)list.get(i);
                    paths.add(thumbItem.getPath());
                }
                item.setFolderName(folderName);
                item.setCount(list.size());
                item.setFirstPath(path);
                item.setPaths(paths);
                // The cover path is the directory of the first video. For example,
                // /sdcard/Movies/x.mp4 gives /sdcard/Movies.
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
                // Nothing happens unless at least one item is selected; then code 2 and the shared
                // handler go to the batch dialog.
                if(selectedItems.size() > 0){
                    VideoVaultHelper.confirmBatchAction(context, 2, getSelectedPaths(), handler);
                }
                break;
        }
        // Every menu item, handled or not, is also passed to the base class.
        return super.onOptionsItemSelected(item);
    }
}
