/*
 * Base for the app's screens. In onCreate it registers the activity with AppManager and sets up
 * the window: no title bar, portrait, a translucent status bar tinted transparent, and layout
 * drawn under a dark-text status bar. Only then does it inflate the layout id given by the
 * subclass and call its initView. When the activity is destroyed for good it is removed from
 * AppManager; a destruction during a configuration change leaves it registered. It also wraps the
 * shared LoadingDialog for subclasses.
 */
package com.welnono.giftcard.base;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.welnono.giftcard.R;
import com.welnono.giftcard.manager.SystemBarTintManager;
import com.welnono.giftcard.utils.LoadingDialog;

public abstract class BaseActivity extends AppCompatActivity {
    public Context mContext;
    public String TAG = this.getClass().getSimpleName() + "====";
    private boolean isConfigChange = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isConfigChange = false;
        // Must come before setContentView, because Android accepts requestWindowFeature only
        // before content is added.
        doBeforeSetContentView();
        setContentView(getLayoutId());
        // mContext is assigned after setContentView, so it is still null while the window is set
        // up but ready by the time initView runs.
        mContext = this;
        initView();
    }

    public abstract int getLayoutId();

    public void initPresenter() {

    }

    public abstract void initView();

    private void doBeforeSetContentView() {
        //把actvity放到application栈中管理
        AppManager.getAppManager().addActivity(this);
        // 无title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 设置竖屏显示
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // 透明状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.transparent);//通知栏所需颜色
        //布局延伸到状态栏，状态栏深色字体
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }


    public void startProgressDialog() {
        LoadingDialog.showDialogForLoading(this);
    }

    public void startProgressDialog(String msg) {
        LoadingDialog.showDialogForLoading(this, msg, true);
    }

    public void stopProgressDialog() {
        LoadingDialog.cancelDialogForLoading();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only recorded: a change handled here destroys nothing, so onDestroy asks
        // isChangingConfigurations() instead.
        isConfigChange = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!isChangingConfigurations()) {
            AppManager.getAppManager().finishActivity(this);
        }
    }

}
