/*
 * Lets a new user register with a phone number, an SMS code and a password. Tapping the code
 * button checks the number and posts a signed request; on success a 60-second TimeCount locks the
 * button and shows the seconds left. Tapping register passes the three fields to
 * UserUtils.register, but only while the agreement box is checked. The tip line carries two
 * clickable spans that open the agreement and privacy pages. The toggle switches the password
 * field between masked and plain text, and onDestroy stops the countdown.
 */
package hfy.duanxin.guaji;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import hfy.duanxin.guaji.utils.CommentUtil;
import hfy.duanxin.guaji.utils.CustomDialog;
import hfy.duanxin.guaji.utils.HfyApplication;
import hfy.duanxin.guaji.utils.MD5Util;
import hfy.duanxin.guaji.utils.UserInfo;
import hfy.duanxin.guaji.utils.UserUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Register extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        context = this;

        // 获取userInfo
        // userInfo is read from the static field on HfyApplication.
        userInfo = HfyApplication.userInfo;

        // 初始化控件
        et_username = (TextView) findViewById(R.id.et_username);
        et_password = (TextView) findViewById(R.id.et_password);
        et_codeNum = (TextView) findViewById(R.id.et_codeNum);
        cbAgree = (CheckBox) findViewById(R.id.chkAgree);
        tv_goLogin = (TextView) findViewById(R.id.tv_goLogin);
        btn_code = (Button) findViewById(R.id.btn_code);
        btn_register = (Button) findViewById(R.id.btn_register);
        tv_goLogin.setOnClickListener(btnClick);
        btn_code.setOnClickListener(btnClick);
        btn_register.setOnClickListener(btnClick);

        // 设置隐私政策点击
        tipText = (TextView) findViewById(R.id.tipText);
        initTipText(tipText);

        //获取密码框实例
        tb_showPwd = (ToggleButton) findViewById(R.id.tb_showPwd);

        // 关联ToggleButton和EditText 可查看明文密码
        tb_showPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
                // When checked, the password shows as plain text with the login51 background; when
                // unchecked, it is masked again with login5.
                if (isChecked) {
                    //切换为明文
                    et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    //设置background
                    tb_showPwd.setBackgroundResource(R.drawable.login51);
                }
                else
                {
                    //切换为密码
                    et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    //设置background
                    tb_showPwd.setBackgroundResource(R.drawable.login5);
                }
            }
        });
    }

    // 设置隐私政策点击文字
    public void initTipText(TextView tipText) {
        //准备好要显示的字符串
        SpannableString spLianjie = new SpannableString("《用户协议》");
        SpannableString spLianjie2 = new SpannableString("《隐私政策》");
        //创建一个可点击的区域
        ClickableSpan cs = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent intent =new Intent();
                intent.setClass(context, PageXieyi.class);
                startActivity(intent);
            }
        };
        ClickableSpan cs2 = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent intent =new Intent();
                intent.setClass(context, PageYinsi.class);
                startActivity(intent);
            }
        };
        //给SpannableString对象赋予一个点击 范围就是整个字符串，所以start就是0，end就是字符串长度
        spLianjie.setSpan(cs, 0, spLianjie.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spLianjie2.setSpan(cs2, 0, spLianjie2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        //准备好一个ForegroundColorSpan对象 将有关颜色的信息存储起来
        ForegroundColorSpan fcspan = new ForegroundColorSpan(Color.parseColor("#3a7aef"));
        //同样给SpannableString对象赋予一个前景色 设置字符串换色同样是SPAN_EXCLUSIVE_EXCLUSIVE模式
        spLianjie.setSpan(fcspan, 0, spLianjie.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spLianjie2.setSpan(fcspan, 0, spLianjie2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        //设置TextView控制器
        tipText.setMovementMethod(LinkMovementMethod.getInstance());
        tipText.setText(TextUtils.concat("同意", spLianjie, "和", spLianjie2));
    }

    // 点击监听
    private View.OnClickListener btnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent =new Intent();
            String username, code, password;
            username = et_username.getText().toString();
            code = et_codeNum.getText().toString();
            password = et_password.getText().toString();
            switch (v.getId()) {
                case R.id.btn_code:
                    sendCode(username);
                    break;
                case R.id.tv_goLogin:
                    intent.setClass(context,Login.class);
                    startActivity(intent);
                    break;
                case R.id.btn_register:
                    // The agreement box gates registration: when it is unchecked, only a reminder
                    // dialog appears and nothing is sent.
                    if(cbAgree.isChecked()){
                        UserUtils userUtils = new UserUtils(Register.this);
                        userUtils.register(username, code, password);
                    }else{
                        CustomDialog.showAlterDialog(context,"请阅读并同意相关协议",null);
                    }
                    break;
            }
        }

    };

    /**
     * An empty or malformed phone number is rejected with a dialog before any network call.
     * Otherwise the method posts appId, time, username and sign.
     */
    public void sendCode(String username){

        //效验用户名(用户名为电话号码)
        if(TextUtils.isEmpty(username)){
            CustomDialog.showAlterDialog(context,"手机号不能为空",null);
            return;
        }
        //判断手机格式是否正确
        if(!(CommentUtil.isPhoneNumber(username))){
            CustomDialog.showAlterDialog(context,"请填写正确的手机号码",null);
            return;
        }

        //组装数据
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        String time = sdf.format(date);
        String appId =  "YOUR_APP_ID";
        // The field names and values are joined in a fixed order and followed by the key. MD5Util
        // digests this string to 32 characters, which are then uppercased. Example: appId A, time
        // T and username U give appIdAtimeTusernameU followed by the key.
        String signTemp = "appId" + appId + "time" + time + "username" + username +"YOUR_SIGN_KEY";
        String sign = MD5Util.getMD5(signTemp, 32).toUpperCase();

        PostRequest p = OkGo.<String>post("https://api.service.example/GuaJiApi/UserMsg/YzmCode")
                .tag(this)
                .params("appId", appId)
                .params("time", time)
                .params("username", username)
                .params("sign", sign);
        p.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                JSONObject jsonObject = JSON.parseObject(new String(response.body()));
                boolean Success = jsonObject.getBoolean("Success");
                String Msg = jsonObject.getString("Msg");
                if (Success){
                    // 启动60秒倒计时
                    mTimeCount = new TimeCount(60000, 1000);
                    mTimeCount.start();
                    CustomDialog.showAlterDialog(context,"发送成功。",null);
                }else{
                    CustomDialog.showAlterDialog(context,Msg,null);
                }
            }
            //请求失败调用(如果服务器没打开，就进这个方法)
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                CustomDialog.showAlterDialog(context,"网络错误",null);
            }
        });
    }

    //倒计时控制按钮可用类
    private class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {
            // When the 60 seconds run out, the button becomes clickable again and gets back its
            // original label.
            btn_code.setClickable(true);
            btn_code.setText("发送验证码");
            btn_code.setBackgroundResource(R.drawable.btn_login_shape);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the fraction, so 59400 ms left shows (59)秒后重试. Every tick
            // also keeps the button unclickable.
            btn_code.setClickable(false);
            btn_code.setBackgroundResource(R.drawable.btn_login_shape);
            btn_code.setText("(" + (millisUntilFinished / 1000) + ")秒后重试");
        }
    }

    // handler倒计时
    private Handler mHandler= new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what > 0) {
                btn_code.setText("(" + msg.what+")秒后重试");
            } else {
                btn_code.setText("(Handler)获取验证码");
                btn_code.setClickable(true);
                btn_code.setBackgroundColor(getResources().getColor(R.color.colorAccent));
            }
        };
    };

    private boolean timeFlag=true;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Emptying the handler queue and cancelling the timer stop further messages, onTick and
        // onFinish from touching the button after the activity is gone.
        mHandler.removeCallbacksAndMessages(null);
        mHandler=null;
        if (mTimeCount != null) mTimeCount.cancel();
        mTimeCount = null;
        timeFlag=false;
    }

    // 声明控件
    private Context context;
    private UserInfo userInfo;

    private TextView et_username;
    private TextView et_password;
    private TextView et_codeNum;
    /**
     * Null until the first successful code request, and set back to null in onDestroy.
     */
    private TimeCount mTimeCount;

    private CheckBox cbAgree;
    private TextView tv_goLogin;
    private Button btn_code;
    private Button btn_register;
    private TextView  tipText;
    private ToggleButton tb_showPwd;
}
