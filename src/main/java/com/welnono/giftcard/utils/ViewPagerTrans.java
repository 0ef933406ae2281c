/*
 * Shrinks ViewPager pages as they move from the centre, from full size at position 0 to 90% one
 * page away, and keeps pages farther out at 90%.
 */
package com.welnono.giftcard.utils;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

public class ViewPagerTrans implements ViewPager.PageTransformer {
    private static final float MIN_SCALE= 0.9f;
    private static final float MAX_SCALE=1f;
    @Override
    public void transformPage(@NonNull View page, float position) {
        if(position < -1){
            page.setScaleX(MIN_SCALE);
            page.setScaleY(MIN_SCALE);
        }else if(position <= 1){
            // Linear in distance: position 0.5 gives 0.9 + 0.1 × 0.5 = 0.95, and position ±1 gives
            // 0.9.
            float scaleFactor=MIN_SCALE+(MAX_SCALE-MIN_SCALE)*(1-Math.abs(position));
            page.setScaleX(scaleFactor);
            if(position>0){
                // Shifts the page about two pixels toward the centre.
                page.setTranslationX(-scaleFactor*2);
            }
            else if(position<0){
                page.setTranslationX(scaleFactor*2);
            }
            page.setScaleY(scaleFactor);

        }else{
            page.setScaleX(MIN_SCALE);
            page.setScaleY(MIN_SCALE);

        }
    }
}
