package com.welnono.giftcard.manager;

import java.util.ArrayList;
import java.util.List;

/**
 * 介绍：首页更新监听
 */

public class GiftStatusManager {

    /**
     * Created on the first getInstance call. Every later call returns the same object, so all pages
     * share one listener list.
     */
    private static GiftStatusManager instance;

    private List<OnGiftUpdateListener> list = new ArrayList<>();

    private GiftStatusManager(){};

    public static GiftStatusManager getInstance(){
        if(instance == null){
            instance = new GiftStatusManager();
        }
        return instance;
    }

    /**
     * A listener already in the list is not added again, so each notify calls it only once.
     */
    public void addListener(OnGiftUpdateListener listener){
        if(!list.contains(listener)){
            list.add(listener);
        }
    }

    public void removeListener(OnGiftUpdateListener listener){
        list.remove(listener);
    }

    /**
     * Listeners are called in the order they were added.
     */
    public void notifyListener(){
        for (OnGiftUpdateListener listener : list) {
            listener.onGiftUpdate();
        }
    }

    public interface OnGiftUpdateListener {
        void onGiftUpdate();
    }

}
