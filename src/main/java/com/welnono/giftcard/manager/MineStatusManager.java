package com.welnono.giftcard.manager;

import java.util.ArrayList;
import java.util.List;

/**
 * 介绍：个人中心页面 礼品卡数量更新的通知
 */

public class MineStatusManager {

    /**
     * Created on the first getInstnce call and shared by every page that registers here.
     */
    private static MineStatusManager instnce;

    private List<OnMineUpdateLisntener> list = new ArrayList<>();

    private MineStatusManager(){};

    public static MineStatusManager getInstnce(){
        if(instnce == null){
            instnce = new MineStatusManager();
        }
        return instnce;
    }

    /**
     * Duplicates are ignored, so each listener gets one call per notify.
     */
    public void addListener(OnMineUpdateLisntener listener){
        if(!list.contains(listener)){
            list.add(listener);
        }
    }

    public void removeListener(OnMineUpdateLisntener listener){
        list.remove(listener);
    }

    /**
     * Passes the same card count to every listener, in the order they were added.
     */
    public void notifyListener(int cardNum){
        for (OnMineUpdateLisntener listener : list) {
            listener.onMineUpdate(cardNum);
        }
    }

    public interface OnMineUpdateLisntener {
        /**
         *
         * @param cardNum 礼品卡数量
         */
        void onMineUpdate(int cardNum);
    }

}
