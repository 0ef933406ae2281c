/*
 * One card page. The constructor inflates item_gift_info into the view itself, and setData fills
 * it from a CardBean with the cover image, a position label, the exchange deadline and one row per
 * product.
 */
package com.welnono.giftcard.gift;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welnono.giftcard.R;
import com.welnono.giftcard.bean.CardBean;
import com.welnono.giftcard.bean.ImageBean;

import java.util.List;

public class GiftView extends LinearLayout {


    private Context mContext;
    private ImageView imgCardFace;
    private TextView tvCardCount;
    private TextView tvCardTime;
    private LinearLayout llCardInfo;

    private CardBean cardBean;

    public GiftView(Context context) {
        this(context, null);
    }

    public GiftView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView();
    }

    /**
     * Expects cardFace to parse to a JSON array with at least one image and productList to be
     * non-null, or get(0) or size() throws. Rows are appended without clearing, so a second call
     * on the same view would list the products twice.
     */
    public void setData(CardBean cardBean, String number) {
        this.cardBean = cardBean;
        Gson gson = new Gson();
        List<ImageBean> imageBeanList = gson.fromJson(cardBean.cardFace, new TypeToken<List<ImageBean>>() {
        }.getType());
        // Only the first image of the array is shown.
        String url = imageBeanList.get(0).url;
        Glide.with(mContext).load(url).into(imgCardFace);
        tvCardCount.setText(number);
        tvCardTime.setText("请于"+cardBean.endTimeStr+"前完成兑换");
        for (int i = 0, size = cardBean.productList.size(); i < size; i++) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_product, null);
            ImageView imgProductIcon = view.findViewById(R.id.item_product_img_icon);
            TextView tvProductName = view.findViewById(R.id.item_product_tv_name);
            tvProductName.setText(cardBean.productList.get(i).productName);
            llCardInfo.addView(view);
        }
    }


    private void initView() {
        // Inflating with this as the root adds the layout's children to this LinearLayout, so the
        // findViewById calls below search them.
        LayoutInflater.from(mContext).inflate(R.layout.item_gift_info, this);
        imgCardFace = findViewById(R.id.gift_img_card_face);
        tvCardCount = findViewById(R.id.gift_tv_card_count);
        tvCardTime = findViewById(R.id.gift_card_tv_time);
        llCardInfo = findViewById(R.id.gift_ll_card_info);
    }

}
