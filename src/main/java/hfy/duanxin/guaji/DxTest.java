/*
 * Lets the user send a test message to a phone number, then shows a short animation when the
 * server accepts it. sendTestSMS checks the number and posts it with an Auth timestamp and secret
 * value. When the reply's status is "1" it calls showGif, which shows the animation and starts a
 * one-shot timer. The timer's background thread posts message 1000 to the handler, which hides the
 * animation on the main thread and shows a success alert. gifView is assigned only in showGif, so
 * the handler depends on showGif having run first.
 */
package hfy.duanxin.guaji;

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
import com.lzy.okgo.request.PostRequest;

import hfy.duanxin.guaji.utils.Auth;
import hfy.duanxin.guaji.utils.CommentUtil;
import hfy.duanxin.guaji.utils.CustomDialog;
import hfy.duanxin.guaji.utils.HfyApplication;
import hfy.duanxin.guaji.view.HfyActivity;

import java.util.Timer;
import java.util.TimerTask;

/*
 *短信内容发送测试页面
 * */
public class DxTest extends HfyActivity {
    private TextView tvTitle;
    private ImageButton btn_back;
    private EditText et_phone;
     private Button btn_sendTest;

     private CustomDialog gifDialog;
     private ImageView gifView;

    /**
     * The handler is built while the activity is constructed on the main thread, so it uses that
     * thread's looper. That is why the timer thread can route its work through it to touch views.
     */
    private Handler handler=new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000:
                    // Not once the screen is closing: its window can no longer show the dialog.
                    if (isFinishing()) break;
                    gifView.setVisibility(View.GONE);

                     CustomDialog.showAlterDialog(context,"发送成功",null);

                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dx_test);
        tvTitle=findViewById(R.id.label_title);
        tvTitle.setText("短信测试");

        btn_back=findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        et_phone=findViewById(R.id.et_phone);


         btn_sendTest=findViewById(R.id.btn_sendTest);
        btn_sendTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendTestSMS();
            }
        });

     }

    /**
     * An invalid number stops here with an alert, before any request is built. The request is
     * tagged with this activity so OkGo can find it again by that tag.
     */
    public void sendTestSMS(){
        HfyApplication.hideKeyboard(context);
        String phone=et_phone.getText().toString();
        if(!CommentUtil.isPhoneNumber(phone)){
            CustomDialog.showAlterDialog(context,"请输入正确的手机号",null);
            return;
        }
        String url="https://app.dx-platform.example/msgTest/";
        Auth auth=new Auth();
        PostRequest<String> req= OkGo.<String>post(url)
                .tag(this)
                .params("action","testMsgS")
                .params("mobile",phone)
                .params("timestamp",auth.getTimestamp())
                .params("secretValue",auth.getSecretValue())
                .params("testType",1);

        req.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {

                // The body is parsed as a JSON object. A status of "1" starts the animation, and
                // any other status is reported to the user as sending too often. For example,
                // {"status":"1"} leads to showGif and {"status":"0"} leads to the frequency alert.
                String jsonData=new String(response.body());
                JSONObject jo= JSON.parseObject(jsonData);
                String status=jo.getString("status");
                String msg=jo.getString("msg");
                if (status.equals("1")) {
                    showGif();

                }else{
                    CustomDialog.showAlterDialog(context,"您发送得太频繁了！",null);
                }
            }

            @Override
            public void onError(Response<String> response) {
                // Transport or HTTP failures end here with a generic network-error alert, and no
                // retry is made.
                super.onError(response);
                CustomDialog.showAlterDialog(context,"网络错误",null);
            }
        });
    }

    /**
     * 显示gif
     */
    public void showGif(){
        // The handler reads this field later, so it must be set before the timer fires. The black
        // background at alpha 100 out of 255 gives an overlay about 39% opaque.
        gifView=findViewById(R.id.gifView);
        gifView.setBackgroundColor(Color.rgb(0, 0, 0));
        gifView.getBackground().setAlpha(100);//0~255透明度值

         // Glide loads the animation into the view asynchronously and keeps the source data in its
         // disk cache, so repeated tests can reuse the downloaded file.
         Glide.with(this).load("https://msg.dx-platform.example/img/send.gif").diskCacheStrategy(DiskCacheStrategy.SOURCE).into(gifView);
        gifView.setVisibility(View.VISIBLE);

        /**
         * 延时关闭GIF图片
         */
        Timer timer=new Timer();
        // Each call creates its own timer. Two successful sends in quick succession therefore each
        // post their own message 1000, and each message shows its own alert.
        TimerTask task=new TimerTask() {
            @Override
            public void run() {
                System.out.println("----任务完成，删除动画-----");
                handler.sendEmptyMessage(1000);
                timer.cancel();

            }
        };
        // The delay is in milliseconds. The task runs once on the timer's own thread, which is why
        // it sends a handler message, and then ends the timer.
        timer.schedule(task, 2000);

    }
}
