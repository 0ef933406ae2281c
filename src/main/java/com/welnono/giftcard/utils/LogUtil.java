/*
 * Wraps android.util.Log so that messages are written only when DEBUG is true, and are skipped
 * when null or empty. Single-argument methods log under the mt_gift tag; two-argument ones use the
 * caller's tag.
 */
package com.welnono.giftcard.utils;

import android.text.TextUtils;
import android.util.Log;

import com.welnono.giftcard.base.GiftApplication;

/**
 * 日志输出封装类
 */

public class LogUtil {

    public static final String TAG = "mt_gift";
    /**
     * Copied from GiftApplication.IS_DEBUG when this class is first loaded, so later changes there
     * are not picked up, but the field is public and can be set directly.
     */
    public static boolean DEBUG=GiftApplication.IS_DEBUG;

    public static void v(String text)
    {
        if(TextUtils.isEmpty(text))return;
        if(DEBUG)
        {
            Log.v(TAG, text);
        }
    }

    public static void v(String TAG,String text)
    {
        if(TextUtils.isEmpty(text))return;
        if(DEBUG)
        {
            Log.v(TAG,text);
        }
    }

    public static void d(String message)
    {
        if(TextUtils.isEmpty(message))return;
        if(DEBUG)
        {
            Log.d(TAG, message);
        }
    }

    public static void i(String text)
    {
        if(TextUtils.isEmpty(text))return;
        if(DEBUG)
        {
            Log.i(TAG, text);
        }
    }

    public static void i(String TAG,String text)
    {
        if(TextUtils.isEmpty(text))return;
        if(DEBUG)
        {
            Log.i(TAG,text);
        }
    }

    public static void w(String text)
    {
        if(TextUtils.isEmpty(text))return;
        if(DEBUG)
        {
            Log.w(TAG, text);
        }
    }

    public static void w(String TAG,String text)
    {
        if(TextUtils.isEmpty(text))return;
        if(DEBUG)
        {
            Log.w(TAG,text);
        }
    }

    public static void e(int text_id)
    {
        // The int is turned into its decimal text, so e(0) logs "0" and is never skipped as empty.
        e("" + text_id);
    }

    public static void e(String text)
    {
        if(TextUtils.isEmpty(text))return;
        if(DEBUG)
        {
            Log.e(TAG,text);
        }
    }

    public static void e(String TAG,String text)
    {
        if(TextUtils.isEmpty(text))return;
        if(DEBUG)
        {
            Log.e(TAG,text);
        }
    }

    public static void d(String TAG,String text)
    {
        if(TextUtils.isEmpty(text))return;
        if(DEBUG)
        {
            // Only this overload falls back to the default tag when the given tag is null or
            // empty.
            Log.d(TextUtils.isEmpty(TAG)?LogUtil.TAG:TAG,text);
        }
    }
}
