/*
 * Lets a logged-in user change their password. The three inputs are checked locally against
 * userInfo, provided by HfyActivity, and then the username, token and new password are posted to
 * the server. When the JSON reply has Success true, the new password is stored in LocalStorage,
 * userInfo is reloaded from it, and closing the confirm dialog opens MainActivity. Otherwise the
 * server's Msg is shown, or a network-error message if the request fails.
 */
package hfy.duanxin.guaji;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import hfy.duanxin.guaji.utils.CustomDialog;
import hfy.duanxin.guaji.utils.HfyApplication;
import hfy.duanxin.guaji.utils.LocalStorage;
import hfy.duanxin.guaji.view.HfyActivity;

/**
 * 修改密码
 */
public class ChangePwd extends HfyActivity {
    private TextView tvTitle;
    private ImageButton btn_back;
    private Button btn_changePwd;
    private EditText old_pwd, new_pwd1, new_pwd2;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pwd);
        context = this;

        //标题
        tvTitle = findViewById(R.id.label_title);
        tvTitle.setText("修改密码");

        //返回图标
        btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        old_pwd = findViewById(R.id.old_pwd);
        new_pwd1 = findViewById(R.id.new_pwd1);
        new_pwd2 = findViewById(R.id.new_pwd2);
        btn_changePwd = findViewById(R.id.btn_changePwd);
        btn_changePwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the soft keyboard before any validation dialog can appear.
                HfyApplication.hideKeyboard((Activity) context);
                String oldPwd = old_pwd.getText().toString();
                String newPwd1 = new_pwd1.getText().toString();
                String newPwd2 = new_pwd2.getText().toString();
                // Checks run in order and the first failure shows its dialog and stops: empty
                // fields, then the old password, then a new length of at least 6, then matching
                // entries. For example, a correct old password with new "abc12" gets the length
                // message even if the two entries differ.
                if (TextUtils.isEmpty(oldPwd) || TextUtils.isEmpty(newPwd1) || TextUtils.isEmpty(newPwd2)){
                    CustomDialog.showAlterDialog(context, "请将信息填写完整", null);
                    return;
                }

                // The old password is compared only with the locally held userInfo value; the
                // server is not asked.
                if (!TextUtils.equals(oldPwd, userInfo.getPassword()))
                {
                    CustomDialog.showAlterDialog(context, "请输入正确的旧密码", null);
                    return;
                }
                else if (newPwd1.length() < 6)
                {
                    CustomDialog.showAlterDialog(context, "您输入的密码长度不能少于6位", null);
                    return;
                }
                else if (!TextUtils.equals(newPwd1, newPwd2))
                {
                    CustomDialog.showAlterDialog(context, "两次输入的新密码不一致", null);
                    return;
                }
                else {
                    changePwd(newPwd1);
                }
            }
        });

        //布局延伸到状态栏，状态栏使用深色图标
        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decorView.setSystemUiVisibility(uiOptions);

        //沉浸状态栏
        getWindow().setStatusBarColor(Color.TRANSPARENT);
    }

    public void changePwd(String newPassword){
        // Sent as form parameters; tag(this) lets OkGo find and cancel this request by the
        // activity.
        OkGo.<String>post("https://api.example/GuaJiApi/UserMsg/UpdatePassword").tag(this).params("username", userInfo.getUsername()).params("token", userInfo.getToken()).params("password", newPassword).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String result = new String(response.body());
                //将返回的json字符串解析成json对象
                JSONObject jsonObject = JSON.parseObject(result);
                // The reply must be a JSON object carrying a boolean "Success" and a text "Msg".
                boolean isSuccess = jsonObject.getBoolean("Success");
                String message = jsonObject.getString("Msg");
                if (isSuccess){
                    // The password is saved before userInfo.init so the reloaded userInfo holds
                    // the new password.
                    LocalStorage.put(context, "password", newPassword);
                    userInfo.init(context);
                    CustomDialog.showConfirmDialog(context, "修改密码成功。",new CustomDialog.ResultCallBack() {
                        @Override
                        public void callback(boolean isConfirm) {
                            // Runs whatever isConfirm is; MainActivity is started and this
                            // activity is not finished.
                            Intent intent = new Intent();
                            intent.setClass(context, MainActivity.class);
                            startActivity(intent);
                        }
                    });
                }
                else{
                    CustomDialog.showAlterDialog(context, message, null);
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                // Any transport or HTTP failure shows the same generic message and changes no
                // stored data.
                CustomDialog.showAlterDialog(context, "网络错误", null);

            }
        });
    }
}
