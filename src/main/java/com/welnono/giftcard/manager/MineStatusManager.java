/*
 * Broadcasts a gift card count to registered pages through one lazily created shared instance.
 * Pages register with addListener, and notifyListener hands the same count to each listener in the
 * order the listeners were added.
 */
package com.welnono.giftcard.manager;

import java.util.ArrayList;
import java.util.List;

/**
 * 介绍：个人中心页面 礼品卡数量更新的通知
 */

public class MineStatusManager {

    /**
     * Created on the first getInstance call and shared by every page that registers here.
     */
    private static MineStatusManager instance;

    private List<OnMineUpdateListener> list = new ArrayList<>();

    private MineStatusManager(){};

    public static MineStatusManager getInstance(){
        if(instance == null){
            instance = new MineStatusManager();
        }
        return instance;
    }

    /**
     * A listener already in the list, compared by equals, is not added again, so repeated
     * registration still yields one callback per notify.
     */
    public void addListener(OnMineUpdateListener listener){
        if(!list.contains(listener)){
            list.add(listener);
        }
    }

    public void removeListener(OnMineUpdateListener listener){
        list.remove(listener);
    }

    public void notifyListener(int cardNum){
        for (OnMineUpdateListener listener : list) {
            listener.onMineUpdate(cardNum);
        }
    }

    public interface OnMineUpdateListener {
        /**
         *
         * @param cardNum 礼品卡数量
         */
        void onMineUpdate(int cardNum);
    }

}
