/*
 * Serves a fixed list of prebuilt page views to a ViewPager and turns a tap on any page into a
 * callback carrying a page index. instantiateItem attaches the view at that index to the container
 * and returns the view itself as the page key. destroyItem only detaches it; the list keeps the
 * view, so it can be attached again later. The index reported on a click comes from
 * currentPosition, not from the tapped view. onPageSelected keeps it current only when the
 * three-argument constructor has registered the adapter as the pager's page listener.
 */
package com.welnono.giftcard.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

public class GiftInfoAdapter extends PagerAdapter implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private Context mContext;
    private List<View> viewList;

    private ItemClickListener itemClickListener;
    private int currentPosition = 0;

    public GiftInfoAdapter(Context context, List<View> viewList) {
        this.mContext = context;
        this.viewList = viewList;
    }

    public GiftInfoAdapter(Context context, List<View> viewList, ViewPager viewPager) {
        this.mContext = context;
        this.viewList = viewList;

        // All existing page listeners are removed first, so a pager that receives a new adapter of
        // this kind reports page changes to the newest one only.
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(this);
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getCount() {
        return viewList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = viewList.get(position);
        view.setOnClickListener(this);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public void onClick(View v) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(currentPosition);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        this.currentPosition = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }
}
