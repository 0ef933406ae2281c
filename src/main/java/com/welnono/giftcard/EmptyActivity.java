/*
 * Supplies a bare screen: an activity whose only behaviour is inflating activity_empty through the
 * base class, while its initialisation hooks are left empty.
 */
package com.welnono.giftcard;

import android.content.Context;
import android.content.Intent;

import com.welnono.giftcard.base.BaseActivity;

public class EmptyActivity extends BaseActivity {

    private static final String TAG = "EmptyActivity";

    /**
     * Callers start this screen with the intent returned here.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, EmptyActivity.class);
    }

    @Override
    public void initView() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_empty;
    }

    public void initData() {

    }

    public void initEvent() {

    }

    @Override
    public void finish() {
        super.finish();
    }
}
