/*
 * Banner item for XBanner; the library gets the image from imageUrl and the caption from title
 * through the two overrides.
 */
package com.welnono.giftcard.bean;

import com.stx.xhb.xbanner.entity.SimpleBannerInfo;

public class BannerBean extends SimpleBannerInfo {
    public String imageUrl;
    public String title;
    public int imageRes;

    @Override
    public Object getXBannerUrl() {
        return imageUrl;
    }

    @Override
    public String getXBannerTitle() {
        return title;
    }
}
