/*
 * Carries a single public integer status, passed in at construction.
 */
package com.welnono.giftcard.manager;

public class MessageEvent {
    public int status;

    public MessageEvent(int status) {
        this.status = status;
    }
}
