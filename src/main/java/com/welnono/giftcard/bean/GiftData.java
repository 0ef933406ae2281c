/*
 * One page of the card list response as Gson maps it; GiftFragment reads list.
 */
package com.welnono.giftcard.bean;

import java.io.Serializable;
import java.util.List;

public class GiftData implements Serializable {

    public int pageNum;
    public int pageSize;
    public int size;

    public List<CardBean> list;


}
