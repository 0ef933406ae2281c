/*
 * One element of a card's cardFace JSON array; GiftView loads the first url.
 */
package com.welnono.giftcard.bean;

public class ImageBean {

    public String url;

}
