/*
 * Loads the user's message settings from the server, shows them as a frequency radio choice, three
 * type check boxes and two comma-separated phone lists, and posts the edited values back. onCreate
 * binds the views and then calls initData, whose callback fills the controls from the
 * GetMsgUserData response. frmSubmit reads the controls back, turns the frequency and types into
 * codes and sends them as one JSON string. The two picker icons open AllContactList, and
 * onActivityResult merges the numbers it returns into the matching field without duplicates. Both
 * requests take the token and username from the inherited userInfo.
 */
package hfy.duanxin.guaji;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import hfy.duanxin.guaji.utils.CustomDialog;
import hfy.duanxin.guaji.view.HfyActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SetBlackWhiteList extends HfyActivity {

    private Context context;
    private TextView tvTitle;
    private ImageButton btn_back;

    private RadioGroup radioGroup;
    private RadioButton radioButton1,radioButton2,radioButton3;

    private CheckBox checkBox1,checkBox2,checkBox3;
    private List<CheckBox> checkBoxList = new ArrayList<>();

    private EditText text_blackPhone,text_whitePhone;
    private Button btn_submit;

    private ImageView goMailList1,goMailList2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_black_white_list);
        context = this;
        tvTitle = (TextView) findViewById(R.id.label_title);
        tvTitle.setText("设置黑/白名单");
        btn_back = (ImageButton) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // initData checks these buttons by code ("1", "2", "3"). frmSubmit instead works out the
        // code from the checked button's text, so the layout labels and the codes must stay in
        // line.
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        radioButton1 = (RadioButton) findViewById(R.id.radioButton1);
        radioButton2 = (RadioButton) findViewById(R.id.radioButton2);
        radioButton3 = (RadioButton) findViewById(R.id.radioButton3);

        // Each box stands for a type code: checkBox1 is "2", checkBox2 is "1" and checkBox3 is
        // "3". initData and frmSubmit both use this same mapping, so change both together.
        checkBox1 =  (CheckBox) findViewById(R.id.checkBox1);
        checkBox2 =  (CheckBox) findViewById(R.id.checkBox2);
        checkBox3 =  (CheckBox) findViewById(R.id.checkBox3);

        checkBoxList.add(checkBox1);
        checkBoxList.add(checkBox2);
        checkBoxList.add(checkBox3);

        text_blackPhone =  (EditText) findViewById(R.id.text_blackPhone);
        text_whitePhone =  (EditText) findViewById(R.id.text_whitePhone);

        btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                frmSubmit();
            }
        });
        
        goMailList1 = (ImageView) findViewById(R.id.goMailList1);
        goMailList2 = (ImageView) findViewById(R.id.goMailList2);
        // The "source" extra tells the contact picker which list it is filling. The numbers come
        // back through onActivityResult.
        goMailList1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AllContactList.class);
                intent.putExtra("source","black");
                startActivityForResult(intent,1);
            }
        });
        goMailList2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AllContactList.class);
                intent.putExtra("source","white");
                startActivityForResult(intent,2);
            }
        });
        
        // Called last because its callback writes into the views bound above.
        initData();
    }

    /**
     * Sends userid "0" along with the token and username. On Success the Data field holds JSON
     * text of its own, which is parsed again with org.json. When Success is false, the server's
     * Msg is shown instead.
     */
    public void initData() {
        OkGo.<String>post("https://api.service.example/GuaJiApi/UserMsg/GetMsgUserData")
                .tag(this)
                .params("token", userInfo.getToken())
                .params("username", userInfo.getUsername())
                .params("userid", "0")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        com.alibaba.fastjson.JSONObject json = JSON.parseObject(new String(response.body()));
                        Boolean success = json.getBoolean("Success");
                        String msg = json.getString("Msg");
                        String data = json.getString("Data");
                        if (success){
                            try {
                                // org.json getString throws if a key is missing, so the controls
                                // after that key keep their layout state and the exception is only
                                // printed.
                                JSONObject jsonObject = new JSONObject(new String(data));
                                String sendFrequency = jsonObject.getString("sendFrequency");
                                // Maps the code to a button. For example, "3" checks radioButton3,
                                // while "1", "4" or any other value falls back to radioButton1.
                                switch (sendFrequency){
                                    case "2":
                                        radioButton2.setChecked(true);
                                    break;
                                    case "3":
                                        radioButton3.setChecked(true);
                                    break;
                                    default:
                                        radioButton1.setChecked(true);
                                }
                                // These are substring tests, so "2,3" checks checkBox1 and
                                // checkBox3. Boxes are only ever set to checked here, never
                                // cleared.
                                String sendType = jsonObject.getString("sendgjtype");
                                if(sendType.indexOf("2")!=-1){
                                    checkBox1.setChecked(true);
                                }
                                if(sendType.indexOf("1")!=-1){
                                    checkBox2.setChecked(true);
                                }
                                if(sendType.indexOf("3")!=-1){
                                    checkBox3.setChecked(true);
                                }
                                String blackPhones = jsonObject.getString("blackPhones");
                                String whitePhones = jsonObject.getString("whitePhones");
                                // org.json returns the text "null" for a JSON null value. This
                                // step shows an empty field instead of that word.
                                if(blackPhones.equals("null")){
                                    blackPhones = "";
                                }
                                if(whitePhones.equals("null")){
                                    whitePhones = "";
                                }
                                text_blackPhone.setText(blackPhones);
                                text_whitePhone.setText(whitePhones);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }else{
                            CustomDialog.showAlterDialog(context,msg,null);
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                    }
                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key closes the screen, the same as the title-bar back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }

    /**
     * Checks the form, encodes it and posts it to UpdateMsgUserData. The screen closes only after
     * the server reports success and the alert is dismissed.
     */
    public void frmSubmit(){
        // Assumes a radio button is checked. After a successful load, initData's switch always
        // checks one.
        RadioButton radioButton = findViewById(radioGroup.getCheckedRadioButtonId());
        String sendFrequency = radioButton.getText().toString();
        // Turns the button label into a code. For example, a button reading "一周一次" sends "2". A
        // label that matches none of these is sent as its own text.
        if(TextUtils.equals(sendFrequency,"一天一次")){
            sendFrequency = "1";
        }else if(TextUtils.equals(sendFrequency,"一周一次")){
            sendFrequency = "2";
        }else if(TextUtils.equals(sendFrequency,"一月一次")){
            sendFrequency = "3";
        }else if(TextUtils.equals(sendFrequency,"其他")){
            sendFrequency = "4";
        }

        // Codes are added in box order, each followed by a comma. With boxes 1 and 3 checked the
        // buffer is "2,3,", and the substring below trims it to "2,3".
        StringBuffer sendType = new StringBuffer();
        if (checkBox1.isChecked())
            sendType.append("2,");
        if (checkBox2.isChecked())
            sendType.append("1,");
        if (checkBox3.isChecked())
            sendType.append("3,");

        // An empty buffer means no box is checked, so an alert is shown and nothing is sent.
        if(TextUtils.equals(sendType.toString(),"")){
            CustomDialog.showAlterDialog(context,"请至少选择一个",null);
            return;
        }

        String sendgjtype = sendType.toString().substring(0,sendType.toString().length()-1);


        // Full-width commas become ASCII commas, the separator that onActivityResult also splits
        // and joins on.
        String whitePhones = text_whitePhone.getText().toString().replaceAll("，",",");
        String blackPhones = text_blackPhone.getText().toString().replaceAll("，",",");

        // The settings go as one JSON string in the msguser form field. sendFreqDays is always
        // "0".
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid",userInfo.getUserid());
            jsonObject.put("sendFrequency",sendFrequency);
            jsonObject.put("sendFreqDays","0");
            jsonObject.put("sendgjtype",sendgjtype);
            jsonObject.put("blackPhones",blackPhones);
            jsonObject.put("whitePhones",whitePhones);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkGo.<String>post("https://api.service.example/GuaJiApi/UserMsg/UpdateMsgUserData")
                .tag(this)
                .params("token", userInfo.getToken())
                .params("username", userInfo.getUsername())
                .params("msguser", jsonObject.toString())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        com.alibaba.fastjson.JSONObject json = JSON.parseObject(new String(response.body()));
                        Boolean success = json.getBoolean("Success");
                        String msg = json.getString("Msg");
                        if (success){
                            // The activity finishes from the alert's callback, so the user sees
                            // the confirmation first. On failure the screen stays open with the
                            // server's message.
                            CustomDialog.showAlterDialog(context, "保存成功", new CustomDialog.ResultCallBack() {
                                @Override
                                public void callback(boolean result) {
                                    finish();
                                }
                            });
                        }else{
                            CustomDialog.showAlterDialog(context,msg,null);
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("guaiji","onActivityResult");
        // A picker that returns no intent, for example after back is pressed, leaves both fields
        // unchanged.
        if (data != null) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                String result = bundle.getString("result");
                Log.e("guaiji",result);
                // Appends the field's current text after the picked numbers, which already end with
                // ",", so earlier entries are kept. The field is chosen by resultCode: 1 goes to the
                // black list and any other code to the white list. The request code is not used.
                result += resultCode == 1 ? text_blackPhone.getText() : text_whitePhone.getText();//合并之前

                // All spaces are removed before splitting. String.split also drops trailing empty
                // pieces, so an empty field adds no blank entry.
                result = result.replaceAll(" ","").trim();
                //将数组转换一下然后用hashSet 去除重复
                List<String> resultList = Arrays.asList(result.split(","));
                // The HashSet removes repeats but does not keep order. For example, "138,139,138"
                // becomes two numbers in whatever order the set gives.
                String[] strings = new HashSet<String>(resultList).toArray(new String[0]);//将set转数组
                if(resultCode ==1){
                    text_blackPhone.setText(String.join(",", strings));
                }else{
                    text_whitePhone.setText(String.join(",", strings));
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
