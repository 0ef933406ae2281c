/*
 * Shows the personal center: the user's avatar, nickname and gift card count when logged in, or a
 * login prompt otherwise, plus entry points to the order lists and the shipping address page.
 * initView binds the views and fills them from saved user data if the stored login flag is set. It
 * then wires clicks and registers with the login and card count broadcasters, and onDestroy
 * unregisters both. Login changes redraw the header and card count updates rewrite the count line.
 * Every order or address tap sends a logged-out user to the login screen instead of the web page.
 */
package com.welnono.giftcard.mine;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welnono.giftcard.R;
import com.welnono.giftcard.WebActivity;
import com.welnono.giftcard.api.AllAPI;
import com.welnono.giftcard.base.BaseFragment;
import com.welnono.giftcard.login.LoginActivity;
import com.welnono.giftcard.manager.MineStatusManager;
import com.welnono.giftcard.manager.UserManager;
import com.welnono.giftcard.utils.Constants;
import com.welnono.giftcard.utils.LogUtil;
import com.welnono.giftcard.utils.SharedPrefUtil;
import com.welnono.giftcard.view.CircleImageView;

/**
 * 介绍：个人中心
 */

public class MineFragment extends BaseFragment implements View.OnClickListener{

    private CircleImageView imgUser;
    private TextView tvName,tvCount,tvLoginOut,tvOrderAll;
    private LinearLayout llOrderFahuo,llOrderDone,llOrderShouhuo,llOrderAddress,llLogin,llOrderTihuo;

    public static MineFragment createInstance(){
        return new MineFragment();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_mine;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        imgUser = rootView.findViewById(R.id.mine_img_user);
        tvName = rootView.findViewById(R.id.mine_tv_name);
        tvCount = rootView.findViewById(R.id.mine_tv_count);
        tvLoginOut = rootView.findViewById(R.id.mine_tv_login_out);
        tvOrderAll = rootView.findViewById(R.id.mine_tv_order_all);
        llLogin = rootView.findViewById(R.id.mine_ll_login);
        llOrderFahuo = rootView.findViewById(R.id.mine_ll_order_fahuo);
        llOrderShouhuo = rootView.findViewById(R.id.mine_ll_order_shouhuo);
        llOrderTihuo = rootView.findViewById(R.id.mine_ll_order_tihuo);
        llOrderDone = rootView.findViewById(R.id.mine_ll_order_done);
        llOrderAddress = rootView.findViewById(R.id.mine_ll_order_address);
        // initData must run after the views are bound because setUserData writes to them;
        // initEvent registers listeners whose callbacks touch the same views.
        initData();
        initEvent();
    }

    public void initData() {
        if(UserManager.getInstance().getLogin()){
            setUserData();
        }
    }

    private void setUserData() {
        // All values come from shared preferences; missing entries fall back to an empty string or
        // a count of 0, so a logged-in user with no saved count sees 0 cards.
        String headUrl = SharedPrefUtil.get(Constants.MEMBER_HEADURL, "");
        String memberId = SharedPrefUtil.get(Constants.MEMBER_ID, "");
        String nickName = SharedPrefUtil.get(Constants.MEMBER_NICKNAME, "");
        String phone = SharedPrefUtil.get(Constants.MEMBER_PHONE, "");
        int cardNum = SharedPrefUtil.get(Constants.MEMBER_CARD, 0);

        Glide.with(mContext).load(headUrl).into(imgUser);
        tvName.setText(""+nickName);
        tvCount.setText("您已拥有礼品卡："+cardNum+"张");
        tvLoginOut.setVisibility(View.VISIBLE);
    }

    public void initEvent() {
        tvLoginOut.setOnClickListener(this);
        tvOrderAll.setOnClickListener(this);
        llLogin.setOnClickListener(this);
        llOrderFahuo.setOnClickListener(this);
        llOrderShouhuo.setOnClickListener(this);
        llOrderTihuo.setOnClickListener(this);
        llOrderDone.setOnClickListener(this);
        llOrderAddress.setOnClickListener(this);
        // The listener fields are already set by their initializers when the fragment is
        // constructed, and both managers skip duplicates, so a repeated initView does not register
        // twice.
        UserManager.getInstance().addLoginListener(loginListener);
        MineStatusManager.getInstance().addListener(updateListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.mine_tv_login_out:
                if(!UserManager.getInstance().getLogin()){
                    return;
                }
                // setLogin(false) notifies loginListener on this thread, so the header resets to
                // the login prompt before the login screen opens one second later.
                UserManager.getInstance().setLogin(false);
                new Handler(){
                }.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(LoginActivity.createIntent(getActivity()));
                    }
                },1000);
                break;
            case R.id.mine_ll_order_address :
                if(!UserManager.getInstance().getLogin()){
                    startActivity(LoginActivity.createIntent(getActivity()));
                } else {
                    startActivity(WebActivity.createIntent(getActivity(),"收货地址", AllAPI.gift_address));
                }
                break;
            case R.id.mine_tv_order_all:
                toOrder(0);
                break;
            case R.id.mine_ll_login:
                LogUtil.i("=mine_ll_login=="+UserManager.getInstance().getLogin());
                // Tapping the header only opens the login screen while logged out; when logged in
                // it does nothing.
                if(UserManager.getInstance().getLogin()){
                    return;
                }
                startActivity(LoginActivity.createIntent(getActivity()));
                break;
            case R.id.mine_ll_order_done:
                toOrder(3);
                break;
            case R.id.mine_ll_order_fahuo:
                toOrder(1);
                break;
            case R.id.mine_ll_order_shouhuo:
                toOrder(2);
                break;
            case R.id.mine_ll_order_tihuo:
                toOrder(21);
                break;
        }
    }

    /**
     * A state of 0 opens the unfiltered order list; any positive state is appended as a query, so
     * toOrder(21) opens gift_order + "?status=21". The login check comes after the URL is built,
     * so a logged-out user gets the login screen instead.
     */
    private void toOrder(int state) {
        String webUrl = AllAPI.gift_order;
        if(state > 0){
            webUrl = AllAPI.gift_order+"?status="+state;
        }
        LogUtil.i("webUrl===="+webUrl);
        if(!UserManager.getInstance().getLogin()){
            startActivity(LoginActivity.createIntent(getActivity()));
        } else {
            startActivity(WebActivity.createIntent(getActivity(),"订单列表", webUrl));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removal is needed because both managers are long-lived singletons; without it they would
        // keep calling into this fragment's views after it is gone.
        UserManager.getInstance().removeLoginListener(loginListener);
        MineStatusManager.getInstance().removeListener(updateListener);
    }


    private UserManager.LoginListener loginListener = new UserManager.LoginListener() {
        @Override
        public void loginChangeListener(boolean isLogin) {
            LogUtil.i("我的页面 isLogin="+isLogin);
            // On logout the header falls back to the default avatar and prompt texts and the
            // logout button is hidden, mirroring what setUserData shows on login.
            if(isLogin){
                setUserData();
            } else {
                imgUser.setImageResource(R.mipmap.ic_user);
                tvName.setText("立即登录");
                tvCount.setText("登录查看您的礼品卡");
                tvLoginOut.setVisibility(View.GONE);
            }
        }
    };




    /**
     * 收到通知 根据用户是否登录 设置 礼品卡数量
     */
    private MineStatusManager.OnMineUpdateListener updateListener = new MineStatusManager.OnMineUpdateListener() {
        @Override
        public void onMineUpdate(int cardNum) {
            LogUtil.i("OnMineUpdateListener cardNum="+cardNum);
            // The count is written only while logged in, so a late update never overwrites the
            // login prompt.
            if(UserManager.getInstance().getLogin()){
                tvCount.setText("您已拥有礼品卡："+cardNum+"张");
            }
        }
    };

}
