/*
 * Hosts the app's three-tab home screen and turns scanned NfcV tags into a gift-detail web page.
 * initView sets up the status bar and tab host, then runs initData and initEvent, which build the
 * tabs, prepare NFC dispatch and set the login state from the stored member id. Tag intents arrive
 * either as the launch intent, checked once in nfcInit, or through onNewIntent while foreground
 * dispatch is enabled between onResume and onPause. resolveIntent reads the tag UID, and checkUid
 * either shows the error popup or opens WebActivity on AllAPI.gift_detail with the UID appended.
 * The back key closes the popup or needs a second press within two seconds to exit.
 */
package com.welnono.giftcard;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.NfcV;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.welnono.giftcard.api.AllAPI;
import com.welnono.giftcard.base.BaseActivity;
import com.welnono.giftcard.gift.GiftFragment;
import com.welnono.giftcard.login.LoginActivity;
import com.welnono.giftcard.manager.MessageEvent;
import com.welnono.giftcard.manager.SystemBarTintManager;
import com.welnono.giftcard.manager.UserManager;
import com.welnono.giftcard.mine.MineFragment;
import com.welnono.giftcard.nfc.CenterFragment;
import com.welnono.giftcard.nfc.NfcVUtil;
import com.welnono.giftcard.utils.LogUtil;
import com.welnono.giftcard.utils.SharedPrefUtil;
import com.welnono.giftcard.utils.ToastUtil;
import com.welnono.giftcard.view.MyTabHost;
import com.welnono.giftcard.view.ShowInfoPopup;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "MainActivity";
    private LayoutInflater layoutInflater;
    private MyTabHost mTabHost;
    private ImageView main_image_center;
    /**
     * True only during the two seconds after a first back press; exitHandler resets it.
     */
    private boolean isExit = false;

    /**
     * These three arrays run in parallel, index i describing one tab, and stay empty until
     * initData fills them.
     */
    private Class[] classes = {};
    private int[] images = {};

    private String[] mainTabArray = {};
    private NfcAdapter nfcAdapter;
    private PendingIntent mPendingIntent;
    private IntentFilter[] intentFiltersArray;
    private String[][] techListsArray;
    private byte[] tagUid;
    private Tag mTag;

    public static Intent createIntent(Context context) {
        return new Intent(context, MainActivity.class);
    }

    @Override
    public void initView() {
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        // 激活状态栏设置
        tintManager.setStatusBarTintEnabled(true);
        // 设置一个颜色给系统栏
        tintManager.setStatusBarTintResource(R.color.transparent);

        // Lays content out behind the status bar and asks for dark status-bar icons.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        layoutInflater = LayoutInflater.from(this);

        mTabHost = findViewById(android.R.id.tabhost);

        // setup must run before any addTab call; fragments for each tab are placed in
        // realtabcontent.
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

        main_image_center = findViewById(R.id.main_image_center);

        // initData needs layoutInflater and mTabHost, so it must follow the lines above.
        initData();
        initEvent();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main_tab;
    }

    public void initData() {
        classes = new Class[]{GiftFragment.class, CenterFragment.class, MineFragment.class};
        images = new int[]{R.drawable.tab_liyu, R.mipmap.ic_nfc, R.drawable.tab_mine};
        mainTabArray = new String[]{"礼遇", "nfc", "我的"};
        // The loop is bounded by images.length, so classes and mainTabArray must have at least as
        // many entries.
        for (int i = 0; i < images.length; i++) {
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec(mainTabArray[i]);

            tabSpec.setIndicator(getTabItemView(i));

            mTabHost.addTab(tabSpec, classes[i], null);
        }

        // With three tabs, 3 / 2 = 1 selects the middle nfc tab; replacing its click listener
        // stops taps from switching to it, leaving the centre action to main_image_center.
        mTabHost.getTabWidget().getChildTabViewAt(images.length / 2).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // Tab ids are the mainTabArray labels, so renaming a label also requires changing
                // its case here.
                switch (tabId) {
                    case "礼遇":
                        getWindow().getDecorView().setSystemUiVisibility(
                                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                        break;
                    case "nfc":
                        main_image_center.setImageResource(R.mipmap.ic_nfc);
                        break;
                    case "我的":
                        // Dropping SYSTEM_UI_FLAG_LIGHT_STATUS_BAR switches this tab back to light
                        // status-bar icons.
                        getWindow().getDecorView().setSystemUiVisibility(
                                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                        break;
                }
            }
        });

        nfcInit();

        // A missing memberId falls back to "", which counts as logged out.
        String memId = SharedPrefUtil.get("memberId", "");
        if (TextUtils.isEmpty(memId)) {
            UserManager.getInstance().setLogin(false);
        } else {
            UserManager.getInstance().setLogin(true);
        }
    }

    private void nfcInit() {
        // 初始化NFC相关
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        // SINGLE_TOP makes tag intents reach this running instance through onNewIntent instead of
        // stacking a new activity.
        mPendingIntent = PendingIntent.getActivity(
                this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);

        IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
        try {
            ndef.addDataType("*/*");    /* Handles all MIME based dispatches.
                                       You should specify only the ones that you need. */
        } catch (IntentFilter.MalformedMimeTypeException e) {
            // A malformed MIME type is rethrown unchecked, which aborts initialisation.
            throw new RuntimeException("fail", e);
        }
        intentFiltersArray = new IntentFilter[]{ndef,};
        techListsArray = new String[][]{new String[]{NfcV.class.getName()}};

        // 当没有用其他应用来扫描nfc时，接收处理这次Intent
        resolveIntent(getIntent());
    }

    /**
     * Only the three NFC discovery actions are handled; an ordinary launch intent passes through
     * untouched.
     */
    private void resolveIntent(Intent intent) {
        String action = intent.getAction();
        if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)
                || NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)
                || NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
            // 在intent中获取从NFC设备返回的标签
            Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            mTag = tag;
            // NfcV.get returns null for tags without NfcV support, so such tags are ignored
            // without feedback.
            NfcV nfcV = NfcV.get(tag);
            if (nfcV != null) {
                try {
                    // 建立连接
                    nfcV.connect();
                    nfcV.getTag().getTechList();
                    tagUid = tag.getId();
                    NfcVUtil nfcVUtil = new NfcVUtil(nfcV);
                    uid = nfcVUtil.getUID();

                    LogUtil.i("🚀UID====" + uid);

                    checkUid(uid);

                } catch (IOException e) {
                    // An I/O failure during connect or read only logs the tag, so checkUid is
                    // never reached and no popup appears.
                    Log.d("NFCService", nfcV.toString());
                } finally {
                    // Closing in finally releases the tag connection on both paths; an error from
                    // close is swallowed.
                    try {
                        nfcV.close();
                    } catch (IOException e) {

                    }
                }

            }
        }
    }

    private ShowInfoPopup showInfoPopup;
    private String uid;

    private void checkUid(String uid) {
        // A null or empty UID shows the popup with status 2 and load 1.
        if (TextUtils.isEmpty(uid)) {
            showPopup(2, 1);
        } else {
            // For example, a UID "e004ab" becomes "E004AB" and the page opened is gift_detail
            // followed by E004AB.
            uid = uid.toUpperCase();
            String domainUrl = AllAPI.gift_detail;

            domainUrl += uid;
            // Any open popup is dismissed before the web page starts.
            closePopup();

            Intent intent = WebActivity.createIntent(this, domainUrl);
            startActivity(intent);

            uid = null;
            LogUtil.i("🚀UID====" + uid);
        }
    }

    /**
     * An open popup is updated in place; otherwise, including when one exists but is hidden, a new
     * ShowInfoPopup is created.
     */
    public void showPopup(int status, int load) {
        if (showInfoPopup != null && showInfoPopup.isShowing()) {
            showInfoPopup.setData("", status, load);
        } else {
            showInfoPopup = new ShowInfoPopup(this, this);
            showInfoPopup.setData("", status, load);
        }

        // showAtLocation runs on both paths, centred on the window's decor view.
        showInfoPopup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    private void closePopup() {
        if (showInfoPopup != null) {
            showInfoPopup.dismiss();
        }
    }

    private View getTabItemView(int i) {
        View view = layoutInflater.inflate(R.layout.item_tab, null);

        ImageView imageView = view.findViewById(R.id.img_indicator);
        imageView.setImageResource(images[i]);

        TextView textView = view.findViewById(R.id.tv_indicator);
        textView.setText(mainTabArray[i]);

        // For three tabs i == 1, the middle one: its icon is removed and its label hidden while
        // still keeping its space.
        if (i == images.length / 2) {
            imageView.setVisibility(View.GONE);
            textView.setVisibility(View.INVISIBLE);
        }

        return view;
    }

    public void initEvent() {
        main_image_center.setOnClickListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here: a visible popup is closed first, otherwise the
        // double-press exit logic runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (showInfoPopup != null && showInfoPopup.isShowing()) {
                showInfoPopup.dismiss();
            } else {
                exitProgram();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void exitProgram() {
        if (!isExit) {
            isExit = true;
            ToastUtil.showShort(mContext, "再按一次\"退出\"程序");
            // The delayed message clears isExit after 2000 ms, so a second press must come within
            // that window.
            exitHandler.sendEmptyMessageDelayed(0, 2000);
        } else {
            finish();
            // System.exit ends the whole process after finishing this activity.
            System.exit(0);
        }
    }

    /**
     * Created during activity construction, this Handler posts to the thread that built the
     * activity.
     */
    public Handler exitHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            isExit = false;
        }
    };

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.main_image_center) {

            // Users who are not logged in go to LoginActivity; logged-in users get the popup with
            // status 0 and load 0.
            if (!UserManager.getInstance().getLogin()) {
                Intent intent = LoginActivity.createIntent(this);
                startActivity(intent);
            } else {
                showPopup(0, 0);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.i(TAG, "onNewIntent: ");
        // setIntent makes getIntent return the tag intent; with a null adapter nothing is done,
        // and a disabled adapter only shows a toast.
        setIntent(intent);
        if (nfcAdapter != null) {
            if (nfcAdapter.isEnabled()) {
                resolveIntent(getIntent());
            } else {
                ToastUtil.showShort(this, "请打开nfc功能！");
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Registration is paired with onResume because EventBus rejects registering the same
        // subscriber twice; events posted while paused are not received.
        EventBus.getDefault().unregister(this);
        if (nfcAdapter != null) {
            // Foreground dispatch may only be active while resumed, so it is turned off before
            // pausing.
            nfcAdapter.disableForegroundDispatch(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
        if (nfcAdapter != null) {
            // Passing null filters and tech lists sends every discovered tag to this activity
            // while it is resumed.
            nfcAdapter.enableForegroundDispatch(this, mPendingIntent, null, null);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Only status 1 opens the popup, and it does so without checking login; other statuses are
        // ignored.
        if (event.status == 1) {
            LogUtil.i("event fragment 调用 showPopup");
            showPopup(0, 0);
        }
    }
}
