/*
 * Shows a text document that FileUtils reads under the name protocal.txt. onCreate inflates the
 * binding, builds the toolbar, then decodes the bytes as UTF-8 into protocalText. Toolbar
 * navigation and the back key both close the screen through exitWithAnimation.
 */
package com.bradarix.applock;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;

import app.fileguard.FileUtils;

import com.bradarix.applock.binding.ProtocolBinding;

import java.io.UnsupportedEncodingException;

public class AboutProtocalActivity extends BaseActivity {

    protected ProtocolBinding binding;

    private void initToolbar(){
        Toolbar mActionBarToolbar = binding.toolbar;
        mActionBarToolbar.setTitle(R.string.about_protocol);
        mActionBarToolbar.setNavigationIcon(R.drawable.ic_arrow);
        setSupportActionBar(mActionBarToolbar);
        mActionBarToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitWithAnimation();
            }
        });
    }

    private void initViews() {
        byte[] bFile = FileUtils.getInstance().readFile(context, "protocal.txt");
        try {
            // Every Java platform must support UTF-8, so the catch below is not expected to run.
            // If it did, the view would keep its layout text.
            String textString = new String(bFile, "UTF-8");
            // Adds one trailing newline, so a file holding abc is shown as abc followed by a line
            // break.
            StringBuffer sb = new StringBuffer().append(textString).append("\n");
            binding.protocalText.setText(sb.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ProtocolBinding.inflate(getLayoutInflater());
        setContentView(binding.getRootView());

        initToolbar();
        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key so the exit always uses the slide animation.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            exitWithAnimation();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
