/*
 * Daily check-in screen. initQiandao compares the check-in date stored in userInfo with today to
 * set the status text, and tapping the image posts a check-in request. Two replies record today's
 * date through TimeStampUtil.getStringDateShort, so the next visit shows the checked-in text: a
 * success, and a failure whose message says today's check-in already succeeded. Only the success
 * also calls userInfo.amount(0) and announces the 11 messages. Any other failure is shown as the
 * offer being limited to users who have paid.
 */
package hfy.duanxin.guaji;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import hfy.duanxin.guaji.utils.CustomDialog;
import hfy.duanxin.guaji.utils.TimeStampUtil;
import hfy.duanxin.guaji.view.HfyActivity;

public class Qiandao extends HfyActivity {
    //context
    private Context context;
    //控件
    private ImageButton btn_back;
    private TextView tv_qiandao;
    private ImageView iv_qiandao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qiandao);

        context = this;

        btn_back = (ImageButton) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        tv_qiandao = findViewById(R.id.tv_qiandao);
        iv_qiandao = findViewById(R.id.iv_qiandao);
        //点击签到
        iv_qiandao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qiandao();
            }
        });
        //初始化签到界面
        initQiandao();
    }

    //初始化签到界面，判断是否已签到
    private void initQiandao(){
        // When no date is stored, the layout's own status text is left as it is.
        String qiandaoDate=userInfo.getQiandaoDate();
        if(!TextUtils.isEmpty(qiandaoDate)){
            // A distance below 1 counts as already checked in today; the stored value comes from
            // getStringDateShort, so getTimeDistance must accept that format.
            if(TimeStampUtil.getTimeDistance(qiandaoDate)<1){
                tv_qiandao.setText("今日已领11条短信，请明日继续签到！");
            }else{
                tv_qiandao.setText("今日未领短信，请立即签到！");
            }
        }
    }

    private void qiandao(){
        OkGo.<String>post("https://api.example/GuaJiApi/SendSms/MsgSign")
                .tag(this)
                .params("token", userInfo.getToken())
                .params("userid", userInfo.getUserid())
                .params("username", userInfo.getUsername())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String data = new String(response.body());
                        JSONObject jsonObject = JSON.parseObject(data);
                        boolean Success = jsonObject.getBoolean("Success");
                        String Msg = jsonObject.getString("Msg");
                        if (Success) {
                            tv_qiandao.setText("今日已领11条短信，请明日继续签到！");
                            userInfo.setQiandaoDate(TimeStampUtil.getStringDateShort());
                            userInfo.amount(0);
                            CustomDialog.showAlterDialog(context, "成功领取11条短信",null);
                        }else{
                            // The server reports a repeat check-in as a failure, and it is
                            // recognised only by this substring in Msg; if that wording changes,
                            // the user gets the paid-users-only message instead.
                            if(Msg.indexOf("今日签到成功")!=-1){
                                tv_qiandao.setText("今日已领11条短信，请明日继续签到！");
                                userInfo.setQiandaoDate(TimeStampUtil.getStringDateShort());
                                CustomDialog.showAlterDialog(context, "您今日已签到了，请明日继续签到",null);
                            }else{
                                // Every other failure text is replaced by this fixed message, so
                                // the server's Msg is never shown here.
                                CustomDialog.showAlterDialog(context, "本活动仅限充值用户参加，您还未充值过，赶紧去充值吧",null);
                            }
                        }
                    }
                    @Override
                    public void onError(Response<String> response) {
                        // Network failures only reach the base handler, so the status text and the
                        // stored date stay unchanged.
                        super.onError(response);
                    }
                });
    }
}
