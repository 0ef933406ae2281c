package com.welnono.giftcard.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.fragment.app.FragmentTabHost;

/**
 * MainActivity's tab host: each tab shows a fragment in realtabcontent.
 */
public class MyTabHost extends FragmentTabHost {

    public MyTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
