/*
 * Order confirmation screen for one message plan. onCreate reads the plan code passed in the
 * "payType" extra, shows that plan's description and price, and lets the user pick WeChat or
 * Alipay. The two pay rows keep the payType field and both check boxes in step, and the pay button
 * reads that field to choose wxPay or aliPay. Before either call the plan code is also written to
 * HfyApplication.rechargeType, which PayResult reads later. Both pay methods share one outcome
 * path: a toast, then on success userInfo.amount with the code and a jump to Recharge.
 */
package hfy.duanxin.guaji;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import hfy.duanxin.guaji.interfaces.OnSuccessAndErrorListener;
import hfy.duanxin.guaji.pay.HfyAliPay;
import hfy.duanxin.guaji.pay.HfyWechatPay;
import hfy.duanxin.guaji.utils.HfyApplication;
import hfy.duanxin.guaji.view.HfyActivity;

public class PayCallback extends HfyActivity {
    private Context context;
    //控件
    private TextView tvTitle;
    private ImageButton btn_back;
    private TextView setMeal_desc;
    private TextView setMeal_money;
    private ConstraintLayout payType1; //选择微信
    private ConstraintLayout payType2;//选择支付宝
    private CheckBox payTypeBox1; //选择状态
    private CheckBox payTypeBox2;
    private Button btn_pay;
    /**
     * Starts as "wechat", so tapping pay without touching either row goes to wxPay; any value
     * other than "alipay" also selects wxPay.
     */
    private String payType="wechat";//支付类型
    /**
     * Plan code from the incoming intent; 31, 32, 33, 34, 45 and 46 are the codes with their own
     * text below, matching what Recharge sends.
     */
    private Integer rechargeType;//充值类型

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_callback);

        context = this;

        tvTitle = (TextView)findViewById(R.id.label_title);
        tvTitle.setText("确认订单");

        btn_back = (ImageButton)findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        setMeal_desc=findViewById(R.id.setMeal_desc);
        setMeal_money=findViewById(R.id.setMeal_money);
        payType1=findViewById(R.id.payType1);
        payType2=findViewById(R.id.payType2);
        payTypeBox1=findViewById(R.id.payTypeBox1);
        payTypeBox2=findViewById(R.id.payTypeBox2);
        btn_pay=findViewById(R.id.btn_pay);

Bundle bundle=getIntent().getExtras();
        // getInt yields 0 when the key is absent, which falls to the default branch and shows the
        // 500-message text; the field itself keeps 0, and that is what the pay button later passes
        // on.
        rechargeType=bundle.getInt("payType");
        //根据套餐类型显示套餐说明和金额
        switch (rechargeType){
            case 31:
                setMeal_desc.setText("500条短信套餐(36元）");
                setMeal_money.setText("¥36.00");
                break;
            case 32:
                setMeal_desc.setText("2000条短信套餐(136元）");
                setMeal_money.setText("¥136.00");
                break;
            case 33:
                setMeal_desc.setText("5000条短信套餐(288元）");
                setMeal_money.setText("¥288.00");
                break;
            case 34:
                setMeal_desc.setText("1万条短信套餐(550元）");
                setMeal_money.setText("¥550.00");
                break;
            case 45:
                setMeal_desc.setText("18888条短信套餐(998元)");
                setMeal_money.setText("¥998.00");
                break;
            case 46:
                setMeal_desc.setText("46888条短信套餐(2266元)");
                setMeal_money.setText("¥2266.00");
                break;
            default:
                setMeal_desc.setText("500条短信套餐(36元） ");
                setMeal_money.setText("¥36.00");
                break;
        }
        //切换支付类型
        payType1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both rows set both boxes explicitly, so exactly one box shows as chosen and it
                // always agrees with payType.
                payType="wechat";
                payTypeBox1.setChecked(true);
                payTypeBox2.setChecked(false);
            }
        });
        //切换支付类型
        payType2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                payType="alipay";
                payTypeBox1.setChecked(false);
                payTypeBox2.setChecked(true);
            }
        });

       btn_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set on every tap and before the payment call, because PayResult is opened
                // separately after a WeChat payment and takes the plan code from this shared
                // field, not from an intent extra.
                HfyApplication.rechargeType=rechargeType;//放入公共变量池中供支付完成后使用
                //发起充值
                if (payType=="alipay") {
                    aliPay(rechargeType);
                }else{
                    wxPay(rechargeType);
                }
            }
        });
    }

    //微信支付
    public void wxPay(final Integer rechargeType) {
        // Sends the plan code as a string together with the user's name and token from userInfo
        // and the app's package name; the outcome arrives only through the listener.
        HfyWechatPay.hfyPay(this, userInfo.getUsername(), userInfo.getToken(), rechargeType.toString(), "hfy.duanxin.guaji", new OnSuccessAndErrorListener() {
            @Override
            public void onSuccess(String code) {
                Toast.makeText(context, "支付成功" + code, Toast.LENGTH_LONG).show();
                userInfo.amount(rechargeType); //充值成功后更新用户信息
                Intent intent = new Intent();
                // Recharge rereads userInfo.getPoint in onResume, so the balance it shows reflects
                // the update above; this screen is not finished, so going back returns here.
                intent.setClass(context, Recharge.class);
                startActivity(intent);
            }
            @Override
            public void onError(String error) {
                // On failure only a toast is shown and the screen stays open, so the user can
                // retry or switch method.
                Toast.makeText(context, "支付失败" + error, Toast.LENGTH_LONG).show();
            }
        });
    }
    //支付宝支付
    public void aliPay(final Integer rechargeType) {
        // Same flow as wxPay without the package-name argument; the success and failure handling
        // are identical.
        HfyAliPay.hfyAliPay(this, userInfo.getUsername(), userInfo.getToken(), rechargeType.toString(), new OnSuccessAndErrorListener() {
            @Override
            public void onSuccess(String code) {
                Toast.makeText(context, "支付成功" + code, Toast.LENGTH_LONG).show();
                userInfo.amount(rechargeType); //充值成功后更新用户信息
                Intent intent = new Intent();
                intent.setClass(context, Recharge.class);
                startActivity(intent);
            }
            @Override
            public void onError(String error) {
                Toast.makeText(context, "支付失败" + error, Toast.LENGTH_LONG).show();
            }
        });
    }
}
