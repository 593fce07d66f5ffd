/*
 * Collects feedback text and submits it to the server. The submit button hides the keyboard,
 * rejects empty text with an alert, and otherwise calls submitFankui, which posts the text with
 * the user's token and username. On success a confirm dialog thanks the user and, if confirmed,
 * opens MainActivity with its "my" navigation selected. onCreate also makes the status bar
 * transparent with dark icons and lets the layout draw beneath it.
 */
package hfy.duanxin.guaji;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import hfy.duanxin.guaji.utils.CustomDialog;
import hfy.duanxin.guaji.utils.HfyApplication;
import hfy.duanxin.guaji.view.HfyActivity;

public class Fankui extends HfyActivity {
    private TextView tvTitle;
    private ImageButton btn_back;
    private Button btn_fankui;
    /**
     * Assigned this activity in onCreate before any listener can run, which is why the Activity
     * cast in the click handler holds.
     */
    private Context context;
    private EditText input_content;
    private ImageButton btn_adds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fankui);
        context=this;
        tvTitle=findViewById(R.id.label_title);
        tvTitle.setText("反馈与投诉");
        btn_back=findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btn_fankui=findViewById(R.id.btn_fankui);

        input_content=findViewById(R.id.input_content);


        btn_fankui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HfyApplication.hideKeyboard((Activity) context);
                String content=input_content.getText().toString();
                // isEmpty only catches zero-length text, so text made only of spaces passes and is
                // submitted.
                if(TextUtils.isEmpty(content)){
                    CustomDialog.showAlterDialog(context,"反馈内容不能为空",null);
                    return;
                }
                submitFankui(content);

            }
        });
        Window window = getWindow();
        View decorView = window.getDecorView();
        // LIGHT_STATUS_BAR gives dark status-bar icons suited to a light page. LAYOUT_FULLSCREEN
        // lays the content out under the status bar, and with the transparent color set below, the
        // page shows through it.
        int option = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        decorView.setSystemUiVisibility(option);
        window.setStatusBarColor(Color.TRANSPARENT);

    }

    public void submitFankui(String content){
        String url="https://gj.dx-platform.example/GuaJiApi/UserMsg/AddfeedBack";
        PostRequest<String> req = OkGo.<String>post(url)
                .tag(this)
                .params("content",content)
                .params("token", userInfo.getToken())
                .params("username",userInfo.getUsername());
        req.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                JSONObject jo= JSON.parseObject(new String(response.body()));
                // The reply follows the same Success and Msg shape as the other server calls. On
                // failure the server's Msg is shown to the user as it is.
                boolean flag=jo.getBoolean("Success");
                String msg=jo.getString("Msg");
                if(flag){
                    CustomDialog.showConfirmDialog(context, "谢谢您的反馈。",new CustomDialog.ResultCallBack(){
                        @Override
                        public void callback(boolean isConfirm) {
                            if(isConfirm){
                                // MainActivity is started with the extra defaultNav set to "my".
                                // This activity is not finished, so it stays on the back stack.
                                // Declining the dialog leaves the user on the form with the text
                                // still entered.
                                Intent intent=new Intent(context,MainActivity.class);
                                intent.putExtra("defaultNav","my");
                                startActivity(intent);
                            }

                        }
                    });
                }else{
                    CustomDialog.showAlterDialog(context,msg,null);
                }

            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                // After a network error the typed feedback stays in the field, so the user can
                // press submit again.
                CustomDialog.showAlterDialog(context,"网络错误",null);
            }
        });
    }
}
