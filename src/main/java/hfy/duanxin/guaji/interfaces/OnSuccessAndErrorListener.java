package hfy.duanxin.guaji.interfaces;

/**
 * 支付结果回调，在主线程调用。
 */
public interface OnSuccessAndErrorListener {
    /**
     * 支付成功。
     *
     * @param code 订单号
     */
    void onSuccess(String code);

    /**
     * 下单或支付失败。
     *
     * @param error 失败原因
     */
    void onError(String error);
}
