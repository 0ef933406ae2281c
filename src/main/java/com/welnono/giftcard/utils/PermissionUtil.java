/*
 * Wraps Android runtime permission requests for activities, support fragments and platform
 * fragments. A caller starts with checkPermissions, which finds the still-denied permissions and
 * then does one of three things: it reports success through IPermission.onGranted, requests the
 * denied permissions, or shows a settings dialog when a rationale is due and the callback agrees.
 * The host must forward its onRequestPermissionsResult to the matching method here, which calls
 * onGranted only when every result is granted and otherwise shows the same dialog. That dialog
 * lives in a static field, and either of its buttons finishes the activity it belongs to.
 */
package com.welnono.giftcard.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description Android6.0请求动态权限
 */
public class PermissionUtil {
    private static final String TAG = PermissionUtil.class.getSimpleName();

    /**
     * Callback for one check-and-request cycle; the int code given to checkPermissions is handed
     * back to both methods, so one callback can serve several requests.
     */
    public interface IPermission {
        /**
         * 拒绝权限执行showRational说明权限用随之弹出提示框，可以用来做一些说明工作
         * 返回true:则本次执行提示框，反之不执行
         */
        boolean showRational(int code);

        /**
         * 所有权限获取成功！
         */
        void onGranted(int code);

    }

    /**
     * Request codes passed to requestPermissions and returned unchanged in the result callback and
     * in IPermission calls; this class never interprets them.
     */
    public static final int CODE_RECORD_AUDIO = 0;//录音权限
    public static final int CODE_GET_ACCOUNTS = 1;//联系人权限
    public static final int CODE_READ_PHONE_STATE = 2;//设备权限
    public static final int CODE_CALL_PHONE = 3;//设备权限
    public static final int CODE_CAMERA = 4;
    public static final int CODE_ACCESS_FINE_LOCATION = 5;
    public static final int CODE_ACCESS_COARSE_LOCATION = 6;
    public static final int CODE_READ_EXTERNAL_STORAGE = 7;
    public static final int CODE_WRITE_EXTERNAL_STORAGE = 8;
    public static final int CODE_WRITE_EXTERNAL_STORAGE2 = 18;
    public static final int REQUEST_CODE_MORE = 9;
    public static final int CODE_BLUETOOTH = 10;
    public static final int CODE_CAMERA2 = 14;


    /**
     * Permission names from Manifest.permission; the GET_ACCOUNTS constant holds READ_CONTACTS,
     * which permissionText describes as the contacts permission.
     */
    public static final String PERMISSION_GET_ACCOUNTS = Manifest.permission.READ_CONTACTS;
    public static final String PERMISSION_RECORD_AUDIO = Manifest.permission.RECORD_AUDIO;
    public static final String PERMISSION_READ_PHONE_STATE = Manifest.permission.READ_PHONE_STATE;
    public static final String PERMISSION_CALL_PHONE = Manifest.permission.CALL_PHONE;
    public static final String PERMISSION_CAMERA = Manifest.permission.CAMERA;
    public static final String PERMISSION_ACCESS_FINE_LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;
    public static final String PERMISSION_ACCESS_COARSE_LOCATION = Manifest.permission.ACCESS_COARSE_LOCATION;
    public static final String PERMISSION_READ_EXTERNAL_STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;
    public static final String PERMISSION_WRITE_EXTERNAL_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    public static final String PERMISSION_BLUETOOTH = Manifest.permission.BLUETOOTH;


    /**
     * Entry point for a FragmentActivity host; the two overloads below do the same for support and
     * platform fragments, and all three lead to handleRequestPermissions.
     */
    public static <T extends FragmentActivity> void checkPermissions(T object, int code, IPermission iPermission, String... permissions) {
        handleRequestPermissions(object, code, iPermission, permissions);
    }

    public static <T extends Fragment> void checkPermissions(T object, int code, IPermission iPermission, String... permissions) {
        handleRequestPermissions(object, code, iPermission, permissions);
    }

    public static <T extends android.app.Fragment> void checkPermissions(T object, int code, IPermission iPermission, String... permissions) {
        handleRequestPermissions(object, code, iPermission, permissions);
    }

    /**
     * Must be called from the host's own onRequestPermissionsResult with the arrays it received
     * and the same callback used for the check, so that onGranted or the dialog follows the user's
     * answer.
     */
    public static void onRequestPermissionsResult(Activity mActivity, int requestCode, String[] permissions,
                                                  int[] grantResults, IPermission iPermission) {
        requestResult(mActivity, requestCode, permissions, grantResults, iPermission);
    }

    public static void onRequestPermissionsResult(Fragment fragment, int requestCode, String[] permissions,
                                                  int[] grantResults, IPermission iPermission) {
        requestResult(fragment, requestCode, permissions, grantResults, iPermission);
    }

    public static void onRequestPermissionsResult(android.app.Fragment fragment, int requestCode, String[] permissions,
                                                  int[] grantResults, IPermission iPermission) {
        requestResult(fragment, requestCode, permissions, grantResults, iPermission);
    }


    /**
     * Requests the permissions as given, without checking which are already granted and without
     * any callback; with no arguments the list is empty and nothing is requested.
     */
    public static <T> void requestPermission(T object, int code, String... permissions) {
        List<String> mList = new ArrayList<String>();
        for (String s : permissions) {
            mList.add(s);
        }
        requestPermissions(object, code, mList);
    }

    /**
     * A null or empty list returns early; otherwise the list is requested as is, including
     * permissions already granted.
     */
    public static <T> void requestPermission(T object, int code, List<String> mList) {
        if (mList == null || mList.size() == 0) {
            return;
        }
        requestPermissions(object, code, mList);
    }

    /**
     * Throws IllegalArgumentException for a null context or a null or empty permission name. Below
     * API 23 it answers true, because permissions there are granted at install time.
     */
    public static boolean checkSelfPermission(Context mContext, String permission) {
        if (mContext == null || TextUtils.isEmpty(permission)) {
            throw new IllegalArgumentException("invalidate params: the params is null !");
        }
        Context context = mContext.getApplicationContext();
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(context, permission) : true;
    }

    /**
     * Throws for a null host or an empty permission list, even on devices where it would otherwise
     * report success at once.
     */
    private static <T> void handleRequestPermissions(T object, int code, IPermission iPermission, String... permissions) {
        if (object == null || null == permissions || permissions.length == 0) {
            throw new IllegalArgumentException("invalidate params");
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The host is resolved to its Activity because both the permission state and the
            // rationale flag are looked up on an Activity.
            Activity mContext = getActivity(object);
            List<String> permissionList = getDeniedPermissions(mContext, permissions);
            if (permissionList != null && permissionList.size() > 0) {
                List<String> mRequestedList = new ArrayList<String>();
                for (String p : permissionList) {
                    // Keeps only the denied permissions for which the system says a rationale
                    // should be shown.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(mContext,
                            p)) {
                        mRequestedList.add(p);
                    }
                }
                boolean isRational = false;
                // showRational is asked whenever anything is denied, but its answer only matters
                // when the rationale list is non-empty.
                if (null != iPermission)
                    isRational = iPermission.showRational(code);
                // Example: CAMERA and CALL_PHONE are checked, only CAMERA is denied, a rationale
                // is due, and showRational returns true; the dialog is shown for CAMERA and no
                // system request is made. If showRational returns false, CAMERA alone is
                // requested.
                if (mRequestedList.size() > 0 && isRational) {
                    if (null != iPermission)
                        showMessageOKCancel(object, mRequestedList);
                } else {
                    requestPermissions(object, code, permissionList);
                }
            } else {
                // Nothing denied, so success is reported without any system prompt.
                if (null != iPermission)
                    iPermission.onGranted(code);
            }
        } else {
            // Below API 23 nothing is checked and success is reported at once.
            if (null != iPermission)
                iPermission.onGranted(code);
        }
    }

    /**
     * Returns null for any other type, which showMessageOKCancel treats as having no activity to
     * attach to.
     */
    private static <T> Activity getActivity(T o) {
        return o instanceof Activity ? (Activity) o : o instanceof Fragment ? ((Fragment) o)
                .getActivity() : o instanceof android.app.Fragment ? ((android.app.Fragment) o)
                .getActivity() : o instanceof FragmentActivity ? (FragmentActivity) o : null;
    }


    /**
     * Dispatches on the host type so the result comes back to that host's
     * onRequestPermissionsResult; a host of any other type gets no request.
     */
    private static <T> void requestPermissions(T object, int code, List<String> permissions) {
        if (null == permissions || permissions.size() == 0)
            return;
        if (object instanceof Activity)
            ((Activity) object).requestPermissions(permissions
                    .toArray(new String[permissions.size()]), code);
        else if (object instanceof Fragment)
            ((Fragment) object).requestPermissions(permissions
                    .toArray(new String[permissions.size()]), code);
        else if (object instanceof android.app.Fragment)
            ((android.app.Fragment) object).requestPermissions(permissions
                    .toArray(new String[permissions.size()]), code);
    }

    /**
     * Returns null for a null context or empty input; otherwise returns a list, possibly empty, of
     * the permissions checkSelfPermission reports as not granted, in the order given.
     */
    private static List<String> getDeniedPermissions(Context mContext, String... permissions) {
        if (mContext == null || null == permissions || permissions.length == 0)
            return null;
        List<String> permissionList = new ArrayList<String>();

        for (String p : permissions) {
            if (!checkSelfPermission(mContext, p)) {
                permissionList.add(p);
            }
        }
        return permissionList;
    }

    private static <T> void requestResult(T object, int code, @NonNull String[] permissions,
                                          @NonNull int[] grantResults, IPermission iPermission) {
        List<String> mList = new ArrayList<String>();
        // Walks the two parallel arrays by index, taking permissions[i] as the name for
        // grantResults[i]. Example: CAMERA granted and CALL_PHONE denied leaves CALL_PHONE in the
        // list, so the dialog is shown and onGranted is not called.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                mList.add(permissions[i]);
            }
        }
        if (mList.size() > 0) {
            if (null != iPermission)
                showMessageOKCancel(object, mList);
        } else if (grantResults.length > 0) {
            // An interrupted request comes back with empty arrays and grants nothing.
            if (null != iPermission)
                iPermission.onGranted(code);
        }
    }

    private static <T> void showMessageOKCancel(T object, List<String> mList) {
        final Activity mContext = getActivity(object);
        // the dialog cannot be attached to a missing or finishing activity
        if (mContext == null || mContext.isFinishing()) {
            return;
        }
        // The dialog is static and reused as is while its activity asks again. A reshown dialog
        // keeps its first message, and the new list is ignored; another activity gets a new one.
        if (alertDialog != null && alertDialog.getOwnerActivity() == mContext) {
            alertDialog.show();
        } else {
            // The message has one line per known permission from permissionText, followed by
            // directions to change the permission in the system settings.
            alertDialog = new AlertDialog.Builder(mContext)
                    .setTitle("权限申请")
                    .setMessage(
                            permissionText(mList)
                                    + "请在“设置-应用管理-礼卡会所-权限管理”中修改权限配置")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Both buttons drop the static dialog first, so the next request
                            // builds a fresh one.
                            cancelPermissionDialog();
                            openSettingActivity(mContext);
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            cancelPermissionDialog();
                            // Cancelling also finishes the activity that asked.
                            mContext.finish();
                        }
                    }).create();
            alertDialog.setOwnerActivity(mContext);
            alertDialog.show();
        }
    }


    /**
     * Adds one line of text for each known permission, in list order. Others, such as RECORD_AUDIO
     * or BLUETOOTH, add nothing, so the result can be empty. Fine and coarse location give the
     * same line, so denying both repeats it.
     */
    public static String permissionText(List<String> permissions) {
        StringBuilder permissionText = new StringBuilder();
        for (String permission : permissions) {
            if (permission.equals(Manifest.permission.READ_CONTACTS)) {
                permissionText.append("“礼卡会所”需要您的通讯录权限\n");
            } else if (permission.equals(Manifest.permission.READ_PHONE_STATE)) {
                permissionText.append("“礼卡会所”需要您的手机权限\n");
            } else if (permission.equals(Manifest.permission.CALL_PHONE)) {
                permissionText.append("“礼卡会所”需要您的电话权限\n");
            } else if (permission.equals(Manifest.permission.CAMERA)) {
                permissionText.append("“礼卡会所”需要您的相机权限\n");
            } else if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                permissionText.append("“礼卡会所”需要您的位置权限\n");
            } else if (permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                permissionText.append("“礼卡会所”需要您的位置权限\n");
            } else if (permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                permissionText.append("“礼卡会所”需要您的读取权限\n");
            } else if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                permissionText.append("“礼卡会所”需要您的存储权限\n");
            }
        }
        return permissionText.toString();
    }

    /**
     * One dialog, for the activity that asked last. It keeps that activity referenced until it is
     * cancelled or another activity gets its own.
     */
    private static AlertDialog alertDialog = null;

    /**
     * Cancelling the dialog and clearing the field releases the held activity and makes the next
     * showMessageOKCancel create a new dialog.
     */
    private static void cancelPermissionDialog() {
        if (null != alertDialog) {
            alertDialog.cancel();
            alertDialog = null;
        }
    }

    /**
     * Opens the system app-details screen for this package through a package: URI, then finishes
     * the calling activity, so it is gone when the user returns from settings.
     */
    private static void openSettingActivity(Activity mContext) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        LogUtil.i("getPackageName(): " + mContext.getPackageName());
        Uri uri = Uri.fromParts("package", mContext.getPackageName(), null);
        intent.setData(uri);
        mContext.startActivity(intent);
        mContext.finish();
    }
}
