/*
 * Builds one custom confirm dialog from layout_dialog_show and exposes many showDialog overloads
 * that fill in defaults and forward to the full seven-argument version. The type argument picks
 * which parts show: the title row, the cancel button, and whether custom button labels apply. Both
 * buttons close the dialog and then call the one optional click listener. toPhone opens the dialer
 * for a number only when the CALL_PHONE permission is granted.
 */
package com.welnono.giftcard.utils;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.welnono.giftcard.R;

public class DialogUtil {

    //默认 一个确定按钮的Dialog
    public static void showDialog(Context context, String msg) {
        // Type 1 hides the title and the cancel button, leaving the message and the layout's
        // default confirm label.
        showDialog(context, "", msg, "", "", 1, null);
    }

    public static void showDialog(Context context, String msg, View.OnClickListener onClickListener) {
        showDialog(context, "", msg, "", "", 1, onClickListener);
    }

    public static void showDialog(Context context, String title, String msg, int type, View.OnClickListener onClickListener) {
        showDialog(context, title, msg, "", "", type, onClickListener);
    }

    public static void showDialog(Context context, String msg, String buttonSure) {
        showDialog(context, "", msg, buttonSure, "", 2, null);
    }

    public static void showDialog(Context context, String msg, String buttonSure, View.OnClickListener onClickListener) {
        showDialog(context, "", msg, buttonSure, "", 2, onClickListener);
    }

    public static void showDialog(Context context, String msg, String buttonSure, String buttonCancel) {
        // Type 3 keeps the cancel button and hides the title; blank labels keep the layout's
        // defaults.
        showDialog(context, "", msg, buttonSure, buttonCancel, 3, null);
    }

    public static void showDialog(Context context, String msg, int type, View.OnClickListener onClickListener) {
        showDialog(context, "", msg, "", "", type, onClickListener);
    }

    public static void showDialog(Context context, String msg, String buttonSure, String buttonCancel, View.OnClickListener onClickListener) {
        showDialog(context, "", msg, buttonSure, buttonCancel, 3, onClickListener);
    }

    public static void showDialog(Context context, String title, String msg, String buttonSure, int type) {
        showDialog(context, title, msg, buttonSure, "", type, null);
    }

    public static void showDialog(Context context, String msg, String buttonSure, String buttonCancel, int type, View.OnClickListener onClickListener) {
        showDialog(context, "", msg, buttonSure, buttonCancel, type, onClickListener);
    }

    public static void showDialog(Context context, String title, String msg, String buttonSure, String buttonCancel, int type, View.OnClickListener onClickListener) {
        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        View dialog_view = View.inflate(context, R.layout.layout_dialog_show, null);
        alertDialog.setCancelable(true);
        // show comes before setContentView because AlertDialog installs its own content when first
        // shown, and setting the layout afterwards replaces it. Back press still cancels, but
        // outside touches do not.
        alertDialog.show();
        alertDialog.getWindow().setContentView(dialog_view);
        alertDialog.setCanceledOnTouchOutside(false);

        WindowManager m = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)); // 获取屏幕宽、高用
        int width = m.getDefaultDisplay().getWidth();
        WindowManager.LayoutParams p = alertDialog.getWindow().getAttributes(); // 获取对话框当前的参数值
        // Integer division truncates first: a 1080 pixel wide screen gives 1080 / 5 = 216, times 4
        // = 864 pixels.
        p.width = width / 5 * 4;
        alertDialog.getWindow().setAttributes(p); // 设置生效


        TextView tv_title = dialog_view.findViewById(R.id.dialog_show_tv_title);
        TextView tv_msg = dialog_view.findViewById(R.id.dialog_show_tv_message);
        TextView tv_sure = dialog_view.findViewById(R.id.dialog_show_tv_sure);
        TextView tv_cancel = dialog_view.findViewById(R.id.dialog_show_tv_cancel);
        LinearLayout ll_cancel = dialog_view.findViewById(R.id.dialog_show_ll_cancel);

        // Per type: 0 shows everything with optional custom labels; 1 hides the title and cancel;
        // 2 does the same but sets the confirm text to buttonSure without an emptiness check; 3
        // hides the title and applies non-empty labels; 4 keeps the title, hides cancel and sets
        // buttonSure without a check; 5 is type 3 with both labels recoloured. Any other value
        // leaves the layout untouched.
        switch (type) {
            case 0:
                if (!TextUtils.isEmpty(buttonSure)) {
                    tv_sure.setText(buttonSure);
                }
                if (!TextUtils.isEmpty(buttonCancel)) {
                    tv_cancel.setText(buttonCancel);
                }
                break;
            case 1:
                tv_title.setVisibility(View.GONE);
                ll_cancel.setVisibility(View.GONE);
                break;
            case 2:
                tv_title.setVisibility(View.GONE);
                ll_cancel.setVisibility(View.GONE);
                tv_sure.setText(buttonSure);
                break;
            case 3:
                tv_title.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(buttonSure)) {
                    tv_sure.setText(buttonSure);
                }
                if (!TextUtils.isEmpty(buttonCancel)) {
                    tv_cancel.setText(buttonCancel);
                }
                break;
            case 4:
                ll_cancel.setVisibility(View.GONE);
                tv_sure.setText(buttonSure);
                break;
            case 5:
                tv_title.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(buttonSure)) {
                    tv_sure.setText(buttonSure);
                    tv_sure.setTextColor(Color.parseColor("#007AFF"));
                }
                if (!TextUtils.isEmpty(buttonCancel)) {
                    tv_cancel.setText(buttonCancel);
                    tv_cancel.setTextColor(Color.parseColor("#007AFF"));
                }
                break;

        }

        // The title is set for every type, but it stays visible only for types 0 and 4 and for
        // unlisted type values.
        tv_title.setText(title);
        tv_msg.setText(msg);

        // The listener gets the clicked view, ll_cancel for cancel and tv_sure for confirm, so one
        // listener can tell them apart by id. The dialog is dismissed before the callback runs.
        ll_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                if (onClickListener != null) {
                    onClickListener.onClick(view);
                }
            }
        });

        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                if (onClickListener != null) {
                    onClickListener.onClick(view);
                }
            }
        });
    }

    /**
     * Without the CALL_PHONE permission the method returns silently; no dialer opens and nothing
     * is reported to the caller.
     */
    public static void toPhone(Context context, String phone) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        context.startActivity(intent);
    }


}
