/*
 * Shows a full-screen loading dialog over an Activity and keeps the most recent one in a static
 * field, so cancelDialogForLoading can close it from anywhere. One variant shows caller text with
 * a chosen back-press behavior; the other shows a default text with an animated GIF and can always
 * be cancelled by back press.
 */
package com.welnono.giftcard.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnono.giftcard.R;

import me.panpf.sketch.SketchImageView;

public class LoadingDialog {

    /**
     * Each show call overwrites this field, so cancelDialogForLoading closes only the dialog shown
     * last.
     */
    private static Dialog mLoadingDialog;

    public static Dialog showDialogForLoading(Activity activity, String msg,boolean isCancel) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_loading, null);
        TextView loadingText = view.findViewById(R.id.id_tv_loading_dialog_text);
        loadingText.setText(msg);
        mLoadingDialog = new Dialog(activity, R.style.dialog_loading);// 创建自定义样式dialog
        mLoadingDialog.setCancelable(isCancel);
        mLoadingDialog.setCanceledOnTouchOutside(false);
        mLoadingDialog.setContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));// 设置布局
        mLoadingDialog.show();
        return mLoadingDialog;
    }

    public static Dialog showDialogForLoading(Activity activity) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_loading, null);
        TextView loadingText = view.findViewById(R.id.id_tv_loading_dialog_text);
        SketchImageView loadingGif = view.findViewById(R.id.id_tv_loading_dialog_gif);
        loadingText.setText("加载中...");
        // GIF decoding is switched on before displayResourceImage is called, so the option applies
        // to this image.
        loadingGif.getOptions().setDecodeGifImage(true);
        loadingGif.displayResourceImage(R.drawable.loading2);
        mLoadingDialog = new Dialog(activity, R.style.CustomProgressDialog);// 创建自定义样式dialog
        mLoadingDialog.setCancelable(true);
        mLoadingDialog.setCanceledOnTouchOutside(false);
        mLoadingDialog.setContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));// 设置布局
        mLoadingDialog.show();
        return mLoadingDialog;
    }

    public static void cancelDialogForLoading() {
        // Does nothing when no dialog has been shown yet.
        if (mLoadingDialog != null) {
            mLoadingDialog.cancel();
        }
    }

}
