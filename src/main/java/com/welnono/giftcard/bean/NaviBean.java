/*
 * Pairs a callback string with a params string and has no behaviour of its own.
 */
package com.welnono.giftcard.bean;

public class NaviBean {

    public String callback;

    public String params;
}
