/*
 * Shows a single image passed in by intent, with delete and remove buttons that open single-item
 * confirmation dialogs. A local handler closes the screen when it receives message 4. onCreate
 * must call initToolbar before initViews, because the first reads the intent extra that
 * the second loads into the view.
 */
package com.bradarix.applock.box;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import com.bradarix.applock.BaseActivity;
import com.bradarix.applock.R;
import com.bradarix.applock.box.model.ImageItem;
import com.bradarix.applock.box.vault.VaultDialogs;

public class ShowPhotoActivity extends BaseActivity implements View.OnClickListener{

    private ImageView photoView;//显示的图片
    private ImageItem photo;//显示的图片对象

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_show_photo);
        setStatusBarColor(R.color.black);
        // Order matters here: initToolbar assigns photo, and initViews dereferences it.
        initToolbar();//初始化头
        initViews();//初始化控件
    }

    /**
     * 初始化头部
     */
    private void initToolbar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The "path" extra holds a serialized ImageItem rather than a path string. If the extra is
        // absent, photo stays null.
        photo = (ImageItem)getIntent().getSerializableExtra("path");
    }

    /**
     * 初始化控件
     */
    private void initViews(){
        findViewById(R.id.photo_delete_img).setOnClickListener(this);
        findViewById(R.id.photo_remove_img).setOnClickListener(this);
        photoView = (ImageView)findViewById(R.id.show_photo_img);
        Glide.with(context).load("file://"+photo.getFilePath()).into(photoView);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            // Delete uses action code 3 and remove uses code 1. Both pass finishHandler so the
            // dialog's result can close this screen.
            case R.id.photo_delete_img:
                VaultDialogs.confirmSingleAction(context, 3, photo, finishHandler);
                break;
            case R.id.photo_remove_img:
                VaultDialogs.confirmSingleAction(context, 1, photo, finishHandler);
                break;
        }
    }

    //菜单项点击结束事件
    private Handler finishHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Only message 4 closes the activity; every other message is ignored.
            if(msg.what == 4){
                activity.finish();
            }
        }
    };

    /**
     * 键盘消息处理
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The check uses the event's own key code. Back finishes directly instead of going through
        // super.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
