package com.welnono.giftcard.view;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welnono.giftcard.R;

/**
 * MainActivity's info popup. Status 0 asks for the card to be held to the phone, status 2 says
 * the card could not be read.
 */
public class ShowInfoPopup extends PopupWindow {

    private final TextView tvMessage;

    public ShowInfoPopup(Activity activity, View.OnClickListener listener) {
        super(LayoutInflater.from(activity).inflate(R.layout.popup_show_info, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        tvMessage = getContentView().findViewById(R.id.popup_info_tv_message);
        getContentView().findViewById(R.id.popup_info_tv_close).setOnClickListener(v -> {
            dismiss();
            listener.onClick(v);
        });
    }

    /**
     * msg is shown when not empty, else the text of the status; load 1 adds a line asking to try
     * again.
     */
    public void setData(String msg, int status, int load) {
        if (TextUtils.isEmpty(msg)) {
            msg = status == 2 ? "未能读取礼品卡信息" : "请将礼品卡贴近手机背面";
        }
        if (load == 1) {
            msg += "\n请重试";
        }
        tvMessage.setText(msg);
    }
}
