/*
 * Receives WeChat's payment callback: onCreate hands the launching intent to a WeChat API object,
 * which calls onResp with the result, and onResp opens PayResult or shows a toast before closing
 * the page.
 */
package hfy.duanxin.guaji.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import hfy.duanxin.guaji.PayResult;

/**
 * 微信支付结果：微信把支付结果发给本页（packageName + ".wxapi.WXPayEntryActivity"），交给 SDK 解析。
 * 支付成功打开 PayResult，按 PayCallback 存下的套餐显示条数；失败或取消时提示。
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When handleIntent reports false, no onResp will follow to call finish, so the page
        // closes itself here.
        if (!WXAPIFactory.createWXAPI(this, null).handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            startActivity(new Intent(this, PayResult.class));
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            Toast.makeText(this, "支付已取消", Toast.LENGTH_LONG).show();
        } else {
            // errStr may be null, in which case only 支付失败 is shown.
            Toast.makeText(this, "支付失败" + (resp.errStr == null ? "" : resp.errStr), Toast.LENGTH_LONG).show();
        }
        finish();
    }
}
