/*
 * Checks the three phone permissions the call listener needs and, if any is missing, requests all
 * of them together. The answer arrives in the activity's onRequestPermissionsResult with
 * REQUEST_CODE_PHONE.
 */
package hfy.duanxin.guaji.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * 挂机监听所需的电话权限检查。
 */
public class CheckPermission {
    public static final int REQUEST_CODE_PHONE = 1006;

    /**
     * PhoneCallReceiver 需要：读电话状态；读通话记录（Android 9 起没有它广播里拿不到来电号码）；
     * 以及接收去电广播（NEW_OUTGOING_CALL）的权限。
     * 缺任何一个时三个一起申请。三个一起申请也避开了 MainActivity.onRequestPermissionsResult
     * 把"两个结果"都当成联系人授权的处理。
     */
    private static final String[] PHONE_PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_CALL_LOG,
            Manifest.permission.PROCESS_OUTGOING_CALLS
    };

    /**
     * 已全部授权返回 true；否则向用户申请（请求码 REQUEST_CODE_PHONE）并返回 false。
     */
    public static boolean isReadPhonePermission(Activity activity) {
        // The loop stops at the first missing permission, so only one request is made per call
        // even when several are missing.
        for (String permission : PHONE_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, PHONE_PERMISSIONS, REQUEST_CODE_PHONE);
                return false;
            }
        }
        return true;
    }
}
