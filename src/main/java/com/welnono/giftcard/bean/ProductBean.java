/*
 * One product on a card, with every field a string; GiftView shows productName only.
 */
package com.welnono.giftcard.bean;

public class ProductBean {

    public String productPic;
    public String productId;
    public String materialUnit;
    public String productQty;
    public String productName;
    public String specification;
}
