/*
 * Lets a user reset a forgotten password by phone number, SMS verification code and a new password
 * entered twice. The code button validates the phone number and calls sendCode. After a successful
 * send, a 60-second TimeCount disables that button and shows the remaining seconds. The submit
 * button validates all four fields and calls submit, which opens Login once the server reports
 * success. Both requests carry a sign made from the parameters (keys in alphabetical order), a
 * trailing key and a timestamp, hashed with MD5 and uppercased; onDestroy cancels any running
 * countdown.
 */
package hfy.duanxin.guaji;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import hfy.duanxin.guaji.utils.CommentUtil;
import hfy.duanxin.guaji.utils.CustomDialog;
import hfy.duanxin.guaji.utils.HfyApplication;
import hfy.duanxin.guaji.utils.MD5Util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ForgetPwd extends AppCompatActivity {

    private TextView tvTitle;
    private ImageButton btn_back;

    private Button btn_code;
    private Button btn_forgetPwd;

    private Context context;

    /**
     * Stays null until the first successful sendCode, which is why onDestroy checks for null
     * before cancelling.
     */
    private TimeCount mTimeCount;

    /**
     * These four inputs are read as plain strings only when a button is clicked; nothing here
     * watches them while the user types.
     */
    private TextView phoneNum;
    private TextView codeNum;
    private TextView new_pwd1;
    private TextView new_pwd2;

    /**
     * When msg.what is positive it is shown as seconds left. Zero or below restores the button's
     * label, clickability and accent colour.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what > 0) {
                btn_code.setText("(" + msg.what + ")秒后重试");
            } else {
                btn_code.setText("(Handler)获取验证码");
                btn_code.setClickable(true);;
                btn_code.setBackgroundColor(getResources().getColor(R.color.colorAccent));;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd);
        context = this;

        tvTitle = (TextView) findViewById(R.id.label_title);
        tvTitle.setText("找回密码");

        btn_back = (ImageButton) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //透明状态栏，显示深色的时间等字体
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getWindow().setStatusBarColor(Color.TRANSPARENT);

        phoneNum = (TextView) findViewById(R.id.phoneNum);
        codeNum = (TextView) findViewById(R.id.codeNum);
        new_pwd1 = (TextView) findViewById(R.id.new_pwd1);
        new_pwd2 = (TextView) findViewById(R.id.new_pwd2);

        btn_code = (Button) findViewById(R.id.btn_code);
        btn_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The phone is checked for emptiness first and then for format. Either failure
                // shows a dialog and returns before any request is sent.
                String tel = phoneNum.getText().toString();
                if(TextUtils.isEmpty(tel)){
                    CustomDialog.showAlterDialog(context, "手机号不能为空", null);
                    return ;
                }
                if(!CommentUtil.isPhoneNumber(tel)){
                    CustomDialog.showAlterDialog(context, "请填写正确的手机号码", null);
                    return ;
                }

                sendCode(tel);
            }
        });

        btn_forgetPwd = (Button) findViewById(R.id.btn_forgetPwd);
        btn_forgetPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is hidden before validation, so it is hidden even when a check
                // fails.
                HfyApplication.hideKeyboard(context);

                String tel = phoneNum.getText().toString();
                String code = codeNum.getText().toString();
                String _new_pwd1 = new_pwd1.getText().toString();
                String _new_pwd2 = new_pwd2.getText().toString();

                // The checks run in order: all fields filled, then phone format, then matching
                // passwords. Only the first failure is reported.
                if(TextUtils.isEmpty(tel) || TextUtils.isEmpty(code) || TextUtils.isEmpty(_new_pwd1) || TextUtils.isEmpty(_new_pwd2)){
                    CustomDialog.showAlterDialog(context, "请将信息填写完整", null);
                    return ;
                }
                if(!CommentUtil.isPhoneNumber(tel)){
                    CustomDialog.showAlterDialog(context, "请填写正确的手机号码", null);
                    return ;
                }
                if(!TextUtils.equals(_new_pwd1, _new_pwd2)){
                    CustomDialog.showAlterDialog(context, "两次输入密码不一致", null);
                    return ;
                }

                // Only one password is sent because the check above guarantees both entries are
                // equal.
                submit(tel, code, _new_pwd1);
            }
        });
    }


    public void sendCode(String tel){

        // A new formatter is built on each call. The same second-precision time string goes into
        // both the sign and the time parameter, so the two always match.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
        String time = df.format(new Date());
        // Each key is followed by its value, keys in alphabetical order, with the key appended
        // last. For phone P and time T this gives "appId" + app id + "time" + T + "username" + P +
        // key.
        String str = "appId" + "YOUR_APP_ID" + "time" + time + "username" + tel + "YOUR_SIGN_KEY";
        String sign = MD5Util.getMD5(str,32).toUpperCase();

        // The request is tagged with this activity, so OkGo can cancel requests by that tag.
        OkGo.<String>post("https://sms-api.example/GuaJiApi/UserMsg/YzmCode")//
                .tag(this)//
                .params("appId", "YOUR_APP_ID")//
                .params("time", time)//
                .params("username", tel)//
                .params("sign", sign)//
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String _response = new String(response.body());
                        // The body is expected to be a JSON object with a boolean Success and a
                        // string Msg.
                        JSONObject resultObj = JSON.parseObject(_response);
                        boolean Success = resultObj.getBoolean("Success");
                        String Msg = resultObj.getString("Msg");

                        if(Success){
                            // Total 60,000 ms with 1,000 ms ticks. For example, with 45,300 ms
                            // left, onTick shows (45) because of integer division.
                            mTimeCount = new TimeCount(60 *1000, 1000);
                            mTimeCount.start();

                            CustomDialog.showAlterDialog(context, "发送成功", null);
                        }else{
                            // On failure the server's own Msg text is shown unchanged.
                            CustomDialog.showAlterDialog(context, Msg, null);
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);

                    }
                });
    }



    public void submit(String tel, String code, String password){
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
        String time = df.format(new Date());
        // Same scheme as sendCode with code and password added. The keys still run alphabetically:
        // appId, code, password, time, username.
        String str = "appId" + "YOUR_APP_ID" + "code" + code + "password" + password + "time" + time + "username" + tel + "YOUR_SIGN_KEY";
        String sign = MD5Util.getMD5(str,32).toUpperCase();

        OkGo.<String>post("https://sms-api.example/GuaJiApi/UserMsg/ForgetPassword")//
                .tag(this)//
                .params("appId", "YOUR_APP_ID")//
                .params("time", time)//
                .params("username", tel)//
                .params("code", code)//
                .params("password", password)//
                .params("sign", sign)//
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String _response = new String(response.body());
                        JSONObject resultObj = JSON.parseObject(_response);
                        boolean Success = resultObj.getBoolean("Success");
                        String Msg = resultObj.getString("Msg");

                        if(Success){
                            CustomDialog.showAlterDialog(context, "找回密码成功，请重新登录", null);
                            // Login is started while this activity stays on the back stack,
                            // because finish is not called here.
                            Intent intent = new Intent();
                            intent.setClass(context, Login.class);
                            startActivity(intent);
                        }else{
                            CustomDialog.showAlterDialog(context, Msg, null);
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);

                    }
                });
    }




    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops later ticks from touching btn_code after the activity is gone.
        if (mTimeCount != null) mTimeCount.cancel();
    }

    /**
     * Countdown that locks btn_code. Each tick disables it and shows whole seconds left; finishing
     * re-enables it and restores its label.
     */
    private class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }
        @Override
        public void onFinish() {// 计时完毕时触发
            btn_code.setClickable(true);
            btn_code.setText("发送验证码");
            btn_code.setBackgroundResource(R.drawable.btn_circle_shape);
        }
        @Override
        public void onTick(long millisUntilFinished){// 计时过程显示
            // Clickability is set to false on every tick, not once, so the button stays locked for
            // the whole countdown.
            btn_code.setClickable(false);
            btn_code.setBackgroundResource(R.drawable.btn_circle_shape);
            btn_code.setText("(" + millisUntilFinished / 1000 +")"+ "秒后重试");
        }
    }

}
