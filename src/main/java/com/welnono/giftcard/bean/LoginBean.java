/*
 * Holds a member's nickname, memberHeadurl, phone and id, all as strings.
 */
package com.welnono.giftcard.bean;

public class LoginBean {

    public String memberNickname;
    public String memberHeadurl;
    public String memberPhone;
    public String memberId;
}
