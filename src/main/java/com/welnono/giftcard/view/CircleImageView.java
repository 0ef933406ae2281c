package com.welnono.giftcard.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A round image view, for the member's avatar. The circleimageview library does the work.
 */
public class CircleImageView extends de.hdodenhof.circleimageview.CircleImageView {

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
