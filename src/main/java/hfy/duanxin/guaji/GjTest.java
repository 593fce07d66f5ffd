/*
 * A test screen that sends a test SMS to one of three typed numbers, one number per template type.
 * Each send button passes a template number to sendTextTemplates, which picks the matching field,
 * checks the number, and posts it with the inherited userInfo token and username. A reply marked
 * Success starts showGif. showGif shows an overlay animation and, 2000 ms later, reaches the
 * handler through a Timer and message 1000; the handler hides the animation and shows the success
 * dialog. A failed reply shows the server's Msg, and a network error shows its own dialog.
 */
package hfy.duanxin.guaji;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import hfy.duanxin.guaji.utils.CommentUtil;
import hfy.duanxin.guaji.utils.CustomDialog;
import hfy.duanxin.guaji.utils.HfyApplication;
import hfy.duanxin.guaji.view.HfyActivity;

import java.util.Timer;
import java.util.TimerTask;

public class GjTest extends HfyActivity {
    private ImageButton btn_back;
    private EditText editTextPhone1, editTextPhone2, editTextPhone3;
    private Button sendButton1,sendButton2,sendButton3;
    private Context context;
    private TextView tvTitle;
    private ImageView gifView;
    private CustomDialog gifDialog;
    /**
     * Built with no Looper argument during construction, so it binds to the main thread and
     * handleMessage runs there; that is what lets the timer thread reach gifView through it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The success dialog appears only after the animation is hidden, so the user sees the
            // dialog about 2 s after the server reply.
            // Not once the screen is closing: its window can no longer show the dialog.
            if (msg.what == 1000 && !isFinishing()) {//删除图片
                gifView.setVisibility(View.GONE);
                CustomDialog.showAlterDialog(context, "发送成功", null);

            }

        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gj_test);
        context = this;
        tvTitle = (TextView) findViewById(R.id.label_title);
        tvTitle.setText("测试发送");
        btn_back = (ImageButton) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();

            }
        });

        editTextPhone1=findViewById(R.id.editTextPhone1);
        editTextPhone2=findViewById(R.id.editTextPhone2);
        editTextPhone3=findViewById(R.id.editTextPhone3);

        sendButton1 = findViewById(R.id.sendButton1);
        sendButton2 = findViewById(R.id.sendButton2);
        sendButton3 = findViewById(R.id.sendButton3);

        // 设置按钮点击事件监听器
        sendButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Button 1 sends template 2 and button 2 sends template 1, while sendTextTemplates
                // maps type 2 to editTextPhone1 and type 1 to editTextPhone2, so each button still
                // reads its own field; keep both mappings in step when changing either.
                sendTextTemplates(2);
            }
        });
        sendButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendTextTemplates(1);
            }
        });
        sendButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendTextTemplates(3);
            }
        });
    }

    public void sendTextTemplates(Integer templateType) {
        // 隐藏键盘
        HfyApplication.hideKeyboard(context);
        // For a type other than 1, 2 or 3 no field is read, and this empty string is what goes to
        // the phone check below.
        String mobile = "";
        if(templateType==2){
            mobile = editTextPhone1.getText().toString();
        }else if(templateType==1){
            mobile = editTextPhone2.getText().toString();
        }else if(templateType==3){
            mobile = editTextPhone3.getText().toString();
        }
        if (!CommentUtil.isPhoneNumber(mobile)) {
            CustomDialog.showAlterDialog(context, "请输入正确的手机号", null);
            return;
        }
        // Tagging the request with this activity lets OkGo cancel it by that tag; token and
        // username identify the account to the server.
        OkGo.<String>post("https://gj.callnotify.example/GuaJiApi/SendSms/SendTest")
                .tag(this)
                .params("mobile", mobile)
                .params("templatetype", templateType)
                .params("token", userInfo.getToken())
                .params("username", userInfo.getUsername())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // The reply must carry a Boolean Success, since it is unboxed by the if
                        // below; Msg is shown only on failure.
                        JSONObject result = JSON.parseObject(new String(response.body()));
                        Boolean success = result.getBoolean("Success");
                        String msg = result.getString("Msg");
                        if (success) {
                            showGif();
                        } else {
                            CustomDialog.showAlterDialog(context, msg, null);
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // The parent handler runs first, then the user is told; the request is not
                        // retried.
                        super.onError(response);
                        CustomDialog.showAlterDialog(context, "网络错误", null);
                    }
                });
    }

    public void showGif() {
        // The view is looked up on each call and stored in the field the handler reads, so showGif
        // always sets gifView before its own message 1000 can arrive.
        gifView = (ImageView) findViewById(R.id.gifView);
        gifView.setBackgroundColor(Color.rgb(0, 0, 0));
        // A black background at alpha 100 out of 255 (about 39% opaque) dims the screen behind the
        // animation.
        gifView.getBackground().setAlpha(100);
        // DiskCacheStrategy.SOURCE keeps the downloaded source file on disk, so later sends can
        // reuse it.
        Glide.with(this).load("https://msg.callnotify.example/img/send.gif")
                .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(gifView);
        gifView.setVisibility(View.VISIBLE);
        // TimerTask runs on the Timer's own thread, so it posts 1000 to the handler instead of
        // touching gifView. Each call creates a new Timer with a 2000 ms delay, ended by its task.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                System.out.println("----任务完成，删除动画-----");
                handler.sendEmptyMessage(1000);
                timer.cancel();
            }
        }, 2000);
    }
}
