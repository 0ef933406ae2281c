/*
 * Supplies the fragment_center layout to BaseFragment; initView does nothing, so the page shows
 * that layout with no bound views or listeners.
 */
package com.welnono.giftcard.nfc;

import android.os.Bundle;

import com.welnono.giftcard.R;
import com.welnono.giftcard.base.BaseFragment;

/**
 * 介绍：NFC 主页面
 */

public class CenterFragment extends BaseFragment {

    private static final String TAG = "CenterFragment";

    public static CenterFragment createInstance() {
        return new CenterFragment();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_center;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {

    }


}
