/*
 * Shows the about screen. onCreate inflates the binding and sets it as content before initToolbar
 * and initViews run, because both read binding. The version label shows the installed versionName,
 * or is hidden when the package lookup fails. The check-update row opens AboutProtocalActivity
 * with a left-slide transition and is shown only for the CN locale country. Both the toolbar arrow
 * and the back key leave through exitWithAnimation from BaseActivity.
 */
package com.bradarix.applock;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.bradarix.applock.binding.AboutBinding;
import com.bradarix.applock.util.LockHelper;

public class AboutActivity extends BaseActivity {

    private AboutBinding binding;

    private void initToolbar(){
        Toolbar mActionBarToolbar = binding.toolbar;
        mActionBarToolbar.setTitle(R.string.menu_about);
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
        // context was set by BaseActivity.onCreate, which runs before initViews through
        // super.onCreate.
        PackageManager pm = context.getPackageManager();
        TextView versionText = findViewById(R.id.ver_text);
        PackageInfo info;
        try {
            info = pm.getPackageInfo(context.getPackageName(), 0);
            // A versionName of 1.2, for example, is shown as V1.2.
            versionText.setText("V" + info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionText.setVisibility(View.GONE);
        }

        View checkUpdate = binding.aboutCheckUpdate;
        checkUpdate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(context, AboutProtocalActivity.class);
                LockHelper.addFlagsForPermission(intent);
                context.startActivity(intent);
                overridePendingTransition(R.anim.transition_left_in,R.anim.transition_left_out);
            }
        });
        // Any other country code, for example US, hides the row. The click listener is still
        // attached but cannot be reached while the row is GONE.
        String country = getResources().getConfiguration().locale.getCountry();
        if (country.equals("CN")) {
            checkUpdate.setVisibility(View.VISIBLE);
        } else {
            checkUpdate.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = AboutBinding.inflate(getLayoutInflater());
        setContentView(binding.getRootView());

        initToolbar();
        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Reads the key from the event instead of the keyCode argument. Returning true consumes
        // the back key, so the default handling cannot close the screen without the slide
        // animation.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            exitWithAnimation();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
