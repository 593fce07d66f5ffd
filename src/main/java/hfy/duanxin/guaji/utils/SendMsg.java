/*
 * Wraps three server SMS endpoints in one object bound to a context and the app's shared userInfo.
 * The two bulk-send methods share ShowResultCallback, which updates the stored points and, when
 * the context is an Activity, shows the server's message in an alert. sendGj is meant for
 * background use: it checks login and template state first and only logs its outcome. All three
 * post username and token, and updatePoint reads the remaining count from the Data field.
 */
package hfy.duanxin.guaji.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

/**
 * 通过服务端发短信：群发（sendMsg）、按模板群发（sendPubMsg）和挂机短信（sendGj）。
 * 成功时服务端在 Data 里返回剩余条数 {"remainpoint":"N"}，用它更新本地积分。
 */
public class SendMsg {
    private static final String TAG = "guaji";
    private static final String sendMsgUrl = "https://api.example/GuaJiApi/SendSms/SendMsg";
    private static final String sendPubMsgUrl = "https://api.example/GuaJiApi/SendSms/SendPubMsg";
    private static final String sendGjUrl = "https://api.example/GuaJiApi/SendSms/SendGjMsg";

    /** 群发时是发起的 Activity（结果用对话框提示）；挂机短信时是应用上下文（不弹框）。 */
    private Context context;
    private UserInfo userInfo;

    public SendMsg(Context context) {
        this.context = context;
        // The reference is taken at construction, so this instance keeps using the userInfo object
        // that existed at that moment.
        this.userInfo = HfyApplication.userInfo;
    }

    /**
     * 群发短信。
     *
     * @param contacts 收信号码，逗号分隔
     * @param msg      "【签名】内容"
     * @param sendTime 空串为立即发送，否则为定时时间 yyyy-MM-dd HH:mm:ss
     */
    public void sendMsg(String contacts, String msg, String sendTime) {
        OkGo.<String>post(sendMsgUrl)
                .tag(context)
                .params("username", userInfo.getUsername())
                .params("token", userInfo.getToken())
                .params("mobiles", contacts)
                .params("content", msg)
                .params("sendTime", sendTime)
                .execute(new ShowResultCallback());
    }

    /**
     * 按模板 id 和签名 id 群发短信。
     */
    public void sendPubMsg(String contacts, String msg, String templateId, String signId) {
        OkGo.<String>post(sendPubMsgUrl)
                .tag(context)
                .params("username", userInfo.getUsername())
                .params("token", userInfo.getToken())
                .params("mobiles", contacts)
                .params("content", msg)
                .params("templateid", templateId)
                .params("signid", signId)
                .execute(new ShowResultCallback());
    }

    /**
     * 挂机短信：通话结束后给对方号码发该通话类型的默认模板短信（模板、黑白名单、频率由服务端判断）。
     * 在 MsgService 的工作线程里用应用上下文调用，所以不弹任何对话框。
     * 未登录或还没有设置任何挂机模板时不发。
     *
     * @param callType call（来电已接）、callTo（去电）、noCall（未接来电）
     * @param mobile   对方号码
     */
    public void sendGj(String callType, String mobile) {
        // An empty token counts as logged out, and no request is made.
        if (TextUtils.isEmpty(userInfo.getToken())) {
            Log.i(TAG, "未登录，不发送挂机短信");
            return;
        }
        if (!userInfo.isHavePassTemp()) {
            Log.i(TAG, "没有挂机短信模板，不发送");
            return;
        }
        // This request is not tagged, so cancelling a page's requests by tag does not stop it.
        OkGo.<String>post(sendGjUrl)
                .params("username", userInfo.getUsername())
                .params("token", userInfo.getToken())
                .params("callType", callType)
                .params("mobile", mobile)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        JSONObject jo = JSON.parseObject(response.body());
                        boolean success = jo.getBooleanValue("Success");
                        String msg = jo.getString("Msg");
                        if (success) {
                            // Only a successful send updates the points; a refusal is just logged
                            // with the server's Msg.
                            updatePoint(jo.getString("Data"));
                        } else {
                            Log.i(TAG, "挂机短信未发送：" + msg);
                        }
                    }
                });
    }

    /**
     * 用服务端返回的剩余条数更新本地积分。
     */
    private void updatePoint(String data) {
        if (TextUtils.isEmpty(data)) {
            return;
        }
        // Data arrives as a JSON string and is parsed again. {"remainpoint":"95"} stores "95" as
        // the new point value, while a missing or empty remainpoint leaves the points unchanged.
        String remainPoint = JSON.parseObject(data).getString("remainpoint");
        if (!TextUtils.isEmpty(remainPoint)) {
            userInfo.setPoint(remainPoint);
        }
    }

    /**
     * 群发的结果：成功时更新积分；发起页面是 Activity 时用提示框显示服务端的 Msg。
     */
    private class ShowResultCallback extends StringCallback {
        @Override
        public void onSuccess(Response<String> response) {
            JSONObject jo = JSON.parseObject(response.body());
            boolean success = jo.getBooleanValue("Success");
            String msg = jo.getString("Msg");
            if (success) {
                updatePoint(jo.getString("Data"));
            }
            // The alert appears for both success and failure, with Msg as its text. With a
            // non-Activity context the only visible effect is the point update.
            if (context instanceof Activity) {
                CustomDialog.showAlterDialog(context, msg, null);
            }
        }

        @Override
        public void onError(Response<String> response) {
            super.onError(response);
        }
    }
}
