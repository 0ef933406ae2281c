/*
 * Robolectric tests of MainActivity's gift and mine tabs against the stub server. Each test logs a
 * member in through Support.login or stores a memberId, then starts MainActivity with start, which
 * waits for the card-list request and drops the activities launched so far. The tests then check
 * view visibility, texts, the stored cardNum and the next started activity. page finds a ViewPager
 * page by its count text, and nextStarted reduces an intent to its class name and web_url so an
 * assert fits on one line.
 */
package com.welnono.giftcard;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.welnono.giftcard.api.AllAPI;
import com.welnono.giftcard.gift.GiftView;
import com.welnono.giftcard.login.LoginActivity;
import com.welnono.giftcard.manager.UserManager;
import com.welnono.giftcard.utils.SharedPrefUtil;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GiftAndMineTest {

    /**
     * The stub's data file gives this phone two cards of status 1 and one of status 2.
     */
    private static final String OWNER = "13800138000";

    /**
     * setup runs create, start and resume; awaitHttp lets the card-list request finish and runs
     * its posted callback. Clearing the started activities afterwards means later nextStarted
     * calls see only what the test itself triggers.
     */
    private static ActivityController<MainActivity> start() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Support.awaitHttp();
        shadowOf(controller.get()).clearNextStartedActivities();
        return controller;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * The pager is measured at a fixed 1080 by 1600 px before its children are scanned. Pages are
     * told apart by their count text, such as "1/2", and null means no child shows that text.
     */
    private static GiftView page(MainActivity activity, String number) {
        ViewPager pager = activity.findViewById(R.id.vp_gift_info);
        pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (text(pager.getChildAt(i), R.id.gift_tv_card_count).equals(number)) {
                return (GiftView) pager.getChildAt(i);
            }
        }
        return null;
    }

    private static String nextStarted(MainActivity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Gives null when nothing was started. Otherwise the absent web_url extra becomes "null"
        // through string concatenation, which is why login asserts expect the class name followed
        // by " null".
        return intent == null ? null : intent.getComponent().getClassName() + " " + intent.getStringExtra("web_url");
    }

    @Test
    public void loggedInTheGiftTabShowsTheMembersCardsAndTheProfileCountsThem() {
        Support.login(OWNER);
        try (ActivityController<MainActivity> controller = start()) {
            MainActivity activity = controller.get();
            assertEquals(View.VISIBLE, activity.findViewById(R.id.gift_ll_login).getVisibility());
            // Two pages for an owner with three cards: the two cards of status 1 have pages and
            // the status 2 card has none.
            assertEquals(2, ((ViewPager) activity.findViewById(R.id.vp_gift_info)).getAdapter().getCount());
            GiftView first = page(activity, "1/2");
            assertEquals("请于2027-12-31前完成兑换", text(first, R.id.gift_card_tv_time));
            ViewGroup products = first.findViewById(R.id.gift_ll_card_info);
            // The first card lists two products; the second row, index 1, is checked by name.
            assertEquals(2, products.getChildCount());
            assertEquals("东北木耳 250g", text(products.getChildAt(1), R.id.item_product_tv_name));
            assertNotNull(page(activity, "2/2"));
            // cardNum is stored as 2, matching the pages rather than all three cards, and the
            // profile line below shows the same count.
            assertEquals(2, SharedPrefUtil.get("cardNum", 0));

            ((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTab(2);
            // idle runs what the tab change left queued on the main looper before the mine views
            // are read.
            shadowOf(getMainLooper()).idle();
            assertEquals("用户8000", text(activity.findViewById(R.id.mine_ll_login), R.id.mine_tv_name));
            assertEquals("您已拥有礼品卡：2张", text(activity.findViewById(R.id.mine_ll_login), R.id.mine_tv_count));
            assertEquals(View.VISIBLE, activity.findViewById(R.id.mine_tv_login_out).getVisibility());
        }
    }

    @Test
    public void loginAndLogoutSwitchTheGiftTabLive() {
        // Starts logged out and changes login while the activity stays open, so the gift tab has
        // to follow login changes without a restart.
        try (ActivityController<MainActivity> controller = start()) {
            MainActivity activity = controller.get();
            assertEquals(View.VISIBLE, activity.findViewById(R.id.gift_ll_unlogin).getVisibility());
            Support.login(OWNER);
            Support.awaitHttp();
            assertEquals(View.VISIBLE, activity.findViewById(R.id.gift_ll_login).getVisibility());
            // a member whose card list comes back empty
            Support.login("13600136000");
            Support.awaitHttp();
            // An empty card list shows the logged-out view, as if no one were logged in.
            assertEquals(View.VISIBLE, activity.findViewById(R.id.gift_ll_unlogin).getVisibility());
            assertEquals(View.GONE, activity.findViewById(R.id.gift_ll_login).getVisibility());
            // The -1 default shows that 0 was actually written rather than never stored.
            assertEquals(0, SharedPrefUtil.get("cardNum", -1));
            // The asserts follow directly, with no awaitHttp, so the switch to the logged-out view
            // has to happen within setLogin.
            UserManager.getInstance().setLogin(false);
            assertEquals(View.VISIBLE, activity.findViewById(R.id.gift_ll_unlogin).getVisibility());
            assertEquals(View.GONE, activity.findViewById(R.id.gift_ll_login).getVisibility());
        }
    }

    @Test
    public void refusedCardListToasts() {
        // The stub is started by hand because no login ran. M404 is a member id the stub refuses,
        // and the toast text is checked in full, error= prefix included.
        Support.startStub();
        SharedPrefUtil.put("memberId", "M404");
        try (ActivityController<MainActivity> controller = start()) {
            assertEquals("error=会员不存在", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void cardAndExchangeLinksOpenTheirPagesAndAddCardAsksForTheCard() {
        // Logged out, adding a card opens LoginActivity with no web_url, while the exchange link
        // opens the history page without needing a login.
        try (ActivityController<MainActivity> controller = start()) {
            MainActivity activity = controller.get();
            activity.findViewById(R.id.gift_img_card_add).performClick();
            assertEquals(LoginActivity.class.getName() + " null", nextStarted(activity));
            activity.findViewById(R.id.gift_tv_exchange).performClick();
            assertEquals(WebActivity.class.getName() + " " + AllAPI.gift_history, nextStarted(activity));
        }
        Support.login(OWNER);
        try (ActivityController<MainActivity> controller = start()) {
            MainActivity activity = controller.get();
            // Clicking the "1/2" page opens its card's detail: gift_detail plus the card number
            // C1001, with toflag 1.
            page(activity, "1/2").performClick();
            Intent detail = shadowOf(activity).getNextStartedActivity();
            assertEquals(AllAPI.gift_detail + "C1001", detail.getStringExtra("web_url"));
            assertEquals(1, detail.getIntExtra("toflag", 0));
            activity.findViewById(R.id.gift_tv_exchanged).performClick();
            assertEquals(WebActivity.class.getName() + " " + AllAPI.gift_history, nextStarted(activity));
            // Logged in, the add button shows the hold-the-card popup instead of opening login;
            // idle lets the popup show before its text is read.
            activity.findViewById(R.id.gift_img_card_add).performClick();
            shadowOf(getMainLooper()).idle();
            assertEquals("请将礼品卡贴近手机背面", MainActivityTest.popupText());
        }
    }

    @Test
    public void logoutResetsTheProfileAndOpensLoginASecondLater() {
        Support.login(OWNER);
        try (ActivityController<MainActivity> controller = start()) {
            MainActivity activity = controller.get();
            ((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTab(2);
            shadowOf(getMainLooper()).idle();
            View header = activity.findViewById(R.id.mine_ll_login);
            // While logged in, neither the header click nor the logout click starts an activity,
            // as the assertNull below shows.
            header.performClick();
            activity.findViewById(R.id.mine_tv_login_out).performClick();
            assertEquals("立即登录", text(header, R.id.mine_tv_name));
            assertEquals("登录查看您的礼品卡", text(header, R.id.mine_tv_count));
            assertEquals(View.GONE, activity.findViewById(R.id.mine_tv_login_out).getVisibility());
            assertNull(nextStarted(activity));
            // The login page opens only once the main looper has advanced one second after logout.
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(LoginActivity.class.getName() + " null", nextStarted(activity));

            // Once logged out, the header itself opens login straight away.
            header.performClick();
            assertEquals(LoginActivity.class.getName() + " null", nextStarted(activity));
        }
    }

    @Test
    public void orderEntriesOpenTheOrderPagesOrLogin() {
        // entries and urls are parallel arrays: the i-th entry must open the i-th url, so the
        // order of both must be kept together.
        int[] entries = {R.id.mine_tv_order_all, R.id.mine_ll_order_fahuo, R.id.mine_ll_order_shouhuo,
                R.id.mine_ll_order_tihuo, R.id.mine_ll_order_done, R.id.mine_ll_order_address};
        String[] urls = {AllAPI.gift_order, AllAPI.gift_order + "?status=1", AllAPI.gift_order + "?status=2",
                AllAPI.gift_order + "?status=21", AllAPI.gift_order + "?status=3", AllAPI.gift_address};
        try (ActivityController<MainActivity> controller = start()) {
            MainActivity activity = controller.get();
            ((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTab(2);
            shadowOf(getMainLooper()).idle();
            // Logged out, each of the six entries opens LoginActivity instead of its page.
            for (int entry : entries) {
                activity.findViewById(entry).performClick();
                assertEquals(LoginActivity.class.getName() + " null", nextStarted(activity));
            }
            // Storing memberId and then calling setLogin(true) logs in without the SMS flow;
            // awaitHttp lets any request the login change starts finish first.
            SharedPrefUtil.put("memberId", "M1");
            UserManager.getInstance().setLogin(true);
            Support.awaitHttp();
            for (int i = 0; i < entries.length; i++) {
                activity.findViewById(entries[i]).performClick();
                Intent page = shadowOf(activity).getNextStartedActivity();
                assertEquals(urls[i], page.getStringExtra("web_url"));
                // The first five entries, indexes 0 to 4, are order lists; the sixth, index 5, is
                // the address page.
                assertEquals(i < 5 ? "订单列表" : "收货地址", page.getStringExtra("web_title"));
            }
        }
    }
}
