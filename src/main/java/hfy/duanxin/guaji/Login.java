/*
 * A login screen that takes a username and password and, once the agreement box is checked, passes
 * them to UserUtils.login. It pre-fills the stored username from the application-wide userInfo.
 * While isFirstOpen is "true", it shows an agreement dialog whose titles link to the user
 * agreement and privacy pages. The tip line under the form carries the same two links. Closing the
 * app takes two back presses within 3000 ms, tracked by the static isQuit and this screen's Timer,
 * which onDestroy cancels.
 */
package hfy.duanxin.guaji;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import hfy.duanxin.guaji.utils.CustomDialog;
import hfy.duanxin.guaji.utils.HfyApplication;
import hfy.duanxin.guaji.utils.UserInfo;
import hfy.duanxin.guaji.utils.UserUtils;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Login extends AppCompatActivity {
    private Button btn_login;
    private TextView tv_goReg, tv_forget;
    private SharedPreferences sharedPreferences;
    private TextView et_username, et_password,tipText;
    private ToggleButton tb_showPwd;
    private CheckBox cbAgree;
    private UserInfo userInfo;
    private Context context;
    private SpannableStringBuilder ssb;
    /**
     * isQuit is static, so it is shared by every Login instance for as long as the process lives.
     * The 3000 ms timer resets it, and so does onDestroy, which ends the timer.
     */
    private static Boolean isQuit = false;
    /**
     * Every back press that arms isQuit schedules its reset on this same Timer, so one background
     * thread serves them all.
     */
    Timer timer = new Timer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        context = this;
        // This is the application-wide object, so setIsFirstOpen below acts on that shared
        // instance.
        userInfo = HfyApplication.userInfo;
        et_username = (TextView) findViewById(R.id.et_username);
        et_password = (TextView) findViewById(R.id.et_password);
        tipText=(TextView) findViewById(R.id.tipText);

        cbAgree = (CheckBox) findViewById(R.id.chkAgree);
        tv_goReg = (TextView) findViewById(R.id.tv_goReg);
        tv_forget = (TextView) findViewById(R.id.tv_forget);
        btn_login = (Button) findViewById(R.id.btn_login);
        tb_showPwd = (ToggleButton) findViewById(R.id.tb_showPwd);
        tv_goReg.setOnClickListener(btnClick);
        tv_forget.setOnClickListener(btnClick);
        btn_login.setOnClickListener(btnClick);
        tb_showPwd.setOnClickListener(btnClick);
        sharedPreferences = getSharedPreferences("spinfo", Context.MODE_PRIVATE);
        // isEmpty is called directly on getUsername, so the stored username must not be null; an
        // empty one leaves the field blank.
        if (!userInfo.getUsername().isEmpty()) {
            et_username.setText(userInfo.getUsername());
        }
        // Checked shows the password as plain text with login51, unchecked masks it with login5.
        // The tb_showPwd case in btnClick does nothing, so this listener alone does the toggling.
        tb_showPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());//显示密码
                    tb_showPwd.setBackgroundResource(R.drawable.login51);
                } else {
                    et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());//设置成密码模式
                    tb_showPwd.setBackgroundResource(R.drawable.login5);
                }
            }
        });
        // Both calls run after every view is bound and context is set, which openAgree and its
        // links rely on.
        initTipText(tipText);
        openAgree();
    }
    private void openAgree(){
        String s = context.getResources().getString(R.string.login_agree);
        String isFirstOpen = userInfo.getIsFirstOpen();
        // The dialog shows only while isFirstOpen is the string "true". The callback sets it to
        // "false" whatever ret is, so later opens skip the dialog.
        if (isFirstOpen.equals("true")) {
            CustomDialog dialog = CustomDialog.showAgreeConfirmDialog(context, s,
                    new CustomDialog.ResultCallBack() {
                        @Override
                        public void callback(boolean ret) {
                            userInfo.setIsFirstOpen("false");
                        }
                    });
            // The dialog's message view gets the linked text; LinkMovementMethod makes its spans
            // respond to taps.
            if (dialog != null) {
                TextView tvMsg = (TextView) dialog.getWindow().findViewById(R.id.alterMsg);
                tvMsg.setText(checkAutoLink());
                tvMsg.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }
    /**
     * Every occurrence of 《用户协议》 is linked to the agreement page and every 《隐私政策》 to the privacy
     * page, not just the first of each. The builder is also stored in ssb.
     */
    private CharSequence checkAutoLink() {
        //设置 SpannableString
        String s = context.getResources().getString(R.string.login_agree);
        ssb = new SpannableStringBuilder(s);

        String strPatternXy = "《用户协议》";
        // 《 and 》 are not regex metacharacters, so the pattern matches the title literally.
        Pattern pattern = Pattern.compile(strPatternXy);
        Matcher matcher = pattern.matcher(ssb);
        while (matcher.find()) {
            setClickableSpan(ssb, matcher, "xy");
        }
        String strPatternYs = "《隐私政策》";
        Pattern patternYs = Pattern.compile(strPatternYs);
        Matcher matcherYs = patternYs.matcher(ssb);
        while (matcherYs.find()) {
            setClickableSpan(ssb, matcherYs, "ys");
        }
        return ssb;
    }

    private void setClickableSpan(SpannableStringBuilder ssb, Matcher matcher, String linkType) {
        // Example: in "阅读《用户协议》" the match gives start 2 and end 8, so both spans cover exactly
        // the six title characters.
        int start = matcher.start();
        int end = matcher.end();
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                gotoUrl(linkType);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
        // updateDrawState above skips the default link styling, so this span is what colours the
        // title in colorAccent.
        ssb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.colorAccent)), start, end, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        //为图层添加 ClickableSpan
        ssb.setSpan(clickableSpan, start, end, SpannableString.SPAN_EXCLUSIVE_INCLUSIVE);
    }

    private void gotoUrl(String linkType) {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // "xy" opens PageXieyi; any other value, here "ys", opens PageYinsi.
        if (linkType.equals("xy"))
            intent.setClass(context, PageXieyi.class);
        else
            intent.setClass(context, PageYinsi.class);
        startActivity(intent);
    }

    /**
     * 初始化文本
     *
     * @param protocolTextView 加载文本的view
     */
    public void initTipText(TextView protocolTextView) {
        // 协议内容点击
        SpannableString protocolText = new SpannableString("《用户协议》");
        // 隐私政策点击
        SpannableString privacyText = new SpannableString("《隐私政策》");

        // Builds "同意《用户协议》和《隐私政策》" for tipText. Each title carries its own click span and its
        // own colour span.
        ClickableSpan clickableSpanProtocol = new ClickableSpan() {
            @Override
            // 用户协议点击事件
            public void onClick(View view) {
                Intent intent=new Intent();
                intent.setClass(context, PageXieyi.class);
                startActivity(intent);
            }
        };
        ClickableSpan clickableSpanPrivacy = new ClickableSpan() {
            @Override
            // 隐私政策点击事件
            public void onClick(View view) {
                Intent intent=new Intent();
                intent.setClass(context, PageYinsi.class);
                startActivity(intent);
            }
        };
        // EXCLUSIVE_EXCLUSIVE keeps text added at either edge outside the span. TextUtils.concat
        // copies these spans into the result, so they stay on the titles only.
        protocolText.setSpan(clickableSpanProtocol, 0, protocolText.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        privacyText.setSpan(clickableSpanPrivacy, 0, privacyText.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

        // A span object holds one range in a given text, so privacy gets its own span of the same
        // colour; sharing one object would leave only one title coloured after concat.
        ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#3a7aef"));
        protocolText.setSpan(span, 0, protocolText.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        privacyText.setSpan(new ForegroundColorSpan(span.getForegroundColor()), 0, privacyText.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the ClickableSpans are drawn but ignore taps.
        protocolTextView.setMovementMethod(LinkMovementMethod.getInstance());
        protocolTextView.setText(TextUtils.concat("同意", protocolText, "和", privacyText));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press arms isQuit, shows a toast, and schedules the reset in 3000 ms. A
        // second press inside that window finishes the screen and ends the process. For example,
        // presses at 0 s and 2 s exit, but a press at 4 s is treated as a first press again.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (!isQuit) {
                isQuit = true;
                Toast.makeText(this, "再按一次返回键退出程序",
                        Toast.LENGTH_SHORT).show();
                TimerTask task = new TimerTask() {

                    @Override
                    public void run() {
                        isQuit = false;
                    }
                };
                timer.schedule(task, 3000);
            } else {
                finish();
                System.exit(0);
            }
        }
        // False is returned for every key, back included, so the event is reported as not
        // consumed.
        return false;
    }

    private View.OnClickListener btnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // One Intent serves the whole switch; only the register and forget cases give it a
            // class and start it.
            Intent intent = new Intent();
            switch (v.getId()) {
                case R.id.btn_login:
                    // Login is blocked until the agreement box is checked, so no credentials leave
                    // the screen before that.
                    if (!cbAgree.isChecked()) {
                        CustomDialog.showAlterDialog(context, "请阅读并同意相关协议", null);
                        return;
                    }
                    String username = et_username.getText().toString();
                    String password = et_password.getText().toString();
                    // UserUtils gets this activity; what follows a login attempt is handled there.
                    UserUtils userUtils = new UserUtils(Login.this);
                    userUtils.login(username, password);
                    break;
                // Deliberately empty, because the checked-change listener set in onCreate switches
                // the password display.
                case R.id.tb_showPwd:
                    break;
                case R.id.tv_goReg:
                    intent.setClass(context, Register.class);
                    startActivity(intent);
                    break;
                case R.id.tv_forget:
                    intent.setClass(context, ForgetPwd.class);
                    startActivity(intent);
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer's thread ends with the screen; the flag its pending task would reset is reset here.
        timer.cancel();
        isQuit = false;
    }
}
