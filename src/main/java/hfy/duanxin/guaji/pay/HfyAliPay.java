/*
 * Pays for a recharge package with Alipay in two stages. hfyAliPay posts the order to the server.
 * On a successful reply, pay hands the returned order string to the Alipay SDK on a new thread. A
 * server refusal or a network failure goes straight to listener.onError. The SDK's answer is
 * brought back to the main thread and becomes onSuccess with the server's order id, or onError
 * with a reason.
 */
package hfy.duanxin.guaji.pay;

import android.app.Activity;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import hfy.duanxin.guaji.interfaces.OnSuccessAndErrorListener;

import java.util.Map;

/**
 * 支付宝支付：先在服务端下单，再用支付宝 SDK 的 PayTask 付款。
 */
public class HfyAliPay {
    private static final String createOrderUrl = "https://api.example/GuaJiApi/RechargeMsg/CreateOrder";
    /** 支付宝 resultStatus：支付成功。 */
    private static final String STATUS_PAID = "9000";

    /**
     * 付款成功回调 listener.onSuccess(订单号)；下单失败或未付款回调 listener.onError。都在主线程回调。
     *
     * @param rechargeType 套餐编号，如 "31"
     */
    public static void hfyAliPay(final Activity activity, String username, String token, String rechargeType,
                                 final OnSuccessAndErrorListener listener) {
        // The request is tagged with the activity, so OkGo can cancel it by that tag.
        OkGo.<String>post(createOrderUrl)
                .tag(activity)
                .params("username", username)
                .params("token", token)
                .params("rechargeType", rechargeType)
                .params("payType", "alipay")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // The reply is a JSON object with Success, Msg and Data. Data is itself a
                        // JSON string and is parsed a second time to read orderid and orderInfo.
                        JSONObject jo = JSON.parseObject(response.body());
                        boolean success = jo.getBooleanValue("Success");
                        String msg = jo.getString("Msg");
                        if (!success) {
                            listener.onError(msg);
                            return;
                        }
                        JSONObject order = JSON.parseObject(jo.getString("Data"));
                        pay(activity, order.getString("orderid"), order.getString("orderInfo"), listener);
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // Every transport failure is reported with the same fixed text, not the
                        // response details.
                        listener.onError("网络错误");
                    }
                });
    }

    /**
     * payV2 会阻塞到支付结束，不能在主线程调用，所以放到子线程，结果再切回主线程。
     */
    private static void pay(final Activity activity, final String orderId, final String orderInfo,
                            final OnSuccessAndErrorListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                PayTask payTask = new PayTask(activity);
                // payV2 does not return until the user finishes or leaves the Alipay screen, which
                // is why this runs on the new thread.
                final Map<String, String> result = payTask.payV2(orderInfo, true);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String status = result.get("resultStatus");
                        if (STATUS_PAID.equals(status)) {
                            listener.onSuccess(orderId);
                        } else {
                            String memo = result.get("memo");
                            // Any status other than STATUS_PAID counts as a failure. The SDK's
                            // memo text is preferred, and the raw status code is reported when the
                            // memo is empty.
                            listener.onError(TextUtils.isEmpty(memo) ? status : memo);
                        }
                    }
                });
            }
        }).start();
    }
}
