package hfy.duanxin.guaji;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import hfy.duanxin.guaji.utils.HfyApplication;
import hfy.duanxin.guaji.view.HfyActivity;

/**
 * Payment result screen, opened by wxapi.WXPayEntryActivity when WeChat reports a paid order. Its
 * button goes to MainActivity with the "my" tab requested.
 */
public class PayResult extends HfyActivity {
    //context
    private Context context;
    private Button btn_define;
    private TextView tipMsg; //充值提示文字

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result);

        context = this;

        tipMsg = findViewById(R.id.tipMsg);

        btn_define = (Button) findViewById(R.id.btn_define);
        btn_define.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, MainActivity.class);
                intent.putExtra("defaultNav", "my");//切换到我的
                startActivity(intent);
            }
        });
        init();
    }

    /**
     * Reads the plan code that PayCallback stored in HfyApplication before paying, refreshes
     * userInfo with it and shows the message count. Needs tipMsg, so onCreate calls it last.
     * The codes must match PayCallback and Recharge.
     */
    public void init() {
        userInfo.amount(HfyApplication.rechargeType);
        Integer sms=0;
        switch (HfyApplication.rechargeType){
            case 31:
                sms=500;
                break;
            case 32:
                sms=2000;
                break;
            case 33:
                sms=5000;
                break;
            case 34:
                sms=10000;
                break;
            case 45:
                sms=18888;
                break;
            case 46:
                sms=46888;
                break;
            default:
                // Unknown codes keep sms at 0, so the text reports 0 messages.
                break;
        }
        tipMsg.setText("本次已成功充值"+sms+"条短信");
    }
}
