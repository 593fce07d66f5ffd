/*
 * Application subclass that fills the shared static state at startup. It builds userInfo, then
 * installs an OkHttp client in OkGo whose interceptor can redirect every request to another host.
 * Other screens read and write the static fields directly, while contactList and groupList belong
 * to the instance. regService and keepLive turn on the manifest-declared PhoneCallReceiver.
 */
package hfy.duanxin.guaji.utils;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.lzy.okgo.OkGo;

import hfy.duanxin.guaji.contacts.ContactInfo;
import hfy.duanxin.guaji.contacts.GroupInfo;

import java.io.IOException;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * 应用入口（清单里的 android:name）。保存各页面共用的用户信息和临时数据，
 * 初始化 OkGo，并负责挂机监听（PhoneCallReceiver）的开启。
 */
public class HfyApplication extends Application {
    /**
     * Java 系统属性：设置后（如 "http://127.0.0.1:8089"）所有请求的协议、主机和端口都改为它，路径和参数不变。
     */
    public static final String API_BASE_PROPERTY = "guaji.api";

    /** 全局共用的用户信息，onCreate 里从本地缓存建立。 */
    public static UserInfo userInfo;
    /** 登录或自动登录成功后置为 true。 */
    public static boolean isLogin = false;
    /** 群发页选中的模板 id 和内容（SendAdapter 写入，Send 读取）。 */
    public static String tmpTemplateId = "";
    public static String tmpTemplateCon = "";
    /** 支付前放入的套餐编号，供支付完成后使用。 */
    public static Integer rechargeType;

    /**
     * 联系人和分组缓存。联系人的勾选状态也靠这份列表在页面间传递。
     * contactGroupFragment 在后台线程里写它们，所以是 volatile。
     */
    public volatile List<ContactInfo> contactList;
    public volatile List<GroupInfo> groupList;

    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs before any activity is created, so userInfo is set before any
        // screen's code runs.
        userInfo = new UserInfo(this);

        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new ApiBaseInterceptor())
                .build();
        // OkGo is initialised once here, and every OkGo request in the app, including the payment
        // and SMS calls, goes through this client and its interceptor.
        OkGo.getInstance().init(this).setOkHttpClient(client);
    }

    /**
     * 开启挂机监听：清单里声明了 utils.PhoneCallReceiver，这里确保该组件处于启用状态。
     * 不再动态注册同一个接收器，否则每个广播会被处理两次、发两条短信。
     */
    public void regService() {
        // DONT_KILL_APP keeps the running process alive while the component state changes.
        // Enabling a component that is already enabled changes nothing, so calling this repeatedly
        // has no further effect.
        getPackageManager().setComponentEnabledSetting(new ComponentName(this, PhoneCallReceiver.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    /**
     * 保活：登录成功后（不经过 MainActivity 也一样）保证挂机监听已开启。
     */
    public static void keepLive(Context context) {
        ((HfyApplication) context.getApplicationContext()).regService();
    }

    /**
     * 隐藏当前页面焦点控件弹出的软键盘。context 须是 Activity，其他上下文没有焦点控件，不做处理。
     */
    public static void hideKeyboard(Context context) {
        if (!(context instanceof Activity)) {
            return;
        }
        View view = ((Activity) context).getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Flag 0 hides the keyboard whether it was opened implicitly or explicitly.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 设置了系统属性 guaji.api 时，把请求地址的协议、主机和端口换成该地址的，路径和查询参数保留。
     * 每次请求时读取属性，未设置则地址不变。
     */
    private static class ApiBaseInterceptor implements Interceptor {
        @Override
        public okhttp3.Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            String base = System.getProperty(API_BASE_PROPERTY);
            // An unset, empty or unparsable property gives null, and the request goes out
            // unchanged.
            HttpUrl baseUrl = base == null || base.isEmpty() ? null : HttpUrl.parse(base);
            if (baseUrl == null) {
                return chain.proceed(request);
            }
            HttpUrl url = request.url().newBuilder()
                    .scheme(baseUrl.scheme())
                    .host(baseUrl.host())
                    .port(baseUrl.port())
                    .build();
            return chain.proceed(request.newBuilder().url(url).build());
        }
    }
}
