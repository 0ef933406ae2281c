package com.welnono.giftcard.utils;

/**
 * 介绍：列表通用接口
 */

public interface ListViewItemListener {


    /**
     *
     * @param object 返回响应类的对象
     * @param position 传入当前的position
     * @param type 根据自己具体业务逻辑进行定义
     * @param json 具体参数
     */
    void doPassActionListener(Object object, int position, int type, String json);

}
