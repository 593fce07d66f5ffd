/*
 * Lets the user pick a default sign and enter message text for one of three hang-up SMS kinds, and
 * add new signs with an optional picture. The kind comes from the launching intent's "type" extra.
 * onCreate shows the stored status and text from the inherited userInfo object and fetches the
 * sign list into the spinner. Saving posts the template and then writes the result back into
 * userInfo. The add-sign dialog gets a picture from the camera or album through a permission
 * request and an activity result, uploads it, inserts the sign and then reloads the list.
 */
package hfy.duanxin.guaji;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import hfy.duanxin.guaji.utils.CommentUtil;
import hfy.duanxin.guaji.utils.CustomDialog;
import hfy.duanxin.guaji.view.HfyActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Each request is tagged with this activity instance, and each callback writes to this same
 * instance's views, dialogs and userInfo.
 */
public class SetDefaultTemplates extends HfyActivity {
    private TextView tvTitle; //标题
    private ImageButton btn_back; //返回
    private Dialog loadingDialog; //加载中弹框
    private CustomDialog mDialog; //添加签名弹框
    private Context context;
    /**
     * Rebuilt from nothing on each successful list fetch; each entry pairs a server sign id with
     * the sign text shown to the user.
     */
    private List<SpinnerData> spinnerLst;
    /**
     * A new adapter replaces this one every time initSpinner runs; the old one is never updated in
     * place.
     */
    private ArrayAdapter<SpinnerData> adapter;
    private Spinner mSpinner; //签名下拉框
    private TextView tv_noSign; //暂无签名

    private TextView tv_tmpConTitle;
    private TextView tv_tmpStatus;
    private EditText recContent;
    private TextView tv_total;


    /**
     * Template kind from the intent: "2" is incoming, "3" is missed, and "1" or any other value is
     * outgoing, both in onCreate and in setDefaultTemplate's switches.
     */
    private String type;
    /**
     * Stored sign name for the chosen kind, read once in onCreate; it preselects the spinner and
     * lets the save button spot an unchanged template.
     */
    private String tmpSign;
    /**
     * Stored message text for the chosen kind; it fills the editor and is compared against the
     * edited text on save.
     */
    private String tmpTempCon;

    /*------------------------------------------------------------------
     *添加签名弹框
     * ------------------------------------------------------------------*/
    private Button btn_submit; //提交
    private Button btn_cancel; //取消
    private ImageView btn_uploadImg;
    private EditText sign_name;
    /**
     * Photo source chooser, created in the picture click handler; onActivityResult dismisses it,
     * so it must exist before any picture result comes back.
     */
    private CustomDialog popDialog;

    private TextView choose_camera;
    private TextView choose_album;
    /**
     * These codes are shared by the permission request and startActivityForResult.
     */
    private static final int TAKE_CAMERA = 100;
    private static final int TAKE_ALBUM = 200;
    private Button btn_addSign;
    private Button btn_saveDefault;


    /**
     * Set by createImageFile just before the camera launches and read again when the camera result
     * arrives. The photo is located through this path because it was written to a file passed as
     * EXTRA_OUTPUT.
     */
    String currentPhotoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_default_templates);
        context = this;
        // Created once and shared by the upload and insert requests, which show and dismiss it
        // across their callbacks.
        loadingDialog = CustomDialog.loadingDialog(this);
        tvTitle = findViewById(R.id.label_title);
        btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        tv_noSign = findViewById(R.id.tv_noSign);
        mSpinner = findViewById(R.id.mSpinner);

        // The request is asynchronous; its response later calls initSpinner, which preselects
        // using tmpSign, assigned further down in this method.
        getSignList();



        tv_tmpConTitle = findViewById(R.id.textView27);
        recContent = findViewById(R.id.recContent);
        tv_total = findViewById(R.id.tv_total);
        tv_tmpStatus = findViewById(R.id.tv_tmpStatus);

        Bundle bundle = getIntent().getExtras();
        // Without a "type" extra the page falls back to "1", the outgoing kind.
        type = bundle.getString("type","1");
        // Each branch fills the title, prompt, hint and status line, then takes a snapshot of the
        // stored sign and text. The default branch is written first but still only catches values
        // other than "2" and "3".
        switch (type){
            default:
                tvTitle.setText("设置去电短信");
                tv_tmpConTitle.setText("请设置去电挂机短信发送内容：");
                recContent.setHint("示例：【青山】尊敬的奔驰车主，我是刚给您打电话的奔驰4s店客服！提醒您的爱车每间隔6个月或7500公里到期保养，请及时安排时间进店，提前一天预约工时可享受9折优惠，祝您用车愉快！退订回T");
                String callToStatus = "";
                // Status "1" shows the approved message and "2" shows the rejected message with
                // the stored reason appended. Any other value reads as not yet set, and the other
                // two branches use the same mapping.
                if(userInfo.getCallToStatus().equals("1")){
                    callToStatus = "审核通过，去电挂机可直接免审发送短信啦！";
                }else if(userInfo.getCallToStatus().equals("2")){
                    callToStatus = "被驳回，"+userInfo.getCallToRejectreason();

                }else{
                    callToStatus = "未设置去电挂机短信发送内容";
                }
                tv_tmpStatus.setText("当前状态："+callToStatus);

                tmpSign = userInfo.getCallToSign();
                tmpTempCon = userInfo.getCallToTemplateCon();
                break;
            case "2":
                tvTitle.setText("设置来电短信");
                tv_tmpConTitle.setText("请设置来电挂机短信发送内容：");
                recContent.setHint("示例：【青山】尊敬的用户，欢迎您致电中国电信！年终大回馈，限2-4号缴899送：小天鹅全自动洗衣机或液晶电视+5G手机+30G流量。退订回T");
                String callStatus = "";
                if(userInfo.getCallStatus().equals("1")){
                    callStatus = "审核通过，来电挂机可直接免审发送短信啦！";
                }else if(userInfo.getCallStatus().equals("2")){
                    callStatus = "被驳回，"+userInfo.getCallRejectreason();

                }else{
                    callStatus = "未设置来电挂机短信发送内容";
                }
                tv_tmpStatus.setText("当前状态："+callStatus);
                tmpSign = userInfo.getCallSign();
                tmpTempCon = userInfo.getCallTemplateCon();
                break;
            case "3":
                tvTitle.setText("设置未接短信");
                tv_tmpConTitle.setText("请设置未接挂机短信发送内容：");
                recContent.setHint("示例：【青山】很抱歉，暂时未能接听您的来电，感谢您的来电！贝壳找房！买房卖房租房，为您省事省钱省力。退订回T");
                String noCallStatus = "";
                if(userInfo.getNoCallStatus().equals("1")){
                    noCallStatus = "审核通过，未接来电挂机可直接免审发送短信啦！";
                }else if(userInfo.getNoCallStatus().equals("2")){
                    noCallStatus = "被驳回，"+userInfo.getNoCallRejectreason();

                }else{
                    noCallStatus = "未设置未接来电挂机短信发送内容";
                }
                tv_tmpStatus.setText("当前状态："+noCallStatus);
                tmpSign = userInfo.getNoCallSign();
                tmpTempCon = userInfo.getNoCallTemplateCon();
                break;

        }
        // Runs before the text watcher is attached, so it does not update the count; the count
        // first appears when showWords runs after the sign list loads.
        recContent.setText(tmpTempCon);
        //添加签名
        btn_addSign = findViewById(R.id.btn_addSign);
        btn_addSign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAddDialog();
            }
        });

        //保存
        btn_saveDefault = findViewById(R.id.btn_saveDefault);
        btn_saveDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null id means nothing is selected, because there is no adapter yet or the list
                // is empty. The name is read only when an item is selected, since
                // getSpinnerSelName casts the selection without a null check.
                String choose_id = getSpinnerSelVal(R.id.mSpinner);
                String choose_sign = "";
                if(choose_id!=null){
                    choose_sign = getSpinnerSelName(R.id.mSpinner);
                }

                // With no signs loaded, both values stay empty and the user is told to add a sign
                // first.
                if(TextUtils.isEmpty(choose_id) && TextUtils.isEmpty(choose_sign)){
                    CustomDialog.showAlterDialog(context, "请先设置好默认签名，如果没有签名，请先添加", null);
                    return;
                }

                String tmpContent = recContent.getText().toString();
                if(TextUtils.isEmpty(tmpContent)){
                    CustomDialog.showAlterDialog(context, "请设置短信内容，短信内容不能为空", null);
                    return;
                }
                // If neither the text nor the sign changed, the page closes without a request. For
                // example, a stored sign "青山" with identical text just finishes.
                if(tmpTempCon.equals(tmpContent) && tmpSign.equals(choose_sign)){
                    finish();
                    return;
                }
                // The sign name travels along only so the success handler can store it locally;
                // the request itself sends only the id.
                setDefaultTemplate(type,choose_id,choose_sign,tmpContent);

            }
        });

        // Looks up the same view already assigned above.
        tv_total = findViewById(R.id.tv_total);
        recContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
               // The guard mirrors the save button: the name is read only when there is a
               // selection.
               String choose_id = getSpinnerSelVal(R.id.mSpinner);
               String choose_sign = "";
               if(choose_id!=null){
                   choose_sign = getSpinnerSelName(R.id.mSpinner);
               }
                int length  = 0;
               if(TextUtils.isEmpty(choose_id) && TextUtils.isEmpty(choose_sign)){
                   length = 0;
               }else{
                   // A selected sign adds two characters beyond its own length. With "青山" selected
                   // and 10 characters typed, the total is 2 + 2 + 10 = 14; with no selection only
                   // the typed text counts.
                   length = 2+choose_sign.length();
               }

               int total = length + editable.length();
               tv_total.setText("已输入"+total+"字，包含签名");
            }
        });
    }



    //按返回键关闭页面
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back closes the page; the method returns false for every key, back included.
        if(keyCode == KeyEvent.KEYCODE_BACK){

            finish();
        }

        return false;
    }

    /*
     *计算正文字数
     * */
    private void showWords() {
        // Has no null guard, unlike the watcher. Its only caller is initSpinner, which runs after
        // a non-empty adapter is set, so the spinner has already selected its first item.
        String choose_sign = getSpinnerSelName(R.id.mSpinner);
        int contentLength = recContent.getText().length();
        int total = contentLength + choose_sign.length()+2;

        tv_total.setText("已输入"+total+"字，包含签名");
    }

    /*
     * 点添加签名弹出设置签名弹框
     * */
    private void showAddDialog() {
        // The dialog takes 90% of the screen width. setCancelable(false) blocks outside touches
        // and default back handling, and the key listener below brings back the back key as a
        // dismiss.
        Integer width = (int) (getWindowManager().getDefaultDisplay().getWidth() * 0.9);
        mDialog = new CustomDialog(this, width, ViewGroup.LayoutParams.WRAP_CONTENT,
                R.layout.activity_sign_dialog, R.style.Theme_dialog, Gravity.CENTER, 0);
        mDialog.setCancelable(false);
        mDialog.show();
        mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    mDialog.dismiss();
                    return true;
                }
                return false;
            }
        });

        // These fields are reassigned to each new dialog's views, so the later upload and insert
        // callbacks act on the most recently opened dialog.
        sign_name = mDialog.findViewById(R.id.sign_name);
        btn_cancel = mDialog.findViewById(R.id.btn_cancel);
        btn_submit = mDialog.findViewById(R.id.btn_submit);
        btn_uploadImg = mDialog.findViewById(R.id.btn_uploadImg);

        btn_uploadImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The chooser takes 60% of the screen width and is created anew on every tap of
                // the picture.
                Integer width = (int) (getWindowManager().getDefaultDisplay().getWidth() * 0.6);
                popDialog = new CustomDialog(context, width, ViewGroup.LayoutParams.WRAP_CONTENT,
                        R.layout.activity_choose_photo, R.style.Theme_dialog, Gravity.CENTER, 0);
                popDialog.show();
                //返回键关闭弹框
                popDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            popDialog.dismiss();
                            return true;
                        }else{
                            return false;
                        }
                    }
                });
                choose_camera = popDialog.findViewById(R.id.choose_camera);
                choose_album = popDialog.findViewById(R.id.choose_album);
                choose_camera.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Both choices go through getPermissions, which opens the source at once
                        // or after the permission answer arrives in onRequestPermissionsResult.
                        getPermissions("camera");
                    }
                });
                choose_album.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getPermissions("album");
                    }
                });
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled to stop a second submission. Each failure path below turns it back on,
                // while success dismisses the whole dialog instead.
                btn_submit.setEnabled(false);

                String signName = sign_name.getText().toString();
                if(signName.equals(null) || signName.equals("")){
                    CustomDialog.showAlterDialog(context, "签名不能为空", null);
                    btn_submit.setEnabled(true);
                    return;
                }
                // The limit is eight characters, as counted by String.length.
                if(signName.length()>8){
                    CustomDialog.showAlterDialog(context, "签名不能超过8个字", null);
                    btn_submit.setEnabled(true);
                    return;
                }

                // A picture other than the placeholder is encoded as a base64 data URI and
                // uploaded first, and the sign is inserted once the upload succeeds. If encoding
                // throws, for example on a drawable that is not a BitmapDrawable, the sign is
                // saved without a picture.
                if(!isImageEmpty()){
                    try {
                        loadingDialog.show();
                        String base64 = "data:image/jpg;base64,"+CommentUtil.bitmapToBase64(((BitmapDrawable) (btn_uploadImg.getDrawable())).getBitmap());
                        uploadImg(base64,1,signName);
                    }catch (Exception e){
                        loadingDialog.dismiss();
                        signInsert("","",signName);
                    }
                }else{
                    signInsert("","",signName);
                }


            }
        });


    }
    /*
     *        *获取权限
     */
    public void getPermissions(String source) {
        // The request code chosen here is also the code later given to startActivityForResult. Any
        // source other than "camera" is treated as the album.
        int requestCode;
        if(source=="camera"){
            requestCode = TAKE_CAMERA;
        }else{
            requestCode = TAKE_ALBUM;
        }
        // Below Android M, permissions are granted at install time, so the source opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int checkPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            // The album needs only read storage, while the camera also needs the camera
            // permission. In both cases all three permissions are requested in one fixed order,
            // which onRequestPermissionsResult relies on when it indexes the results.
            if (checkPermission != PackageManager.PERMISSION_GRANTED
                    || (source=="camera" && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)) { //没有读文件（拍照时或相机）的权限，去申请读写文件及相机的权限，系统会弹出权限许可对话框
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.CAMERA}, requestCode);

            }else{
                if(source=="camera"){
                    openCamera();
                }else{
                    openAlbum();
                }
            }
        }else{
            if(source=="camera"){
                openCamera();
            }else{
                openAlbum();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case TAKE_CAMERA:
                // This continues only if all three results came back and read storage (the first)
                // and camera (the third) were granted.
                if (grantResults.length == 3 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                }else{
                    // A refusal only shows an alert; neither source opens.
                    CustomDialog.showAlterDialog(context, "您没有允许此权限，请手动设置", null);
                }
                break;

            case TAKE_ALBUM:
                // The album checks only the first result, read storage; the write and camera
                // answers are ignored here.
                if (grantResults.length == 3 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    openAlbum();
                }else{
                    CustomDialog.showAlterDialog(context,"您没有允许此权限，请手动设置",null);
                }
                break;

            default:
                break;
        }
    }

    /*
     *从相册选择图片
     */
    private void openAlbum() {
        // The picked image comes back to onActivityResult under TAKE_ALBUM, with its content URI
        // in the result intent.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, TAKE_ALBUM);
    }
    /*
     *调用摄像头拍照并获取照片路径
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        // The picture goes into this app's own external pictures directory.
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        currentPhotoPath = image.getAbsolutePath();
        return image;
    }


    /*
     *调用摄像头拍照
     */
    private void openCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                // If the file cannot be created, photoFile stays null and the camera is not
                // launched.
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File

            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The authority must match a FileProvider declared in the app manifest, otherwise
                // getUriForFile throws IllegalArgumentException.
                Uri photoURI = FileProvider.getUriForFile(this,
                        "hfy.duanxin.guaji.fileprovider",
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, TAKE_CAMERA);
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results leave both the picture and the chooser untouched.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case TAKE_CAMERA: //拍照
                    // Reads the photo from the saved path rather than from the result intent,
                    // because the camera wrote to the EXTRA_OUTPUT file.
                    btn_uploadImg.setImageURI(Uri.parse(currentPhotoPath));
                    popDialog.dismiss();
                    break;
                case TAKE_ALBUM: //相册
                    try {
                        // Decodes the chosen image from its content URI and closes the stream
                        // before display. On IOException the trace is printed, and the chooser is
                        // dismissed either way.
                        InputStream in = getContentResolver().openInputStream(data.getData());
                        Bitmap bitmap = BitmapFactory.decodeStream(in);
                        in.close();
                         btn_uploadImg.setImageBitmap(bitmap);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    popDialog.dismiss();
                    break;
            }
        }

    }
    /**
     * 判断imageview的图片是否为空
     */
    private boolean isImageEmpty() {
        // Drawables loaded from the same resource share one ConstantState, so this returns true
        // while the plus placeholder is still showing, meaning no picture was chosen.
        return getResources()
                .getDrawable(R.drawable.ic_plus)
                .getConstantState()
                .equals(btn_uploadImg.getDrawable().getConstantState());
    }


    /*
     * 上传图片
     * */
    public void uploadImg(String base64, int isCompress, String signName){
        // On Success, the Data string is parsed again for the Img and Imgcompress paths, which go
        // to signInsert while the loading dialog stays up. A false Success or a network error
        // dismisses the loading dialog, shows the message and re-enables submit.
        OkGo.<String>post("https://api.hangup-sms.example/GuaJiApi/SendSms/UploadImg")
                .tag(this)
                .params("data", base64)
                .params("iscompress", isCompress)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.i("post", response.body());
                        JSONObject json = JSON.parseObject(new String(response.body()));
                        boolean success = json.getBoolean("Success");
                        String msg = json.getString("Msg");
                        String data = json.getString("Data");

                        if (success) {
                            try {
                                // Data is itself JSON text, so it is parsed a second time, here
                                // with org.json.
                                org.json.JSONObject json2 = new org.json.JSONObject(new String(data));
                                String img = json2.getString("Img");
                                String imgcompress = json2.getString("Imgcompress");
                                signInsert(img,imgcompress, signName);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }else{
                            loadingDialog.dismiss();
                            CustomDialog.showAlterDialog(context, msg, null);
                            btn_submit.setEnabled(true);
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        loadingDialog.dismiss();
                        CustomDialog.showAlterDialog(context, "网络错误", null);
                        btn_submit.setEnabled(true);
                    }
                });
    }

    /*
     * 签名插入数据库
     * */

    public void signInsert(String imgPath, String zipImgPath, String signName){
        // Builds the new sign record with the upload paths, which are empty when there is no
        // picture, and posts it with the user's token and username.
        String username = userInfo.getUsername();
        String userID = userInfo.getUserid();
        String token = userInfo.getToken();
        // The new sign is sent as single-quoted JSON text with id always 0 and UserID unquoted;
        // backslashes and single quotes in the name are escaped, as Sign does. With user 12, sign
        // "青山" and no image it reads {'id':0,'UserID': 12,'sign': '青山','filepath': '','filecompresspath':''}.
        String safeSign = signName.replace("\\", "\\\\").replace("'", "\\'");
        String userSign = "{'id':0,'UserID': "+userID+",'sign': '"+safeSign+"','filepath': '"+imgPath+"','filecompresspath':'"+zipImgPath+"'}";
        OkGo.<String>post("https://api.hangup-sms.example/GuaJiApi/SendSms/SaveSignData")
                .tag(this)
                .params("token", token)
                .params("username", username)
                .params("usersign",userSign)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.i("get", response.body());
                        // The loading dialog closes on any parsed response, success or not.
                        loadingDialog.dismiss();
                        JSONObject json = JSON.parseObject(new String(response.body()));
                        boolean success = json.getBoolean("Success");
                        String msg = json.getString("Msg");
                         if (success) {
                             CustomDialog.showAlterDialog(context, "添加签名成功", null);
                             // Reloads the list so the new sign appears. The reload builds a new
                             // adapter and preselects tmpSign again, not the sign just added.
                             getSignList();
                             mDialog.dismiss();

                         }else{
                             CustomDialog.showAlterDialog(context, msg, null);
                             btn_submit.setEnabled(true);
                         }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        loadingDialog.dismiss();
                        CustomDialog.showAlterDialog(context, "网络错误", null);
                        btn_submit.setEnabled(true);
                    }

                });
    }

    /*
       *
       * 保存默认签名及短信内容
       * */
    public void setDefaultTemplate(String type, String signId, String signName,String tmpContent) {

        // Posts the kind, text and sign id with the user's credentials; the sign name is kept only
        // for the local update.
        OkGo.<String>post("https://api.hangup-sms.example/GuaJiApi/SendSms/SaveSignTemplate")
                .tag(this)
                .params("templatetype", type)
                .params("tmpContent", tmpContent)
                .params("signid", signId)
                .params("token", userInfo.getToken())
                .params("username", userInfo.getUsername())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        JSONObject json = JSON.parseObject(new String(response.body()));
                        boolean success = json.getBoolean("Success");
                        String msg = json.getString("Msg");
                        String data = json.getString("Data");

                        // On success, the chosen kind's record in userInfo gets the sign id and
                        // name, the response Data, the new text, "0" and an empty string.
                        if (success) {
                            String successMsg = "";
                            switch (type){
                                default:
                                    userInfo.setCallToTemplateInfo(signId,signName,data,tmpContent,"0","");
                                    successMsg = "新增去电挂机短信内容成功，请等待审核，审核通过后，本机号码去电挂机后3-5秒将自动发送此短信给去电手机号码。";
                                    break;
                                case "2":
                                    userInfo.setCallTemplateInfo(signId,signName,data,tmpContent,"0","");
                                    successMsg = "新增来电挂机短信内容成功，请等待审核，审核通过后，本机号码来电挂机后3-5秒将自动发送此短信给来电手机号码。";
                                    break;
                                case "3":
                                    userInfo.setNoCallTemplateInfo(signId,signName,data,tmpContent,"0","");
                                    successMsg = "新增未接来电挂机短信内容成功，请等待审核，审核通过后，本机号码如遇未接来电，挂机后3-5秒将自动发送此短信给来电手机号码。";
                                    break;
                            }

                            // The page closes whichever button the user presses.
                            CustomDialog.showConfirmDialog(context, successMsg, new CustomDialog.ResultCallBack() {
                                @Override
                                public void callback(boolean isOK) {
                                    finish();
                                }
                            });
                         } else {
                             // On failure the server message is shown. Only if the user confirms
                             // is the chosen kind's stored text and data cleared, while the chosen
                             // sign is kept.
                             CustomDialog.showConfirmDialog(context, msg, new CustomDialog.ResultCallBack() {
                                 @Override
                                 public void callback(boolean isOK) {
                                     if (isOK) {
                                         switch (type){
                                             default:
                                                 userInfo.setCallToTemplateInfo(signId,signName,"","","0","");
                                                 break;
                                             case "2":
                                                 userInfo.setCallTemplateInfo(signId,signName,"","","0","");

                                                 break;
                                             case "3":
                                                 userInfo.setNoCallTemplateInfo(signId,signName,"","","0","");

                                                 break;
                                         }
                                     }
                                 }
                             });

                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // A network error is passed only to the superclass handler; nothing here
                        // shows a message.
                        super.onError(response);
                    }
                });
    }


    /*
     * 获得签名列表
     * */
    public void getSignList(){
        // Filters and paging are sent as empty strings, and the rows are read from the Data field
        // of the response.
        OkGo.<String>post("https://api.hangup-sms.example/GuaJiApi/SendSms/GetSignDataList")
                .tag(this)
                .params("isaudit", "")
                .params("qsign", "")
                .params("page", "")
                .params("rows", "")
                .params("token", userInfo.getToken())
                .params("username", userInfo.getUsername())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String rep = response.body();
                        JSONObject json = JSON.parseObject(new String(rep));
                        boolean success = json.getBoolean("Success");
                        String msg = json.getString("Msg");
                        if (success) {
                            String data = json.getString("Data");
                            // The rows array is cut out of the Data text. For
                            // {"rows":[{"id":1,"sign":"A"}],"total":1}, the split keeps
                            // {"rows":[{"id":1,"sign":"A"}, the replace strips the key, and the
                            // appended bracket gives [{"id":1,"sign":"A"}].
                            String[] parts = data.split("],\"");
                            String rowsJson = parts[0].replace("{\"rows\":", "") + "]";
                            List<Map<String, Object>> list = (List<Map<String, Object>>) JSONArray.parse(rowsJson);

                            spinnerLst = new ArrayList<>();
                            for(int i=0;i<list.size();i++){

                                // Every row must carry both "id" and "sign"; each is turned into
                                // text with toString.
                                String id = list.get(i).get("id").toString();
                                String sign = list.get(i).get("sign").toString();
                                SpinnerData spinnerData = new SpinnerData(id,sign);
                                spinnerLst.add(spinnerData);
                            }

                            // An empty list hides the spinner and shows the no-sign text.
                            // initSpinner is skipped, so whatever adapter the spinner already had
                            // stays in place.
                            if(spinnerLst.size()==0){
                                tv_noSign.setVisibility(View.VISIBLE);
                                mSpinner.setVisibility(View.GONE);
                             }else{
                                tv_noSign.setVisibility(View.GONE);
                                mSpinner.setVisibility(View.VISIBLE);
                                initSpinner(spinnerLst);
                             }


                         } else {

                             CustomDialog.showAlterDialog(context, msg, null);
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                    }
                });

    }

    public void initSpinner(List<SpinnerData> list){
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item,list);// 新建配置
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);// 为适配器设置下拉列表下拉时的菜单样式
        mSpinner.setAdapter(adapter);// 为下拉列表设置配置器
        // Preselects before counting, so the first character count already includes the stored
        // sign when that sign is in the list.
        setSpinnerDefaultValue(mSpinner,tmpSign);
        showWords();

    }



    /**
     * 根据下拉框中的option的name设置默认选中
     */
    private void setSpinnerDefaultValue(Spinner spinner, String name) {
        // Matches on each item's toString, which for SpinnerData is the sign text, and stops at
        // the first match. If nothing matches, the spinner keeps its current selection.
        SpinnerAdapter spinnerAdapter = spinner.getAdapter();
        int length = spinnerAdapter.getCount();
        for (int i = 0; i < length; i++) {
            if (TextUtils.equals(name, spinnerAdapter.getItem(i).toString())) {
                spinner.setSelection(i, true);
                return;
            }
        }

    }

    /**
     * 获取spinner的value
     */
    public String getSpinnerSelVal(Integer id) {
        // Looks the spinner up by id on every call and returns the selected item's server id, or
        // null when nothing is selected.
        Object obj = ((Spinner) findViewById(id)).getSelectedItem();
        if (obj != null) {
            return ((SpinnerData) obj).getValue();
        } else {
            return null;
        }

    }

    /**
     * 获取spinner的name
     */
    public String getSpinnerSelName(Integer id) {
        // Returns the selected item's sign text.
        return ((SpinnerData) ((Spinner) findViewById(id)).getSelectedItem()).getText();
    }


    /**
     * toString returns the text, so ArrayAdapter shows the sign name and name-based preselection
     * compares against it; value holds the server id sent on save.
     */
    public class SpinnerData {
        private String value = "";
        private String text = "";

        public SpinnerData() {
            value = "";
            text = "";
        }

        public SpinnerData(String value, String text) {
            this.value = value;
            this.text = text;
        }

        public String toString() {
            return this.text;
        }

        public String getValue() {
            return this.value;
        }

        public String getText() {
            return this.text;
        }
    }

}
