/*
 * Stand-in for Alipay's com.alipay.sdk.app.PayTask (alipaysdk-android), which no registry serves:
 * a billing stand-in. There is no Alipay payment service here, so payV2 always answers unpaid
 * ("4000"), unless a test has called answerPaidForTest(true). Written from the app's pay code.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付宝支付。结果 Map 的键为 "resultStatus"、"result"、"memo"：
 * "9000" 已支付，"6001" 用户取消，"4000" 支付失败。
 */
public class PayTask {

    /** 只有测试自己的调用能改它；为 true 时 payV2 回答已支付。 */
    private static volatile boolean answerPaid = false;

    public PayTask(Activity activity) {
        // 真正的 SDK 在这个 Activity 上显示收银台；这里没有收银台可显示，不需要保存它。
    }

    /**
     * 用订单串发起支付并等待结果。这里没有支付服务可用，也不弹出任何界面，
     * 所以直接回答 "4000"；测试打开开关时回答 "9000"，"result" 为原样的订单串。
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        if (answerPaid) {
            result.put("resultStatus", "9000");
            result.put("result", orderInfo);
            result.put("memo", "");
        } else {
            result.put("resultStatus", "4000");
            result.put("result", "");
            result.put("memo", "此处没有可用的支付宝支付服务，无法付款");
        }
        return result;
    }

    /** 仅供测试：为 true 时之后的 payV2 回答 "9000"（已支付），false 恢复为未支付。 */
    public static void answerPaidForTest(boolean paid) {
        answerPaid = paid;
    }
}
