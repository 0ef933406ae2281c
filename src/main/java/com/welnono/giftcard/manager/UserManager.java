/*
 * Keeps the login flag in shared preferences and tells registered listeners whenever setLogin
 * changes it. A single lazily created instance holds the listener list, so every registered page
 * hears the same change.
 */
package com.welnono.giftcard.manager;

import com.welnono.giftcard.utils.Constants;
import com.welnono.giftcard.utils.SharedPrefUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 介绍：用户状态类，用于处理用户状态的改变，例如退出登录（登录）调用退出登录刷新UI
 */

public class UserManager {

    private static UserManager instance;

    private List<LoginListener> list = new ArrayList<>();

    private UserManager(){};

    public static UserManager getInstance(){
        if(instance == null){
            instance = new UserManager();
        }
        return instance;
    }

    /**
     * Writes the flag first and, on logout, blanks the stored member id, so listeners that call
     * getLogin during notification already see the new state.
     */
    public void setLogin(boolean isLogin){
        SharedPrefUtil.put(Constants.IS_LOGIN,isLogin);
        if(!isLogin){
            SharedPrefUtil.put(Constants.MEMBER_ID,"");
        }
        notifyLogin(isLogin);
    }

    public boolean getLogin(){
        return SharedPrefUtil.get(Constants.IS_LOGIN, false);
    }

    public void addLoginListener(LoginListener listener){
        // Null and duplicate listeners are ignored.
        if(listener != null && !list.contains(listener)){
            list.add(listener);
        }
    }

    public void removeLoginListener(LoginListener listener){
        if(list.contains(listener)){
            list.remove(listener);
        }
    }

    public void notifyLogin(boolean isLogin){
        for (LoginListener listener : list) {
            listener.loginChangeListener(isLogin);
        }
    }


    public interface LoginListener{
        void loginChangeListener(boolean isLogin);
    }


}
