/*
 * One gift card as Gson parses it; cardFace is itself a JSON array string of images.
 */
package com.welnono.giftcard.bean;

import java.util.List;

public class CardBean {

    public String cardFace;
    public String cardId;
    public String endTimeStr;
    public String exchangeTimeStr;
    public String cardMemberId;
    public String endTime;
    public String status;
    public String startTime;
    public List<ProductBean> productList;

}
