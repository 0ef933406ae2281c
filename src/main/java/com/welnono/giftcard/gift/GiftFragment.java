/*
 * Shows the member's gift cards as swipeable pages and refreshes them from the server. A fetch
 * runs at view setup when logged in, on each login event, and whenever GiftStatusManager or
 * updateData asks. Each fetch requests the first page of cards for the stored memberId, parses it
 * with Gson, builds one GiftView per card and installs a new GiftInfoAdapter. The screen switches
 * between the card pager and the logged-out panel depending on login state and whether any cards
 * came back. Tapping a page opens that card's detail page in WebActivity.
 */
package com.welnono.giftcard.gift;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.welnono.giftcard.R;
import com.welnono.giftcard.WebActivity;
import com.welnono.giftcard.adapter.GiftInfoAdapter;
import com.welnono.giftcard.api.AllAPI;
import com.welnono.giftcard.base.BaseFragment;
import com.welnono.giftcard.bean.CardBean;
import com.welnono.giftcard.bean.GiftData;
import com.welnono.giftcard.http.OkhttpUtils;
import com.welnono.giftcard.login.LoginActivity;
import com.welnono.giftcard.manager.GiftStatusManager;
import com.welnono.giftcard.manager.MessageEvent;
import com.welnono.giftcard.manager.MineStatusManager;
import com.welnono.giftcard.manager.UserManager;
import com.welnono.giftcard.utils.LogUtil;
import com.welnono.giftcard.utils.SharedPrefUtil;
import com.welnono.giftcard.utils.ToastUtil;
import com.welnono.giftcard.utils.ViewPagerTrans;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftFragment extends BaseFragment implements View.OnClickListener, GiftInfoAdapter.ItemClickListener {

    private static final String TAG = "GiftFragment";
    private TextView tvExchange;
    private ImageView imgCardAdd;
    private LinearLayout llUnlogin;
    private LinearLayout llLogin;
    private TextView tvExchanged;
    private ViewPager vpGiftInfo;

    /**
     * viewList holds one GiftView per entry of cardBeanList in the same order, so a pager position
     * is also an index into cardBeanList; requestList holds only the latest response's cards.
     */
    private List<View> viewList;
    private List<CardBean> requestList;
    private List<CardBean> cardBeanList;
    private GiftInfoAdapter giftInfoAdapter;
    /**
     * pageNum is 1, so every successful fetch clears both lists before adding, and a refresh
     * replaces the cards instead of duplicating them.
     */
    private int pageNum = 1;
    private int pageSize = 10;

    public GiftFragment() {
        // Required empty public constructor
    }

    public static GiftFragment createInstance() {
        return new GiftFragment();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_gift;
    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        tvExchange = rootView.findViewById(R.id.gift_tv_exchange);
        imgCardAdd = rootView.findViewById(R.id.gift_img_card_add);
        llUnlogin = rootView.findViewById(R.id.gift_ll_unlogin);
        llLogin = rootView.findViewById(R.id.gift_ll_login);
        tvExchanged = rootView.findViewById(R.id.gift_tv_exchanged);
        vpGiftInfo = rootView.findViewById(R.id.vp_gift_info);
        initData();
    }

    public void initData() {
        viewList = new ArrayList<>();
        requestList = new ArrayList<>();
        cardBeanList = new ArrayList<>();

        // This first adapter wraps the still empty viewList; setData swaps in a new one once cards
        // arrive.
        giftInfoAdapter = new GiftInfoAdapter(getActivity(), viewList, vpGiftInfo);
        vpGiftInfo.setAdapter(giftInfoAdapter);
        vpGiftInfo.setOffscreenPageLimit(2);
        vpGiftInfo.setPageTransformer(true, new ViewPagerTrans());
        giftInfoAdapter.setItemClickListener(this);

        imgCardAdd.setOnClickListener(this);
        tvExchange.setOnClickListener(this);
        tvExchanged.setOnClickListener(this);
        UserManager.getInstance().addLoginListener(loginListener);
        GiftStatusManager.getInstance().addListener(updateListener);

        // When logged out, nothing is fetched now; loginListener triggers the first fetch after
        // login.
        if (UserManager.getInstance().getLogin()) {
            getHttpData();
        }
    }

    private UserManager.LoginListener loginListener = new UserManager.LoginListener() {
        @Override
        public void loginChangeListener(boolean isLogin) {
            LogUtil.i("礼遇页面 isLogin=" + isLogin);
            if (isLogin) {
                getHttpData();
            } else {
                // Logging out only swaps the visible panels; the cards and adapter stay until the
                // next fetch replaces them.
                llLogin.setVisibility(View.GONE);
                llUnlogin.setVisibility(View.VISIBLE);
            }
        }
    };

    private GiftStatusManager.OnGiftUpdateListener updateListener = new GiftStatusManager.OnGiftUpdateListener() {
        @Override
        public void onGiftUpdate() {
            LogUtil.i("更新首页数据===");
            getHttpData();
        }
    };

    public void updateData() {
        LogUtil.i("更新首页数据===");
        getHttpData();
    }

    private void getHttpData() {
        // The dialog started here is stopped in both onSuccess and onError, before any parsing.
        startProgressDialog();
        String memberId = SharedPrefUtil.get("memberId", "");
        // With the defaults this builds gift_list + "?pageNum=1&pageSize=10&status=1"; memberId is
        // sent as a separate argument and is empty when none was stored.
        String url = AllAPI.gift_list + "?pageNum=" + pageNum + "&pageSize=" + pageSize + "&status=" + 1;
        OkhttpUtils.getInstance().get(url, memberId, new OkhttpUtils.HttpCallBack() {
            @Override
            public void onSuccess(String result) {
                stopProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    boolean success = jsonObject.optBoolean("success");
                    String errCode = jsonObject.optString("errCode");
                    String errMsg = jsonObject.optString("errMsg");
                    String data = jsonObject.optString("data");
                    // A success with an empty list clears the cards, stores cardNum 0 and shows
                    // the logged-out layout.
                    if (success && !TextUtils.isEmpty(data)) {
                        GiftData giftData = new Gson().fromJson(data, GiftData.class);
                        // A null list leaves the cards, the count and the layout unchanged, and no
                        // toast is shown.
                        if (giftData.list != null) {
                            requestList.clear();
                            // The clear empties the previous response's list; requestList then
                            // points at the list Gson just built.
                            requestList = giftData.list;
                            if (pageNum == 1) {
                                // viewList must be cleared together with cardBeanList, because
                                // setData adds a GiftView for every card in cardBeanList, not only
                                // for the new ones.
                                viewList.clear();
                                cardBeanList.clear();
                            }
                            cardBeanList.addAll(requestList);
                            // The count is stored and pushed to MineStatusManager before the pager
                            // is rebuilt; three cards store cardNum 3.
                            SharedPrefUtil.put("cardNum", cardBeanList.size());
                            MineStatusManager.getInstance().notifyListener(cardBeanList.size());
                            setData();
                        }
                    } else {
                        // A false success flag or empty data shows errMsg in a toast and logs it
                        // with errCode, while the cards on screen stay as they were.
                        ToastUtil.showShort(getActivity(), "error=" + errMsg);
                        LogUtil.i("errCode=" + errCode + "errMsg=" + errMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String e) {
                stopProgressDialog();
            }

            @Override
            public void onLoadingBefore(Request request) {

            }
        });

    }

    private void setData() {
        LogUtil.i("cardBeans====" + cardBeanList.size());
        if (cardBeanList.size() > 0) {
            llLogin.setVisibility(View.VISIBLE);
            llUnlogin.setVisibility(View.GONE);
            int size = cardBeanList.size();
            for (int i = 0; i < size; i++) {
                GiftView giftView = new GiftView(getActivity());
                CardBean cardBean = cardBeanList.get(i);
                // Each page is labelled with its 1-based place and the total, so the third of five
                // cards shows "3/5".
                giftView.setData(cardBean, (i + 1) + "/" + size);
                viewList.add(giftView);
            }
            // A new adapter is built over the refilled viewList. Its constructor clears the
            // pager's page listeners first, so only this adapter tracks the selected page and
            // reports clicks.
            giftInfoAdapter = new GiftInfoAdapter(getActivity(), viewList, vpGiftInfo);
            giftInfoAdapter.setItemClickListener(this);
            vpGiftInfo.setAdapter(giftInfoAdapter);
            vpGiftInfo.setOffscreenPageLimit(2);
            vpGiftInfo.setPageTransformer(true, new ViewPagerTrans());

        } else {
            // An empty card list shows the logged-out panel even while the user is logged in.
            llLogin.setVisibility(View.GONE);
            llUnlogin.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gift_img_card_add:
                // Logged-out users go to LoginActivity; logged-in users post MessageEvent(1) on
                // EventBus's default bus for whichever subscriber handles it.
                if (!UserManager.getInstance().getLogin()) {
                    startActivity(LoginActivity.createIntent(getActivity()));
                } else {
                    EventBus.getDefault().post(new MessageEvent(1));
                }
                break;
            case R.id.gift_tv_exchange:
            case R.id.gift_tv_exchanged:
                startActivity(WebActivity.createIntent(getActivity(), AllAPI.gift_history));
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        UserManager.getInstance().removeLoginListener(loginListener);
        GiftStatusManager.getInstance().removeListener(updateListener);
    }

    /**
     * position comes from the adapter's currentPosition and indexes cardBeanList, because the
     * pages were built in the same order. A cardId of "42" opens gift_detail ending in
     * "?cardId=42"; WebActivity receives an empty string and 1 as given.
     */
    @Override
    public void onItemClick(int position) {
        CardBean cardBean = cardBeanList.get(position);
        LogUtil.i("现在点击的是=====" + cardBean.cardId);
        String url = AllAPI.gift_detail + cardBean.cardId;
        startActivity(WebActivity.createIntent(mContext, "", url, 1));
    }
}
