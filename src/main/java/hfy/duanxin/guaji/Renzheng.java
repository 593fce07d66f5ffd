/*
 * Shows the account's verification status and leads to the personal or enterprise verification
 * pages. initStatus paints the status text from the shared userInfo fields on create and on every
 * resume, so coming back from a sub-page shows the stored state. The refresh link calls
 * UserUtils.defaultLogin, locks itself for 10 seconds with TimeCount, and posts for the latest
 * auth record. That record's fields are written back with setIsQFCationPassed, and then initStatus
 * repaints. Both entry panels refuse to open once the status is 1.
 */
package hfy.duanxin.guaji;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import hfy.duanxin.guaji.utils.CustomDialog;
import hfy.duanxin.guaji.utils.UserUtils;
import hfy.duanxin.guaji.view.HfyActivity;

import org.json.JSONException;

public class Renzheng extends HfyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_renzheng);

        context = this;

        tvTitle = (TextView) findViewById(R.id.label_title);
        tvTitle.setText("账号认证");

        btn_back = (ImageButton) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 初始化认证状态显示
        tv_status = (TextView) findViewById(R.id.tv_status);
        tv_rejectReason = (TextView) findViewById(R.id.tv_rejectReason);
        initStatus();

        // 刷新当前认证状态
        tv_refresh = (TextView) findViewById(R.id.tv_refresh);
        tv_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The countdown starts before refreshStatus and does not depend on its result, so
                // the link stays locked for the full 10 seconds either way.
                new UserUtils(context).defaultLogin(false);
                // 启动10秒倒计时
                mTimeCount = new TimeCount(10000, 1000);
                mTimeCount.start();
                refreshStatus();
            }
        });

        // 进入个人认证页面
        cl_person = (ConstraintLayout) findViewById(R.id.cl_person);
        cl_person.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Status 1 means the account is already verified, so a dialog tells the user to
                // contact support instead of opening a new form.
                if(userInfo.getIsQFCationPassed().equals("1")){
                    CustomDialog.showAlterDialog(context,"您的账号已认证过了，如需重新认证，请联系客服",null);
                }else{
                    Intent intent =new Intent(context, RenzhengPerson.class);
                    startActivity(intent);
                }
            }
        });

        // 进入企业认证页面
        cl_enterprise = (ConstraintLayout) findViewById(R.id.cl_enterprise);
        cl_enterprise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(userInfo.getIsQFCationPassed().equals("1")){
                    CustomDialog.showAlterDialog(context,"您的账号已认证过了，如需重新认证，请联系客服",null);
                }else{
                    Intent intent =new Intent(context, RenzhengEnterprise.class);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        // Each time the screen comes back to the foreground, the status is repainted from
        // userInfo.
        super.onResume();
        initStatus();
    }

    // 初始化显示状态
    private void initStatus(){
        // Status 2 is a rejection, shown in red with the reason. Status 1 is a pass, shown in
        // green with the reason hidden, and the label depends on userNature: 1 is personal and 2
        // is enterprise. Any other status, or a userNature other than 1 or 2, leaves the views as
        // they were.
        if(userInfo.getIsQFCationPassed().equals("2")){
            // 认证被驳回
            tv_status.setText("认证未通过");
            tv_rejectReason.setVisibility(View.VISIBLE);
            tv_rejectReason.setText("驳回原因：" + userInfo.getRejectReason());
            tv_status.setTextColor(Color.parseColor("#FF0000"));
        }else if(userInfo.getIsQFCationPassed().equals("1")){
            // 已经过认证
            if(userInfo.getUserNature().equals("1")){
                // 个人
                tv_status.setText("个人账号");
            }else if(userInfo.getUserNature().equals("2")){
                // 企业
                tv_status.setText("企业账号");
            }
            tv_rejectReason.setVisibility(View.GONE);
            tv_status.setTextColor(Color.parseColor("#228B22"));
        }
    }

    // 刷新认证状态
    private void refreshStatus(){
        PostRequest p = OkGo.<String>post("https://api.service.example/GuaJiApi/UserMsg/GetAuthUser")
                .tag(this)
                .params("token", userInfo.getToken())
                .params("username", userInfo.getUsername())
                ;
        p.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                JSONObject jsonObject = JSON.parseObject(new String(response.body()));
                boolean Success = jsonObject.getBoolean("Success");
                String Msg = jsonObject.getString("Msg");
                String Data = jsonObject.getString("Data");
                if (Success){
                    // 刷新框架里需要改成接口返回的最新数据
                    try {
                        // Data is a nested JSON object string. If the userNature, isQFCationPassed
                        // or rejectreason key is missing, a JSONException is thrown; it is
                        // printed, and the stored status stays unchanged.
                        org.json.JSONObject authInfo = new org.json.JSONObject(new String(Data));
                        String userNature = authInfo.getString("userNature");
                        String isQFCationPassed= authInfo.getString("isQFCationPassed");
                        String rejectreason= authInfo.getString("rejectreason");
                        // The values must be stored before initStatus runs, because initStatus
                        // reads only from userInfo.
                        userInfo.setIsQFCationPassed(isQFCationPassed, userNature, rejectreason);
                        initStatus();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else{
                    CustomDialog.showAlterDialog(context,Msg,null);
                }
            }

            //请求失败调用(如果服务器没打开，就进这个方法)
            @Override
            public void onError(Response<String> response) {
                // Network failures are silent here: no dialog appears, and the status stays as
                // last stored.
                super.onError(response);
            }
        });
    }

    //倒计时控制刷新按钮可用类
    private class TimeCount extends CountDownTimer {
        /**
         * Only changes whether the link is clickable: every tick keeps the refresh link disabled
         * and onFinish enables it again. No countdown text is shown.
         */
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }
        @Override
        public void onFinish() {
            tv_refresh.setClickable(true);
        }
        @Override
        public void onTick(long millisUntilFinished) {
            tv_refresh.setClickable(false);
        }
    }

    // handler倒计时
    private Handler mHandler= new Handler(){
        // A what of zero or less makes the refresh link clickable again; positive values are
        // ignored.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what <= 0) {
                tv_refresh.setClickable(true);
            }
        };
    };

    private boolean timeFlag=true;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer keeps onFinish from re-enabling a view that belongs to a destroyed
        // activity.
        mHandler.removeCallbacksAndMessages(null);
        mHandler=null;
        if (mTimeCount != null) mTimeCount.cancel();
        mTimeCount = null;
        timeFlag=false;
    }

    private TimeCount mTimeCount;

    private Context context;
    private ImageButton btn_back;
    private TextView tvTitle;

    private TextView tv_status;
    private TextView tv_refresh;
    private TextView tv_rejectReason;

    private ConstraintLayout cl_person;
    private ConstraintLayout cl_enterprise;

}
