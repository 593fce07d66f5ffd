/*
 * Shows the user's three default SMS template slots (incoming call, outgoing call and missed
 * call), whether each one is set and its review state, and sends taps to the template editor, the
 * black/white list screen or the example templates screen. onCreate wires up the views and
 * listeners, fills the labels from userInfo through initData, and then calls getTmpStatus.
 * getTmpStatus posts the token and username to the backend, writes each returned row's audit state
 * and reject reason back into userInfo, and repaints the labels. initData also runs in every
 * onResume, so the labels are read again from userInfo whenever the screen comes back to the
 * foreground.
 */
package hfy.duanxin.guaji;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import hfy.duanxin.guaji.utils.HfyApplication;
import hfy.duanxin.guaji.view.HfyActivity;

public class SendSettings extends HfyActivity {

    /**
     * Each tv_ label shows a slot's title with an optional coloured status suffix, while each
     * default_ label shows only whether that slot's template is set.
     */
    private TextView tvTitle, tv_call, tv_callTo, default_callTemplate, default_callToTemplate, tv_noCall, default_noCallTemplate;
    private ImageButton btn_back;
    private ConstraintLayout defaultCall, defaultToCall, defaultNoCall, goTemplates, blackList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_settings);

        tvTitle = findViewById(R.id.label_title);
        tvTitle.setText("发送设置");

        btn_back = (ImageButton) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tv_call = findViewById(R.id.tv_call);
        tv_callTo = findViewById(R.id.tv_callTo);
        tv_noCall = findViewById(R.id.tv_noCall);
        // The row containers are found by numbered layout ids, so which row opens which screen
        // depends only on these id-to-field pairings.
        defaultCall = findViewById(R.id.constraintLayout2);
        defaultToCall = findViewById(R.id.constraintLayout3);
        defaultNoCall = findViewById(R.id.constraintLayout4);
        blackList = findViewById(R.id.constraintLayout5);
        goTemplates = findViewById(R.id.constraintLayout6);
        default_callTemplate = findViewById(R.id.default_callTemplate);
        default_callToTemplate = findViewById(R.id.default_callToTemplate);
        default_noCallTemplate = findViewById(R.id.default_noCallTemplate);

        // The slot codes passed here match the templatetype values handled in getTmpStatus: "1" is
        // outgoing (callTo), "2" is incoming (call) and "3" is missed (noCall).
        defaultToCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setDefaultTemplates("1");
            }
        });

        defaultCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setDefaultTemplates("2");
            }
        });

        defaultNoCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setDefaultTemplates("3");
            }
        });

        blackList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, SetBlackWhiteList.class);
                startActivity(intent);
            }
        });

        goTemplates.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ExampleTemplates.class);
                startActivity(intent);
            }
        });

        // initData fills the labels from the userInfo already held, before the asynchronous status
        // request returns. Because onResume follows onCreate, initData runs a second time right
        // after this.
        initData();
        getTmpStatus();
    }

    /**
     * Passes the slot code as the string extra "type", so one editor screen serves all three
     * slots.
     */
    protected void setDefaultTemplates(String type) {
        Intent intent = new Intent(context, SetDefaultTemplates.class);
        intent.putExtra("type", type);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        initData();
    }

    /**
     * The same rule applies to each slot. A slot counts as set only when both its template id and
     * its content are non-empty. When it is set, status "1" shows the plain title, "2" adds a red
     * rejected note, and any other value adds an orange pending-review note. For example,
     * callStatus "0" with an id and content present gives "已设置" and the pending suffix.
     */
    public void initData() {
        if (TextUtils.isEmpty(userInfo.getCallTemplateId()) || TextUtils.isEmpty(userInfo.getCallTemplateCon())) {
            default_callTemplate.setText("未设置");
            tv_call.setText("来电挂机短信发送内容");
        } else {
            default_callTemplate.setText("已设置");
            if (userInfo.getCallStatus().equals("1") || userInfo.getCallTemplateCon().equals("")) {
                tv_call.setText("来电挂机短信发送内容");
            } else {
                if (userInfo.getCallStatus().equals("2")) {
                    tv_call.setText(Html.fromHtml("来电挂机短信发送内容<font color= \"#FF0000\"><small>（被驳回）</small></font>"));
                } else {
                    tv_call.setText(Html.fromHtml("来电挂机短信发送内容<font color= \"#F4A460\"><small>（待审核）</small></font>"));
                }
            }
        }

        if (TextUtils.isEmpty(userInfo.getCallToTemplateId()) || TextUtils.isEmpty(userInfo.getCallToTemplateCon())) {
            default_callToTemplate.setText("未设置");
            tv_callTo.setText("去电挂机短信发送内容");
        } else {
            default_callToTemplate.setText("已设置");
            if (userInfo.getCallToStatus().equals("1") || userInfo.getCallToTemplateCon().equals("")) {
                tv_callTo.setText("去电挂机短信发送内容");
            } else {
                if (userInfo.getCallToStatus().equals("2")) {
                    tv_callTo.setText(Html.fromHtml("去电挂机短信发送内容<font color= \"#FF0000\"><small>（被驳回）</small></font>"));
                } else {
                    tv_callTo.setText(Html.fromHtml("去电挂机短信发送内容<font color= \"#F4A460\"><small>（待审核）</small></font>"));
                }
            }
        }

        if (TextUtils.isEmpty(userInfo.getNoCallTemplateId()) || TextUtils.isEmpty(userInfo.getNoCallTemplateCon())) {
            default_noCallTemplate.setText("未设置");
            tv_noCall.setText("未接来电挂机短信发送内容");
        } else {
            default_noCallTemplate.setText("已设置");
            if (userInfo.getNoCallStatus().equals("1") || userInfo.getNoCallTemplateCon().equals("")) {
                tv_noCall.setText("未接来电挂机短信发送内容");
            } else {
                if (userInfo.getNoCallStatus().equals("2")) {
                    tv_noCall.setText(Html.fromHtml("未接来电挂机短信发送内容<font color= \"#FF0000\"><small>（被驳回）</small></font>"));
                } else {
                    tv_noCall.setText(Html.fromHtml("未接来电挂机短信发送内容<font color= \"#F4A460\"><small>（待审核）</small></font>"));
                }
            }
        }

    }

    //获取短信模板设置状态
    public void getTmpStatus() {
        // The request is tagged with this activity, which is the key OkGo uses for cancelling
        // requests by tag.
        OkGo.<String>post("https://sms-backend.example/GuaJiApi/SendSms/GetDefaultTemplateDataList")
                .tag(this)
                .params("token", userInfo.getToken(), new boolean[0])
                .params("username", userInfo.getUsername(), new boolean[0]).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String s = new String(response.body());
                JSONObject datas = JSON.parseObject(s);
                boolean Success = datas.getBoolean("Success");
                String Msg = datas.getString("Msg");
                String Data = datas.getString("Data");
                // When Success is false, nothing is shown and userInfo is left unchanged; Msg is
                // read but not used.
                if (Success) {
                    try {
                        // Data is a JSON string holding a "rows" array, and it is parsed again
                        // here with org.json. Any exception in this block, such as a row missing
                        // one of the three keys, is caught silently. Rows applied before the
                        // failure stay in userInfo, and the labels stay as initData last drew
                        // them.
                        org.json.JSONObject dataObject = new org.json.JSONObject(new String(Data));
                        org.json.JSONArray jsonArray = dataObject.getJSONArray("rows");
                        // Points the activity's userInfo at the application-wide instance, so the
                        // updates below change the object HfyApplication holds and the final
                        // initData reads from it.
                        SendSettings.this.userInfo = HfyApplication.userInfo;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            org.json.JSONObject row = jsonArray.getJSONObject(i);
                            String templateType = row.getString("templatetype");
                            String isAudit = row.getString("isaudit");
                            String rejectReason = row.getString("rejectreason");
                            if (templateType.equals("1")) {
                                // Only the audit state and the reject reason come from the server.
                                // The sign id, sign, template id and content are read from
                                // userInfo and passed back unchanged. Rows with any other
                                // templatetype are ignored.
                                SendSettings.this.userInfo.setCallToTemplateInfo(SendSettings.this.userInfo.getCallToSignId(), SendSettings.this.userInfo.getCallToSign(), SendSettings.this.userInfo.getCallToTemplateId(), SendSettings.this.userInfo.getCallToTemplateCon(), isAudit, rejectReason);
                            } else if (templateType.equals("2")) {
                                SendSettings.this.userInfo.setCallTemplateInfo(SendSettings.this.userInfo.getCallSignId(), SendSettings.this.userInfo.getCallSign(), SendSettings.this.userInfo.getCallTemplateId(), SendSettings.this.userInfo.getCallTemplateCon(), isAudit, rejectReason);
                            } else if (templateType.equals("3")) {
                                SendSettings.this.userInfo.setNoCallTemplateInfo(SendSettings.this.userInfo.getNoCallSignId(), SendSettings.this.userInfo.getNoCallSign(), SendSettings.this.userInfo.getNoCallTemplateId(), SendSettings.this.userInfo.getNoCallTemplateCon(), isAudit, rejectReason);
                            }
                        }
                        // Repaints the labels once, after all rows have been applied.
                        initData();
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
            }
        });
    }
}
