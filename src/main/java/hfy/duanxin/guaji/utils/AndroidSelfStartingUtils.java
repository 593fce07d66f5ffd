/*
 * Opens the auto-start management screen of the phone maker detected by RomUtil, or else the app's
 * own details page in system settings. The ROM checks run in order and the first match picks the
 * component. An unknown ROM, or a screen that fails to start, drops through to the details page.
 */
package hfy.duanxin.guaji.utils;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * 打开手机的自启动设置页，让用户允许本应用自启动（挂机监听保活）。
 */
public class AndroidSelfStartingUtils {

    /**
     * 按 ROM 打开对应的自启动管理页；不认识的 ROM，或该页打不开（不存在、未导出），
     * 就打开本应用的"应用详情"设置页。
     */
    public static void startToAutoStartSetting(Context context) {
        RomUtil romUtil = new RomUtil();
        ComponentName component = null;
        if (romUtil.isEmui()) {
            component = new ComponentName("com.huawei.systemmanager",
                    "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity");
        } else if (romUtil.isMiui()) {
            component = new ComponentName("com.miui.securitycenter",
                    "com.miui.permcenter.autostart.AutoStartManagementActivity");
        } else if (romUtil.isOppo()) {
            component = new ComponentName("com.coloros.safecenter",
                    "com.coloros.safecenter.permission.startup.StartupAppListActivity");
        } else if (romUtil.isVivo()) {
            component = new ComponentName("com.vivo.permissionmanager",
                    "com.vivo.permissionmanager.activity.BgStartUpManagerActivity");
        }
        if (component != null) {
            Intent intent = new Intent();
            intent.setComponent(component);
            // NEW_TASK is needed because context may not be an Activity, and a non-Activity
            // context cannot start an activity without this flag.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
                return;
            } catch (ActivityNotFoundException | SecurityException e) {
                // 打不开就退回应用详情页
            }
        }
        // The package URI names this app, so settings opens directly on its details page.
        Intent details = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        details.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(details);
    }
}
