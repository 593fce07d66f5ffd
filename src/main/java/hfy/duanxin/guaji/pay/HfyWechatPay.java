/*
 * Starts a WeChat Pay payment. hfyPay posts the order to the server, builds a PayReq from the
 * prepay fields in the reply and sends it through the WeChat SDK. listener only hears about
 * failures that happen before the request leaves the app: a server refusal, a network error,
 * WeChat not installed, or the request being rejected. Once sendReq succeeds, nothing further is
 * reported from here.
 */
package hfy.duanxin.guaji.pay;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import hfy.duanxin.guaji.interfaces.OnSuccessAndErrorListener;

/**
 * 微信支付：先在服务端下单，再把预支付单交给微信。
 */
public class HfyWechatPay {
    private static final String createOrderUrl = "https://api.example/GuaJiApi/RechargeMsg/CreateOrder";

    /**
     * 下单失败、手机没装微信或微信拒收请求时回调 listener.onError。
     * 微信的支付结果只会发给应用的 WXPayEntryActivity（packageName + ".wxapi.WXPayEntryActivity"），
     * 由它打开 PayResult 或提示失败，所以请求发给微信后这里不再回调。
     *
     * @param rechargeType 套餐编号，如 "31"
     * @param packageName  本应用包名（微信回调结果用的包）
     */
    public static void hfyPay(final Activity activity, String username, String token, String rechargeType,
                              String packageName, final OnSuccessAndErrorListener listener) {
        OkGo.<String>post(createOrderUrl)
                .tag(activity)
                .params("username", username)
                .params("token", token)
                .params("rechargeType", rechargeType)
                .params("payType", "wechat")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // The reply has the same shape as the Alipay order: Success, Msg, and Data
                        // as a nested JSON string holding the prepay fields.
                        JSONObject jo = JSON.parseObject(response.body());
                        boolean success = jo.getBooleanValue("Success");
                        String msg = jo.getString("Msg");
                        if (!success) {
                            listener.onError(msg);
                            return;
                        }
                        JSONObject order = JSON.parseObject(jo.getString("Data"));
                        String appId = order.getString("appid");
                        IWXAPI api = WXAPIFactory.createWXAPI(activity, appId);
                        // The app id comes from the server's reply, and registration happens
                        // before isWXAppInstalled and sendReq are called on this api instance.
                        api.registerApp(appId);
                        if (!api.isWXAppInstalled()) {
                            listener.onError("未安装微信");
                            return;
                        }
                        // Each PayReq field is copied from the key of the same meaning in Data.
                        // sign is taken from the reply as is, so the app does no signing itself.
                        PayReq req = new PayReq();
                        req.appId = appId;
                        req.partnerId = order.getString("partnerid");
                        req.prepayId = order.getString("prepayid");
                        req.packageValue = order.getString("package");
                        req.nonceStr = order.getString("noncestr");
                        req.timeStamp = order.getString("timestamp");
                        req.sign = order.getString("sign");
                        // extData carries the server's order id through WeChat, so the result
                        // handler can tell which order a reply belongs to.
                        req.extData = order.getString("orderid");
                        // A true result only means WeChat accepted the request, not that the
                        // payment went through.
                        if (!api.sendReq(req)) {
                            listener.onError("调起微信支付失败");
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        listener.onError("网络错误");
                    }
                });
    }
}
