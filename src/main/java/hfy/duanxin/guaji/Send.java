/*
 * Runs the bulk-SMS compose screen, which sends one text to every checked contact in
 * HfyApplication's shared contact list. On creation it wires the views, counts the checked
 * contacts, sets up an optional scheduled-send time picker, and uses OkGo to fetch the signature
 * list and the audited templates. The signatures fill a spinner, and tapping a template copies its
 * text into the content box. sendSMS checks the signature, the scheduled time, the content and the
 * recipients, works out the charge and asks for confirmation. It then checks the point balance,
 * hands the numbers and text to SendMsg and resets the screen. The steps share state through
 * sendTime, the chkTime checkbox, the spinner selection and HfyApplication's contactList and
 * template fields.
 */
package hfy.duanxin.guaji;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import hfy.duanxin.guaji.adapter.SendAdapter;
import hfy.duanxin.guaji.contacts.ContactGroup;
import hfy.duanxin.guaji.contacts.ContactInfo;
import hfy.duanxin.guaji.utils.CommentUtil;
import hfy.duanxin.guaji.utils.CustomDialog;
import hfy.duanxin.guaji.utils.HfyApplication;
import hfy.duanxin.guaji.utils.SendMsg;
import hfy.duanxin.guaji.view.HfyActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * userInfo, which supplies the token, the username and the point balance, is not declared here and
 * comes from the HfyActivity base.
 */
public class Send extends HfyActivity {

    private Context context;
    private List<ContactInfo> contactList;
    private TextView recPhone, recContent,tv_conTotal;
    private TextView tv_help2, tv_help4, tv_help5, tv_help6, tv_help7, tv_help8,tv_help10;
    private ImageButton btn_back;
    private ImageView goMailList;
    private TextView sendKnow,goTemplatesEdit,goTemplatesEdit2;
    private LinearLayout noData;
    private Button btn_send;
    private TextView tip2;
    private TextView tv_noSign;
    private ImageView goSign;
    private CheckBox chkTime;//定时发送
    private TextView tv_chkTime;
    private TextView tvTitle;//标题
    //时间选择器
    private TimePickerView pvTime;
    /**
     * Holds the picked time in yyyy-MM-dd HH:mm:ss form. Empty means no time has been chosen, and
     * sendSMS refuses a scheduled send in that case; clear() empties it again.
     */
    private String sendTime = "";
    private Spinner mSpinner;
    private ArrayAdapter<SpinnerData> adapter;
    /**
     * Rebuilt from scratch on every successful getSignList response and passed to initSpinner when
     * it is non-empty.
     */
    private List<SpinnerData> spinnerLst;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send);
        // init also assigns every view field that the listeners and the network callbacks rely on.
        init();
    }

    /**
     * Presets the scheduled-send checkbox from the boolean "isDS" extra, which defaults to false.
     * It must run after initTime, because chkTime stays null until initTime looks it up.
     */
    public void initIntent(){
        Intent intent = getIntent();
        if(intent!=null){
            boolean isDS = intent.getBooleanExtra("isDS",false);
            chkTime.setChecked(isDS);

        }
    }

    //初始化定时发送
    private void initTime(){
        // Both the checkbox and its label share the btnClick listener, which opens the picker only
        // while the box is checked.
        chkTime= (CheckBox)findViewById(R.id.chkTime);
        tv_chkTime= (TextView)findViewById(R.id.tv_chkTime);
        chkTime.setOnClickListener(btnClick);
        tv_chkTime.setOnClickListener(btnClick);
        initTimePicker();
    }
    //初始化时间选择器
    private void initTimePicker(){
        // The start is the current moment, so the picker cannot offer a past date. Calendar months
        // are zero-based, so the month argument counts from 0.
        Calendar startDate = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();
        endDate.set(2025, 11, 31);
        //时间选择器 ，自定义布局
        pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                // Picking a time stores it, shows it in the label and also ticks the checkbox, so
                // choosing a time turns scheduled sending on.
                sendTime = getTime(date);
                tv_chkTime.setText("定时发送："+getTime(date) );
                chkTime.setChecked(true);
            }})
                //滚动监听
                .setTimeSelectChangeListener(new OnTimeSelectChangeListener() {
                    @Override
                    public void onTimeSelectChanged(Date date) {
                        Log.i("pvTime", "onTimeSelectChanged");
                    }})
                .setRangDate(startDate,endDate)
                /*年月日时分秒 的显示与否*/
                .setType(new boolean[]{true, true, true, true, true, false})
                .isDialog(true)//是否显示为对话框样式
                .addOnCancelClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.i("pvTime", "onCancelClickListener");
                    }
                })
                .setItemVisibleCount(7)
                .setLineSpacingMultiplier(2.0f)
                .isAlphaGradient(true)
                .build();

        // The dialog is only present because the picker is built with isDialog(true); without a
        // dialog the layout and window tweaks below are skipped.
        Dialog mDialog = pvTime.getDialog();
        if (mDialog != null) {

            // Stretches the picker container to full width with zero side margins, so it spans the
            // screen at the bottom.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER);

            params.leftMargin = 0;
            params.rightMargin = 0;
            pvTime.getDialogContainerLayout().setLayoutParams(params);

            Window dialogWindow = mDialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);//修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM);//改成Bottom (显示位置)
                dialogWindow.setDimAmount(0.3f);//设置灰度
            }
        }
    }
    /**
     * Produces the same yyyy-MM-dd HH:mm:ss pattern that sendSMS parses back into a Calendar to
     * compare with the current time.
     */
    private String getTime(Date date) {//可根据需要自行截取数据显示
        Log.d("getTime()", "choice date millis: " + date.getTime());
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(date);
    }
    /**
     * Order matters here: mSpinner must be looked up before getSignList, and chkTime (set in
     * initTime) must exist before initIntent.
     */
    private void init() {
        context = this;
        tvTitle = (TextView)findViewById(R.id.label_title);
        tvTitle.setText("群发短信");
        btn_back = (ImageButton) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        recPhone = (TextView) findViewById(R.id.recPhone);
        recContent = (TextView) findViewById(R.id.recContent);
        tv_conTotal = (TextView)findViewById(R.id.tv_contentTotal);
        // Prefills the content from the static HfyApplication.tmpTemplateCon. This happens before
        // the TextWatcher is attached, so the length counter is not updated by this first text.
        recContent.setText(HfyApplication.tmpTemplateCon);
        tv_noSign= (TextView)findViewById(R.id.tv_noSign);
        tv_noSign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, Sign.class);
                startActivity(intent);
            }
        });
        goMailList = (ImageView)findViewById(R.id.goMailList);
        goMailList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, AllContactList.class);
                intent.putExtra("source","send");
                startActivity(intent);
            }
        });
        goSign = (ImageView)findViewById(R.id.goSign);
        goSign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, Sign.class);
                intent.putExtra("source","send");
                startActivity(intent);
            }
        });
        sendKnow = (TextView)findViewById(R.id.textView4);
        sendKnow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog states the 300-character limit and the 70/60 billing rule that
                // sendSMS applies when it computes the charge.
                CustomDialog.showAlterDialog(context,"1：单条短信长度（即签名、短信内容和退订方式字数之和）不得超过 300 字；\n\n "+
                        "2：超过70字，按60字 / 条，逐条计费。单个汉字、标点、英文都算一个字、回车计两个字。",null);
            }
        });
        goTemplatesEdit = (TextView)findViewById(R.id.textView40);
        goTemplatesEdit2 = (TextView)findViewById(R.id.textView41);
        goTemplatesEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, DxTemplates.class);
                startActivity(intent);
            }
        });
        goTemplatesEdit2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, DxTemplates.class);
                startActivity(intent);
            }
        });
        //签名初始化加载
        mSpinner = (Spinner) findViewById(R.id.spinner);
        // onResume calls this too, so two signature requests go out on first display. Each
        // successful response rebuilds the spinner.
        getSignList();

        //统计已选联系人
        initData();
        //获取模板列表
        getTemplateList("4");
        noData = (LinearLayout)findViewById(R.id.noData);
        tip2 = (TextView)findViewById(R.id.tip2);
        tip2.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        noData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //添加
                Intent intent = new Intent(context, DxTemplates.class);
                startActivity(intent);
            }
        });
        // Counts only the content box, not the 【signature】 prefix that sendSMS adds. For example,
        // 5 typed characters show "5/300".
        recContent.addTextChangedListener(new TextWatcher(){
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                // This also fires when clear() or a template tap calls setText, so the counter
                // follows those changes.
                tv_conTotal.setText(s.length()+"/300");
            }
        });
        btn_send = (Button)findViewById(R.id.btn_send);
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A ParseException is only logged. Errors parsing the scheduled time are already
                // caught and shown inside sendSMS.
                try {
                    sendSMS();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        });

        tv_help2 = (TextView)findViewById(R.id.tv_help2);
        tv_help4 = (TextView)findViewById(R.id.tv_help4);
        tv_help5 = (TextView)findViewById(R.id.tv_help5);
        tv_help6 = (TextView)findViewById(R.id.tv_help6);
        tv_help7 = (TextView)findViewById(R.id.tv_help7);
        tv_help8 = (TextView)findViewById(R.id.tv_help8);
        tv_help10 = (TextView)findViewById(R.id.tv_help10);
        tv_help2.setOnClickListener(btnClick);
        tv_help4.setOnClickListener(btnClick);
        tv_help5.setOnClickListener(btnClick);
        tv_help6.setOnClickListener(btnClick);
        tv_help7.setOnClickListener(btnClick);
        tv_help8.setOnClickListener(btnClick);
        tv_help10.setOnClickListener(btnClick);

        //初始化 定时发送功能
        initTime();
        // Runs last, because it uses chkTime, which initTime has just assigned.
        initIntent();
    }


    /**
     * Reloads the signatures each time the screen returns to the front, so a signature added on
     * the Sign screen shows up in the spinner.
     */
    @Override
    protected void onResume() {

        super.onResume();
        //返回重新获取签名，包括添加了新签名
        getSignList();
    }

    /**
     * Recounts after returning from another screen, such as AllContactList, which can change which
     * contacts in the shared list are checked.
     */
    @Override
    public void onRestart(){
        super.onRestart();
        initData();
    }
    //统计已选联系人数
    private void initData(){
        // Reads the application-wide list on each call. When it is null the label is left as it
        // is. For example, 3 checked out of 5 entries gives a count of 3.
        contactList=((HfyApplication) getApplication()).contactList;
        if(contactList!=null) {
            int count = 0;
            for (int i = 0; i < contactList.size(); i++) {
                if (contactList.get(i).isChecked) {
                    count++;
                }
            }
            recPhone.setText("共有" + count + "个联系人");
        }
    }
    // 帮助链接、电话及定时发送点击事件
    private View.OnClickListener btnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            switch (v.getId()) {
                case R.id.tv_help2:
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("http://pc.vendor.example/"));
                    startActivity(intent);
                    break;
                case R.id.tv_help4:
                    intent.setAction(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:10000000001"));
                    startActivity(intent);
                    break;
                case R.id.tv_help5:
                    intent.setAction(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:10000000002"));
                    startActivity(intent);
                    break;
                case R.id.tv_help6:
                    intent.setAction(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:10000000003"));
                    startActivity(intent);
                    break;
                case R.id.tv_help7:
                    intent.setAction(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:10000000004"));
                    startActivity(intent);
                    break;
                case R.id.tv_help8:
                    intent.setAction(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:4000000000"));
                    startActivity(intent);
                    break;
                case R.id.tv_help10:
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("http://www.vendor.example/"));
                    startActivity(intent);
                    break;
                case R.id.chkTime://CheckBox点击事件
                    // A CheckBox toggles its state before onClick runs, so the picker opens only
                    // when this click checked the box. Unchecking leaves sendTime as it was, and
                    // sendSMS ignores it while the box is unchecked.
                    if(chkTime.isChecked()) {
                        pvTime.show(v);
                    }
                    break;
                case R.id.tv_chkTime://定时发送文字点击事件
                    if(chkTime.isChecked()) {
                        if(pvTime!=null){
                            pvTime.show(v);
                        }

                    }
                    break;
            }

        }
    };
    /**
     * Binds the RecyclerView to a SendAdapter over the given template maps. Tapping a row copies
     * that map's tmpContent into the content box, so each map needs a non-null tmpContent.
     */
    private void initContacts(final List<Map<String, Object>> dxTemplatesList) {
        RecyclerView recyclerView = (RecyclerView)findViewById(R.id.slv_send_templatesList);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        SendAdapter adapter = new SendAdapter(context,dxTemplatesList);
        //点击
        adapter.setOnItemClickListener(new SendAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                //填入模板内容
                recContent.setText(dxTemplatesList.get(position).get("tmpContent").toString());
            }
        });
        recyclerView.setAdapter(adapter);
    }
    //模板列表数据
    private void getTemplateList(String type){
        // Asks for the first page with up to 100 rows of the given template type; init passes "4".
        // The token and username come from userInfo.
        OkGo.<String>post("https://api.vendor.example/GuaJiApi/SendSms/GetTemplateDataList").tag(this)
                .params("isaudit", "", new boolean[0])
                .params("qtmpContent", "", new boolean[0])
                .params("templatetype",type , new boolean[0])
                .params("page", 1, new boolean[0])
                .params("rows",100, new boolean[0])
                .params("token", userInfo.getToken(), new boolean[0])
                .params("username", userInfo.getUsername(), new boolean[0])
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String jsonObj = new String(response.body());
                        JSONObject obj = JSON.parseObject(jsonObj);
                        boolean success =obj.getBoolean("Success");//获取
                        String msg = obj.getString("Msg");//获取
                        if(success){
                            String data = obj.getString("Data");//获取
                            // Extracts the rows array by string surgery. Data such as
                            // {"rows":[{..},{..}],"total":2} splits on ],"; the first piece loses
                            // its {"rows": prefix and gets ] appended back, giving [{..},{..}].
                            String[] dataList = data.split("],\"");//解析
                            String container = dataList[0].replace("{\"rows\":","");
                            container = container+"]";
                            List<Map<String,Object>> hfylist = (List)JSONArray.parse(container);
                            //判断是否为审核状态的
                            List<Map<String,Object>> auditedList = new ArrayList<>();
                            // Keeps only entries whose isaudit value, read as text, equals "1";
                            // each entry must carry an isaudit key.
                            for(int i=0;i<hfylist.size();i++){
                                if(hfylist.get(i).get("isaudit").toString().equals("1")) {
                                    auditedList.add(hfylist.get(i));
                                }
                            }
                            //判断是否该显示无模板/空
                            if(auditedList.size()>0){
                                noData.setVisibility(View.GONE);
                            }else{
                                noData.setVisibility(View.VISIBLE);
                            }
                            //展示数据
                            initContacts(auditedList);
                        }else{
                            //出错提示
                            CustomDialog.showAlterDialog(context,msg,null);
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // Only the base class handles the failure; no dialog is shown and the
                        // template list stays as it was.
                        super.onError(response);
                    }
                });
    }
    public void getSignList() {
        // Sends empty paging values, unlike the template request. The response goes through the
        // same Data-to-rows extraction as getTemplateList.
        OkGo.<String>post("https://api.vendor.example/GuaJiApi/SendSms/GetSignDataList").tag(this)
                .params("isaudit", "", new boolean[0])
                .params("qsign", "", new boolean[0])
                .params("page", "", new boolean[0])
                .params("rows", "", new boolean[0])
                .params("token", userInfo.getToken(), new boolean[0])
                .params("username", userInfo.getUsername(), new boolean[0])
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String jsonObj = new String(response.body());
                        JSONObject obj = JSON.parseObject(jsonObj);
                        boolean success =obj.getBoolean("Success");//获取
                        String msg = obj.getString("Msg");//获取
                        if(success){
                            String data = obj.getString("Data");//获取
                            String[] dataList = data.split("],\"");//解析
                            String container = dataList[0].replace("{\"rows\":","");
                            container = container+"]";
                            List<Map<String,Object>> hfylist = (List)JSONArray.parse(container);
                            //封装
                            spinnerLst =new ArrayList<>();
                            for(int i=0;i<hfylist.size();i++){
                                // Each row's id becomes the spinner value and its sign becomes the
                                // displayed text, so every row needs both keys.
                                SpinnerData data_temp = new SpinnerData(hfylist.get(i).get("id").toString(),hfylist.get(i).get("sign").toString());
                                spinnerLst.add(data_temp);
                            }
                            //判断是否显示无签名。
                            if(spinnerLst.size()==0){
                                tv_noSign.setVisibility(View.VISIBLE);
                                mSpinner.setVisibility(View.GONE);
                            }else {
                                tv_noSign.setVisibility(View.GONE);
                                mSpinner.setVisibility(View.VISIBLE);
                                initSpinner(spinnerLst);
                            }

                        }else{
                            //出错提示
                            CustomDialog.showAlterDialog(context,msg,null);
                        }
                    }
                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                    }
                });

    }
    //初始化签名
    public void initSpinner(List<SpinnerData> list){
        // ArrayAdapter displays each item through toString, which SpinnerData overrides to return
        // the signature text.
        adapter = new ArrayAdapter<SpinnerData>(context, android.R.layout.simple_spinner_dropdown_item, list);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner.setAdapter(adapter);
    }
    /**
     * Returns the selected signature's id, or "" when nothing is selected, for example before the
     * list has loaded. sendSMS treats "" as a missing signature.
     */
    public  String getSpinnerSelVal(Integer spinnerId){
        String answer ="";
        Spinner spinner = (Spinner) findViewById(spinnerId);
        // 签名列表未加载时没有选中项
        if (spinner.getSelectedItem() instanceof SpinnerData) {
            SpinnerData val = (SpinnerData) spinner.getSelectedItem();
            answer = val.getValue();
        }
        return answer;
    }
    /**
     * Same lookup as getSpinnerSelVal but returns the display text. It is used to build the 【...】
     * prefix of the message.
     */
    public String getSpinnerSelName(Integer spinnerId){
        String answer ="";
        Spinner spinner = (Spinner) findViewById(spinnerId);
        if (spinner.getSelectedItem() instanceof SpinnerData) {
            SpinnerData name = (SpinnerData) spinner.getSelectedItem();
            answer = name.getText();
        }
        return answer;
    }
    //群发短信
    public void sendSMS() throws ParseException {
        //判空，必须要有签名才行
        if(tv_noSign.getVisibility()==View.VISIBLE){
            CustomDialog.showAlterDialog(context,"请先添加签名",null);
            return;
        }

        String sign = getSpinnerSelVal(R.id.spinner);
        // The bracketed signature counts toward the billed length. For example, a 3-character
        // signature plus 66 characters of content gives 71 characters, which is billed as 2 parts.
        String msg = "【"+getSpinnerSelName(R.id.spinner) +"】"+ recContent.getText();
        //开启定时发送，判空，转换成时间格式，返回
        if(chkTime.isChecked()){
            if(sendTime.isEmpty()){
                CustomDialog.showAlterDialog(context,"请先选择一个定时发送的时间",null);
                return;
            }
            //日期（时间）格式化，转换时间比较大小
            //时间比较大小，比较时间是否早于系统时间
            Calendar nowTimeCal = Calendar.getInstance();//系统当前时间
            Calendar sendTimeCal = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            try {
                sendTimeCal.setTime(sdf.parse(sendTime));
            }catch (Exception e){
                CustomDialog.showAlterDialog(context,e.getMessage(),null);
                return;
            }
            // Only a time strictly earlier than now is rejected; the check runs only when
            // scheduled sending is ticked.
            if (sendTimeCal.before(nowTimeCal)) {//如果定时日期在系统时间至前
                CustomDialog.showAlterDialog(context,"定时发送时间需要大于当前时间",null);
                return;
            }
        }
        //短信内容判空，必须要有短信内容。
        if(StringUtils.isEmpty(recContent.getText())){
            CustomDialog.showAlterDialog(context,"请填写短信内容",null);
            return;
        }

        List<ContactInfo> list=((HfyApplication) getApplication()).contactList;
        String contacts="";//号码合法的联系人
        int invalid_count = 0;//不合法号码人数，用于弹框提示
        int valid_count = 0;//合法号码人数
        if(list!=null) {
            // Only checked contacts count. Each number is normalized by
            // ContactGroup.replaceSpaceStr, and numbers that fail CommentUtil.isPhoneNumber are
            // counted as invalid and skipped. Valid numbers are joined with commas, and the
            // trailing comma is removed, so "a,b," becomes "a,b".
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).isChecked) {
                    if(CommentUtil.isPhoneNumber(ContactGroup.replaceSpaceStr(list.get(i).userNumber))){//判断手机号码是否合法
                        valid_count++;
                        contacts+=ContactGroup.replaceSpaceStr(list.get(i).userNumber)+",";
                    }else{
                        invalid_count++;
                    }
                }
            }
            if(contacts.length()!=0)
                contacts=contacts.substring(0, contacts.length()-1);
        }
        //校验
        if (TextUtils.isEmpty(contacts)) {
            CustomDialog.showAlterDialog(context,"收信人不能为空，请选择至少一个收信人",null);
            return;
        }
        else if (TextUtils.isEmpty(sign)) {
            CustomDialog.showAlterDialog(context,"请选择签名",null);
            return;
        } else if (TextUtils.isEmpty(msg)) {
            CustomDialog.showAlterDialog(context,"请输入发送内容",null);
            return;
        }

        //总收信人数
        //本次短信长度
        //按几条短信计费
        //finalfee总扣费点数
        int msgLength = msg.length();
        double fee;//条数
        int partsPerRecipient;//单个收信人扣费条数
        if (msgLength<= 70.0) {
            partsPerRecipient = 1;
            fee = valid_count;
        }else {
            partsPerRecipient = (int) Math.ceil((float) (msg.length() / 60.0));
            fee = valid_count * partsPerRecipient;
        }
        // The confirmation text reports the length, the parts per recipient, the valid recipients,
        // the filtered invalid numbers and the total parts.
        String finalMsg = "本次短信内容长度为" + msgLength + "个字，按"+partsPerRecipient+"条短信计费；\n\n收件人总数"+valid_count+"个（已过滤非手机号码"+invalid_count+"个）；\n\n总计费条数为"+(int)fee+"条，是否确定发送？";
        final String finalContacts = contacts;
        double finalfee = fee;//扣费总点数
        //发送
        String finalMsg1 = msg;
        CustomDialog.showConfirmDialog(context, finalMsg, new CustomDialog.ResultCallBack() {
            @Override
            public void callback(boolean yesOrNo) {
                if(yesOrNo){//确认发送
                    //点数够就行，不够不能发送
                    if (Integer.parseInt(userInfo.getPoint()) <= finalfee) {
                        CustomDialog.showConfirmDialog(context, "您的短信余额不足，先去充值获得足够的条数吧。", new CustomDialog.ResultCallBack() {
                            @Override
                            public void callback(boolean yesOrNo) {
                                if(yesOrNo){
                                    //跳转充值界面
                                    Intent intent2 = new Intent();
                                    intent2.setClass(context,Recharge.class);
                                    startActivity(intent2);
                                }
                            }
                        });
                    }else{
                        //短信发送
                        SendMsg sendMsg = new SendMsg(Send.this);
                        // An empty time string is passed for an immediate send; otherwise the
                        // picked sendTime is passed.
                        if(!chkTime.isChecked()) {
                            sendMsg.sendMsg(finalContacts, finalMsg1,"");
                        }else{//定时发送
                            sendMsg.sendMsg(finalContacts, finalMsg1,sendTime);
                        }
                        //群发完成后清空数据触发；
                        clear();
                    }
                }
            }
        });
    }

    //发送后的页面数据状态重置：包括：发送人默认0、定时不勾选、时间清空、内容清空。
    public void clear(){
        //发送人数据，全局变量销毁
        ((HfyApplication) getApplication()).contactList=null;
        recPhone.setText("共有0个联系人");
        //定时复选框刷新为默认
        chkTime.setChecked(false);
        sendTime="";
        tv_chkTime.setText("定时发送：");
        //描述参数清空
        recContent.setText("");
    }
    //通过模板id发出短信
    public void sendSMSbyModel(){
        //判空，必须要有签名才行
        if(tv_noSign.getVisibility()==View.VISIBLE){
            CustomDialog.showAlterDialog(context,"请先添加签名",null);
            return;
        }

        final String sign = getSpinnerSelVal(R.id.spinner);
        String msg = "【"+getSpinnerSelName(R.id.spinner) +"】"+ HfyApplication.tmpTemplateCon;
        final String tmpId = HfyApplication.tmpTemplateId;

        List<ContactInfo> list=((HfyApplication) getApplication()).contactList;
        String contacts="";//号码合法的联系人
        int invalid_count = 0;//不合法号码人数，用于弹框提示
        int valid_count = 0;//合法号码人数
        if(list!=null) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).isChecked) {
                    if(CommentUtil.isPhoneNumber(ContactGroup.replaceSpaceStr(list.get(i).userNumber))){//判断手机号码是否合法
                        valid_count++;
                        contacts+=ContactGroup.replaceSpaceStr(list.get(i).userNumber)+",";
                    }else{
                        invalid_count++;
                    }
                }
            }
            if(contacts.length()!=0)
                contacts=contacts.substring(0, contacts.length()-1);
        }
        //校验
        if (TextUtils.isEmpty(contacts)) {
            CustomDialog.showAlterDialog(context,"收信人不能为空，请选择至少一个收信人",null);
            return;
        }
        else if (TextUtils.isEmpty(sign)) {
            CustomDialog.showAlterDialog(context,"请选择签名",null);
            return;
        } else if (TextUtils.isEmpty(msg)||TextUtils.isEmpty(tmpId)) {
            CustomDialog.showAlterDialog(context,"请选择收信人模板",null);
            return;
        }

        //总收信人数
        //本次短信长度
        //按几条短信计费
        //finalfee总扣费点数
        int msgLength = msg.length();
        double fee;//条数
        int partsPerRecipient;//单个收信人扣费条数
        if (msgLength<= 70.0) {
            partsPerRecipient = 1;
            fee = valid_count;
        }else {
            partsPerRecipient = (int) Math.ceil((float) (msg.length() / 60.0));
            fee = valid_count * partsPerRecipient;
        }
        String finalMsg = "本次短信内容长度为" + msgLength + "个字，按"+partsPerRecipient+"条短信计费；\n\n收件人总数"+valid_count+"个（已过滤非手机号码"+invalid_count+"个）；\n\n总计费条数为"+(int)fee+"条，是否确定发送？";
        final String finalContacts = contacts;
        double finalfee = fee;//扣费总点数
        // Copied into a final local so the confirmation callback can use it.
        final String msg1 = msg;
        CustomDialog.showConfirmDialog(context, finalMsg, new CustomDialog.ResultCallBack() {
            @Override
            public void callback(boolean yesOrNo) {
                if(yesOrNo){//确认发送
                    //点数够就行，不够不能发送
                    if (Integer.parseInt(userInfo.getPoint()) <= finalfee) {
                        CustomDialog.showConfirmDialog(context, "您的短信余额不足，先去充值获得足够的条数吧。", new CustomDialog.ResultCallBack() {
                            @Override
                            public void callback(boolean yesOrNo) {
                                if(yesOrNo){
                                    //跳转充值界面
                                    Intent intent2 = new Intent();
                                    intent2.setClass(context,Recharge.class);
                                    startActivity(intent2);
                                }
                            }
                        });
                    }else{
                        //短信发送
                        SendMsg sendMsg = new SendMsg(Send.this);
                        // The recipients, full message, template id and signature id are all
                        // handed to SendMsg in one call.
                        sendMsg.sendPubMsg(finalContacts,msg1,tmpId,sign);
                    }
                }
            }
        });
    }
    /**
     * Does nothing, so pointer-capture changes are ignored.
     */
    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    //声明一个内部类
    public static class SpinnerData {

        private String value = "";
        private String text = "";

        /**
         * The no-argument form leaves both fields empty.
         */
        public  SpinnerData(){
            value = "";
            text = "";
        }

        public SpinnerData(String value, String text) {
            this.value = value;
            this.text = text;
        }

        @Override
        public String toString() {
            // Returning text is what makes the ArrayAdapter show the signature itself rather than
            // an object description.
            return this.text;
        }

        public String getValue() {
            return value;
        }
        public String getText() {
            return text;
        }
    }
}
