/*
 * Shows the thumbnail of one video passed in by intent, with delete and remove buttons that open
 * VideoVaultHelper single-item confirmation dialogs. A local handler finishes the screen on
 * message 4. The intent extra is read in initToolbar, which must run before initViews
 * uses it.
 */
package com.bradarix.applock.box;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import com.bradarix.applock.BaseActivity;
import com.bradarix.applock.R;
import com.bradarix.applock.box.model.ThumbItem;
import com.bradarix.applock.box.vault.VideoVaultHelper;

public class ShowVideoActivity extends BaseActivity implements View.OnClickListener{

    private ImageView videoView;//显示的图片
    private ThumbItem video;//显示的图片对象

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_show_video);
        setStatusBarColor(R.color.black);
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
        // The "path" extra carries a serialized ThumbItem. If it is missing, video stays null and
        // initViews fails on it.
        video = (ThumbItem)getIntent().getSerializableExtra("path");
    }

    /**
     * 初始化控件
     */
    private void initViews(){
        findViewById(R.id.photo_delete_img).setOnClickListener(this);
        findViewById(R.id.photo_remove_img).setOnClickListener(this);
        videoView = (ImageView)findViewById(R.id.show_photo_img);
        Glide.with(this).load("file://"+video.getThumbPath()).into(videoView);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            // The codes match ShowPhotoActivity: 3 for delete and 1 for remove, both reporting to
            // finishHandler.
            case R.id.photo_delete_img:
                VideoVaultHelper.confirmSingleAction(context, 3, video, finishHandler);
                break;
            case R.id.photo_remove_img:
                VideoVaultHelper.confirmSingleAction(context, 1, video, finishHandler);
                break;
        }
    }

    //菜单项点击结束事件
    private Handler finishHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Message 4 is the only signal that closes this screen.
            if(msg.what == 4){
                activity.finish();
            }
        }
    };
}
