/*
 * Carries a single public integer count, passed in at construction.
 */
package com.welnono.giftcard.manager;

public class StickyEvent {
    public int count;

    public StickyEvent(int count) {
        this.count = count;
    }
}
