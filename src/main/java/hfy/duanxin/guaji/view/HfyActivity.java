/*
 * Base activity for logged-in screens: onCreate sets context, hfyApplication and the static
 * HfyApplication.userInfo as fields before the framework call, so subclasses read them directly.
 */
package hfy.duanxin.guaji.view;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import hfy.duanxin.guaji.utils.HfyApplication;
import hfy.duanxin.guaji.utils.UserInfo;

/**
 * 登录后各页面的基类：提供 context、共用的 userInfo 和 hfyApplication。
 */
public class HfyActivity extends AppCompatActivity {
    /** 当前页面本身。 */
    protected Context context;
    /** 应用共用的用户信息（HfyApplication.userInfo），各页面改的是同一个对象。 */
    protected UserInfo userInfo;
    protected HfyApplication hfyApplication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 在 super.onCreate 之前赋值，子类 onCreate 和随之恢复的 Fragment 都能直接用。
        context = this;
        // The cast needs HfyApplication to be the manifest's application class, or onCreate throws
        // ClassCastException.
        hfyApplication = (HfyApplication) getApplication();
        userInfo = HfyApplication.userInfo;
        super.onCreate(savedInstanceState);
    }
}
