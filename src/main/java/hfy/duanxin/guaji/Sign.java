/*
 * Lists the user's signatures from the server, adds one through a dialog and deletes one after the
 * user taps an item and confirms. onCreate calls getSignList, which fetches the list, toggles the
 * empty-state panel and rebuilds the RecyclerView through initContacts. signInsert and signDel
 * call getSignList again after a success so the list shows the change. getPermissions, openCamera,
 * openAlbum and onActivityResult form a separate chain that puts a captured or picked picture into
 * btn_uploadImg.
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
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import hfy.duanxin.guaji.adapter.SendAdapter;
import hfy.duanxin.guaji.adapter.SignAdapter;
import hfy.duanxin.guaji.utils.CustomDialog;
import hfy.duanxin.guaji.view.HfyActivity;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class Sign extends HfyActivity {
    private Context context;
    private LinearLayout noData;
    /**
     * Holds the add dialog currently on screen. showAddDialog replaces it each time it runs, and
     * signInsert dismisses it after a successful save.
     */
    private CustomDialog mDialog;
    private CustomDialog popDialog;
    private TextView tip1,tip2;
    private Dialog loadingDialog;

    private TextView tvTitle;
    private ImageButton btn_back,btn_adds;
    private ImageView btn_uploadImg;
    private Button btn_cancel,btn_submit;
    private TextView sign_name;

    /**
     * Each value serves as both a permission request code and an activity request code, so
     * onRequestPermissionsResult and onActivityResult branch on the same numbers.
     */
    private static final int TAKE_CAMERA = 100;
    private static final int TAKE_ALBUM = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign);
        context = this;
        // Created once here. signInsert dismisses it when a save response arrives.
        loadingDialog = CustomDialog.loadingDialog(this);
        tvTitle = (TextView) findViewById(R.id.label_title);
        tvTitle.setText("设置签名");
        btn_back = (ImageButton) findViewById(R.id.btn_back);
        btn_adds = (ImageButton) findViewById(R.id.btn_adds);
        btn_adds.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btn_adds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddDialog();
            }
        });

        noData = (LinearLayout) findViewById(R.id.noData);
        tip1 = (TextView) findViewById(R.id.tip1);
        tip2 = (TextView) findViewById(R.id.tip2);
        tip2.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        // Tapping the empty-state panel opens the same add dialog as the title-bar button.
        noData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddDialog();
            }
        });
        getSignList();
    }

    /**
     * Builds a new adapter for each list it receives. The delete handler reads the "id" entry from
     * the list captured here, so a position always indexes the list that is being shown.
     */
    private void initContacts(List<Map<String, Object>> signList) {
        /** 单列表 RecyclerView */
        RecyclerView rlvList = (RecyclerView) findViewById(R.id.slv_signList);
        rlvList.setLayoutManager(new LinearLayoutManager(this));
        rlvList.setLayoutManager(new LinearLayoutManager(this));
        SignAdapter adapter = new SignAdapter(this, signList);
        adapter.setOnItemClickListener(new SendAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                CustomDialog.showConfirmDialog(context, "删除后不可恢复，确定删除？", new CustomDialog.ResultCallBack() {
                    @Override
                    public void callback(boolean result) {
                        if(result) {
                            // Deletion runs only when the confirm dialog reports true.
                            signDel(signList.get(position).get("id").toString());
                        }
                    }
                });
            }
        });
        rlvList.setAdapter(adapter);
    }

    public void getSignList() {
        // Sends empty strings for the audit filter, search text, page and rows.
        OkGo.<String>post("https://api.service.example/GuaJiApi/SendSms/GetSignDataList")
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
                        com.alibaba.fastjson.JSONObject json = JSON.parseObject(new String(response.body()));
                        Boolean success = json.getBoolean("Success");
                        String msg = json.getString("Msg");
                        if (success){
                            String data = json.getString("Data");
                            // Cuts the rows array out of the Data text. For example,
                            // {"rows":[A,B],"k":1} is split at the first `],"` to give
                            // {"rows":[A,B, the prefix is stripped and "]" is added back, giving
                            // [A,B]. This depends on rows coming first and no row containing
                            // `],"`.
                            List<Map<String, Object>> signList = (List) JSONArray.parse(data.split("],\"")[0].replace("{\"rows\":","")+"]");
                            // initContacts runs even for an empty list, so an old list is replaced
                            // by an empty one under the visible panel.
                            if (signList.size()>0){
                                noData.setVisibility(View.GONE);
                            }else{
                                noData.setVisibility(View.VISIBLE);
                            }
                           initContacts(signList);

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

    private void showAddDialog() {
        // The dialog is 90% of the display width. For example, a 1080 px screen gives 972.
        int dialogWidth = (int) (getWindowManager().getDefaultDisplay().getWidth() * 0.9);
        mDialog = new CustomDialog(this,dialogWidth,ViewGroup.LayoutParams.WRAP_CONTENT,R.layout.activity_sign_dialog,R.style.Theme_dialog,Gravity.CENTER,0);
        // Touches outside the dialog do not close it. The key listener below lets the back key
        // dismiss it.
        mDialog.setCancelable(false);
        mDialog.show();

        mDialog.setOnKeyListener(new DialogInterface.OnKeyListener(){

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK){
                    mDialog.dismiss();
                    return true;

                }else{
                    return false;
                }
            }
        });

        sign_name = (EditText) mDialog.findViewById(R.id.sign_name);
        btn_cancel = mDialog.findViewById(R.id.btn_cancel);
        btn_submit = mDialog.findViewById(R.id.btn_submit);
        
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled so a second tap cannot send a duplicate. Each validation
                // return and each failed request turns it back on. A success closes the dialog
                // instead.
                btn_submit.setEnabled(false);
                String name = sign_name.getText().toString();
                // Empty names are rejected. Names made only of spaces still pass.
                if(name.equals(null) || name.equals("")){
                    CustomDialog.showAlterDialog(context,"签名不能为空",null);
                    btn_submit.setEnabled(true);
                    return;
                }

                // length() counts UTF-16 units, so eight Chinese characters pass and a ninth is
                // rejected.
                if(name.length()>8){
                    CustomDialog.showAlterDialog(context,"签名不能超过8个字",null);
                    btn_submit.setEnabled(true);
                    return;
                }

                // No image is attached: both paths go to the server as empty strings.
                String filepath = "";
                String filecompresspath = "";

                signInsert(filepath,filecompresspath,name);

            }
        });
    }

    //判断图片控件是否为空
    private boolean isImageEmpty(){
        // True while the image view still shows the ic_plus placeholder, tested by comparing
        // drawable constant states.
        return getResources().getDrawable(R.drawable.ic_plus).getConstantState().equals(btn_uploadImg.getDrawable().getConstantState());
    }

    public void signInsert(String filepath, String filecompresspath,String sign) {
        String username = userInfo.getUsername();
        String UserID = userInfo.getUserid();
        String token = userInfo.getToken();
        //转义反斜杠和单引号，避免签名内容破坏数据格式
        String safeSign = sign == null ? null : sign.replace("\\", "\\\\").replace("'", "\\'");
        // Builds single-quoted, JSON-like text with UserID unquoted. For example, UserID 7 and the
        // sign a'b give {'id':0,'UserID': 7,'sign': 'a\'b','filepath': '','filecompresspath':''}.
        String usersign = "{'id':0,'UserID': "+UserID+",'sign': '"+safeSign+"','filepath': '"+filepath+"','filecompresspath':'"+filecompresspath+"'}";

        OkGo.<String>post("https://api.service.example/GuaJiApi/SendSms/SaveSignData")
                .tag(this)
                .params("token", token)
                .params("username", username)
                .params("usersign", usersign)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.i("get", response.body());
                        loadingDialog.dismiss();
                        com.alibaba.fastjson.JSONObject json = JSON.parseObject(new String(response.body()));
                        Boolean success = json.getBoolean("Success");
                        String msg = json.getString("Msg");
                        if (success){
                            CustomDialog.showAlterDialog(context,"添加签名成功",null);
                            // Reloads the list before closing the dialog, so the new signature
                            // appears behind the alert.
                            getSignList();
                            mDialog.dismiss();
                        }else{
                            CustomDialog.showAlterDialog(context,msg,null);
                            btn_submit.setEnabled(true);
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // A network failure shows an alert and turns the submit button back on, so
                        // the same dialog can retry.
                        CustomDialog.showAlterDialog(context,"网络错误",null);
                        btn_submit.setEnabled(true);
                    }
                });
    }

    /**
     * initContacts passes the id of a single item as ids.
     */
    public void signDel(String ids) {

        OkGo.<String>post("https://api.service.example/GuaJiApi/SendSms/DelSign")
                .tag(this)
                .params("token", userInfo.getToken())
                .params("username", userInfo.getUsername())
                .params("ids", ids)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.i("get", response.body());
                        com.alibaba.fastjson.JSONObject json = JSON.parseObject(new String(response.body()));
                        Boolean success = json.getBoolean("Success");
                        String msg = json.getString("Msg");
                        if (success){
                            CustomDialog.showAlterDialog(context,"删除签名成功",null);
                            getSignList();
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

    //获取相机或相册权限
    public void getPermissions(String type){
        // The request code tells onRequestPermissionsResult which action to resume.
        int requestCode = TAKE_ALBUM;
        // "camera" selects TAKE_CAMERA, and any other type is handled as an album request.
        if (type == "camera"){
            requestCode = TAKE_CAMERA;
        }

        // Runtime permissions exist from API 23 on. Below that they are granted at install, so the
        // picture source opens at once. Only read storage is checked, but all three permissions
        // are requested together.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},requestCode);
            } else {
                if (type == "camera") {
                    openCamera();
                }else{
                    openAlbum();
                }
            }
        } else {
            if (type == "camera") {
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
                // The request must return three results, and only the first one, read storage, is
                // tested. A cancelled request gives an empty array and shows the alert.
                if (grantResults.length == 3 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                } else {
                    CustomDialog.showAlterDialog(context,"您没有允许此权限，请手动设置",null);
                }
                break;
            case TAKE_ALBUM:
                if (grantResults.length == 3 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openAlbum();
                } else {
                    CustomDialog.showAlterDialog(context,"您没有允许此权限，请手动设置",null);
                }
                break;
        }
    }

    //从相册获取
    private void openAlbum() {
        // The picked image's content URI comes back in data.getData(), which onActivityResult
        // decodes.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, TAKE_ALBUM);
    }

    /**
     * Set by createImageFile and read by onActivityResult when the camera returns. It is the only
     * link to the photo, because the camera writes to the file rather than into the result intent.
     */
    String currentPhotoPath;

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        // createTempFile adds its own random part to the name, so two photos in the same second
        // still get different files. If this directory is null, Java falls back to the default
        // temp directory.
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        currentPhotoPath = image.getAbsolutePath();
        return image;
    }

    //从相机获取
    private void openCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The authority string has to match a FileProvider declared in the app manifest,
                // or getUriForFile throws.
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
        // Cancelled or failed results are ignored, so the image view and popDialog stay as they
        // were.
        if (resultCode==RESULT_OK) {
            if(requestCode==TAKE_CAMERA) {
                //获取页面预览的拍照图片
                btn_uploadImg.setImageURI(Uri.parse(currentPhotoPath));

                popDialog.dismiss();
            }

            if(requestCode==TAKE_ALBUM) {
                try {
                    // Decodes the whole picture at full size from the content resolver stream,
                    // with no downsampling.
                    Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData()));
                    btn_uploadImg.setImageBitmap(bitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                popDialog.dismiss();
            }
        }
    }
}
