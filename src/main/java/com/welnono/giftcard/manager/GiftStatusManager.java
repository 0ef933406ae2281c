package com.welnono.giftcard.manager;

import java.util.ArrayList;
import java.util.List;

/**
 * 介绍：首页更新监听
 */

public class GiftStatusManager {

    /**
     * Created on the first getInstnce call. Every later call returns the same object, so all pages
     * share one listener list.
     */
    private static GiftStatusManager instnce;

    private List<OnGiftUpdateLisntener> list = new ArrayList<>();

    private GiftStatusManager(){};

    public static GiftStatusManager getInstnce(){
        if(instnce == null){
            instnce = new GiftStatusManager();
        }
        return instnce;
    }

    /**
     * A listener already in the list is not added again, so each notify calls it only once.
     */
    public void addListener(OnGiftUpdateLisntener listener){
        if(!list.contains(listener)){
            list.add(listener);
        }
    }

    public void removeListener(OnGiftUpdateLisntener listener){
        list.remove(listener);
    }

    /**
     * Listeners are called in the order they were added.
     */
    public void notifyListener(){
        for (OnGiftUpdateLisntener listener : list) {
            listener.onGiftUpdate();
        }
    }

    public interface OnGiftUpdateLisntener {
        void onGiftUpdate();
    }

}
