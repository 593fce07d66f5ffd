/*
 * Lists, adds and deletes the user's SMS templates of type "4" through a remote API. onCreate
 * wires the title bar and the empty-state view, then calls getDxTemplatesList. Its response rows
 * are fed to initContacts, which builds the RecyclerView. Tapping a row asks for confirmation and
 * calls dxTemplatesDel, which reloads the list on success. showAddDialog collects new template
 * text under a 300-character limit and passes it to dxTemplatesInsert, which saves it and also
 * reloads the list. userInfo and context, used by these requests and dialogs, are inherited rather
 * than declared here.
 */
package hfy.duanxin.guaji;

import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import hfy.duanxin.guaji.adapter.DxTemplatesAdapter;
import hfy.duanxin.guaji.adapter.SendAdapter;
import hfy.duanxin.guaji.utils.CustomDialog;
import hfy.duanxin.guaji.view.HfyActivity;

import java.util.List;
import java.util.Map;

public class DxTemplates extends HfyActivity {
    /**
     * Recreated by initContacts on every list load.
     */
    private DxTemplatesAdapter mAdapter;
    //导航栏
    private TextView tvTitle;
    private ImageButton btn_back, btn_adds;//顶部导航栏按钮
    /**
     * Dialog widgets. They are rebound each time showAddDialog builds a new dialog.
     */
    private Button btn_cancel, btn_submit;
    private TextView templates_con, tv_total;
    private LinearLayout noData;
    private TextView tip1, tip2;
    //Dialog
    private CustomDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dx_templates);

        //导航栏
        tvTitle = (TextView) findViewById(R.id.label_title);
        tvTitle.setText("群发短信模板");
        btn_back = (ImageButton) findViewById(R.id.btn_back);
        btn_adds = (ImageButton) findViewById(R.id.btn_adds);
        btn_adds.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //添加短信模板
        btn_adds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddDialog();
            }
        });


        //无模板提示
        noData = (LinearLayout) findViewById(R.id.noData);
        tip1 = (TextView) findViewById(R.id.tip1);
        tip2 = (TextView) findViewById(R.id.tip2);
        // Underlines the tip so the placeholder reads as a link to the add dialog.
        tip2.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        // Tapping the empty placeholder opens the same add dialog as the title-bar button.
        noData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddDialog();
            }
        });
        //获取用户模板
        getDxTemplatesList("4");

    }

    /**
     * Each entry of list is a map parsed from the server rows. The adapter is recreated and set on
     * each call, replacing the previous one.
     */
    private void initContacts(List list) {

        // set up the RecyclerView
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.slv_templatesList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // This second layout manager replaces the one set on the line before.
        recyclerView.setLayoutManager(linearLayoutManager);
        mAdapter = new DxTemplatesAdapter(this, list);
        mAdapter.setOnItemClickListener(new SendAdapter.OnItemClickListener() {//点击删除模板
            @Override
            public void onItemClick(View view, int position) {

                CustomDialog.showConfirmDialog(context, "删除后不可恢复，确定删除？", new CustomDialog.ResultCallBack() {
                    @Override
                    public void callback(boolean result) {
                        if (result) {
                            // Reads id and templatetype from the row at the clicked position in
                            // this call's list. The type is passed on so the reload after deletion
                            // fetches the same template type.
                            dxTemplatesDel(((Map<String, Object>) list.get(position)).get("id").toString(),((Map<String, Object>) list.get(position)).get("templatetype").toString());
                        }
                    }
                });
            }
        });

        recyclerView.setAdapter(mAdapter);


    }

    //获取短信模板
    public void getDxTemplatesList(String templateType) {
        // Requests page 1 with 100 rows per page and blank audit and content filters, identified
        // by the user's token and username.
        OkGo.<String>post("https://api.example/GuaJiApi/SendSms/GetTemplateDataList")
                .tag(this)
                .params("isaudit", "")
                .params("qtmpContent", "")
                .params("templatetype", templateType)
                .params("page", 1)
                .params("rows", 100)
                .params("token", userInfo.getToken())
                .params("username", userInfo.getUsername())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        JSONObject json = JSON.parseObject(new String(response.body()));
                        // Success is read as a Boolean and compared as the text "true". Msg
                        // carries the server text that is shown when the request fails.
                        String success = json.getBoolean("Success").toString();
                        String msg = json.getString("Msg");
                        if (success.equals("true")) {
                            // Data arrives as a string holding an object, and the rows array is
                            // cut out as text. For example, {"rows":[{"id":1}],"total":1} splits
                            // at ],\" into {"rows":[{"id":1}; removing the prefix leaves
                            // [{"id":1}; appending ] gives [{"id":1}]. An empty result,
                            // {"rows":[],"total":0}, ends as [] and becomes an empty list.
                            List sList = (List) JSONArray.parse(json.getString("Data").split("],\"")[0].replace("{\"rows\":", "") + "]");


                            if (sList.size() > 0) {
                                noData.setVisibility(View.GONE);
                            } else {
                                noData.setVisibility(View.VISIBLE);
                            }

                            //显示短信模板
                            initContacts(sList);
                        } else {
                            CustomDialog.showAlterDialog(context, msg, null);
                        }

                    }

                    @Override
                    public void onError(Response<String> response) {
                        // Errors only go to the callback's default handling. No message is shown
                        // and the list is left unchanged.
                        super.onError(response);

                    }
                });
    }

    //添加短信模板
    private void showAddDialog() {
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        // The dialog is 90% of the display width; for example, a 1080-pixel-wide display gives
        // 972. The height wraps the content.
        Integer dialogWidth = (int) (display.getWidth() * 0.9);  //设置宽度
        mDialog = new CustomDialog(context, dialogWidth, LinearLayout.LayoutParams.WRAP_CONTENT, R.layout.activity_dx_templates_dialog, R.style.Theme_dialog, Gravity.CENTER, 0);
        // The dialog is not cancelable, so the key listener below handles back itself and consumes
        // the event by returning true.
        mDialog.setCancelable(false);
        mDialog.show();
        mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {//按下返回键退出
                    mDialog.dismiss();
                    return true;
                } else {
                    return false;
                }
            }
        });
        //控件初始化
        templates_con = (EditText) mDialog.findViewById(R.id.templates_con);
        tv_total = (TextView) mDialog.findViewById(R.id.tv_total);
        btn_cancel = (Button) mDialog.findViewById(R.id.btn_cancel);
        btn_submit = (Button) mDialog.findViewById(R.id.btn_submit);

        //当前数量
        templates_con.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A live counter against the same 300 limit that submit enforces; for example, 42
                // characters shows "42/300".
                tv_total.setText(s.length() + "/300");
            }
        });


        //取消按钮
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        //添加按钮
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled before validation so repeated taps cannot send duplicate inserts. Each
                // early return below re-enables it, and the request callbacks re-enable it on
                // failure.
                btn_submit.setEnabled(false);
                //防重复点击，将按钮改成灰色
                String content = templates_con.getText().toString();//模板内容

                //控制字符
                if (content.equals(null) || content.equals("")) {
                    CustomDialog.showAlterDialog(context, "模板内容不能为空", null);
                    btn_submit.setEnabled(true);//启用按钮
                    return;
                } else if (content.length() > 300) {
                    CustomDialog.showAlterDialog(context, "模板内容不能超过300个字符", null);
                    btn_submit.setEnabled(true);//启用按钮
                    return;
                }

                //添加模板
                dxTemplatesInsert(content,"4");

            }
        });
    }
    //删除短信模板
    public void dxTemplatesDel(String ids,String templateType) {
        // ids carries the single template id taken from the clicked row in initContacts.
        OkGo.<String>post("https://api.example/GuaJiApi/SendSms/DelTemplate")
                .tag(this)
                .params("token", userInfo.getToken())
                .params("username", userInfo.getUsername())
                .params("ids", ids)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.i("get", response.body());
                        JSONObject json = JSON.parseObject(new String(response.body()));
                        String success = json.getBoolean("Success").toString();
                        String msg = json.getString("Msg");

                        // On success the list is reloaded with the same type, so the deleted row
                        // disappears.
                        if (success.equals("true")) {
                            //获取用户模板
                            getDxTemplatesList(templateType);
                        }else{
                            CustomDialog.showAlterDialog(context, msg, null);
                        }

                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);

                    }
                });
    }
    public void dxTemplatesInsert(String content,String templateType) {
        //转义内容中的反斜杠和单引号，避免破坏JSON结构
        String escapedContent = content.replace("\\", "\\\\").replace("'", "\\'");
        // Builds a single-quoted object literal. For example, user id 12 and the content it's give
        // {'id':0,'UserID': 12,'tmpContent': 'it\'s','templatetype':4}.
        String userTemplate = "{'id':0,'UserID': " + this.userInfo.getUserid()+
                ",'tmpContent': '" + escapedContent+
                "','templatetype':"+templateType+"}";
        OkGo.<String>post("https://api.example/GuaJiApi/SendSms/SaveTemplateData")
                .tag(this)
                .params("token", userInfo.getToken())
                .params("username", userInfo.getUsername())
                .params("usertemplate",userTemplate)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.i("get", response.body());
                        JSONObject json = JSON.parseObject(new String(response.body()));
                        String success = json.getBoolean("Success").toString();
                        String msg = json.getString("Msg");

                        // On success it confirms, reloads the list and closes the dialog. The
                        // submit button stays disabled, but the next showAddDialog builds a new
                        // one.
                        if (success.equals("true")) {
                            CustomDialog.showAlterDialog(context, "添加成功，请等待后台审核。", null);
                            //获取用户模板
                            getDxTemplatesList(templateType);
                            mDialog.dismiss();
                        }else{
                            CustomDialog.showAlterDialog(context, msg, null);
                            btn_submit.setEnabled(true);//启用按钮
                        }

                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // On a network failure the user is told and submit is re-enabled, so the
                        // same text can be sent again.
                        CustomDialog.showAlterDialog(context, "网络错误", null);
                        btn_submit.setEnabled(true);//启用按钮
                    }
                });
    }

}
