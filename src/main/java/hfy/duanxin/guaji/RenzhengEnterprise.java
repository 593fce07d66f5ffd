/*
 * Runs an enterprise verification screen where the user supplies one document image, from the
 * camera or the album, and submits it to a server. A tap on cl_papers opens the chooser dialog; a
 * choice goes through getPermissions, and either opens the camera or album directly or waits for
 * onRequestPermissionsResult. onActivityResult puts the returned image into iv_papers and closes
 * the chooser. The submit button checks isImageEmpty and then calls saveRenzheng. TAKE_CAMERA and
 * TAKE_ALBUM are shared by the permission and activity-result callbacks, and currentPhotoPath
 * carries the photo's location from createImageFile, through saved state, to onActivityResult.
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
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSON;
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
import java.util.Date;

import org.json.JSONException;

public class RenzhengEnterprise extends HfyActivity {
    /**
     * Holds this activity so that anonymous listeners and network callbacks can pass it to dialogs
     * and intents.
     */
    private Context context;
    /**
     * Shown when submit is pressed and dismissed on an empty image, after a server reply, or on a
     * request error.
     */
    private Dialog loadingDialog;

    private TextView tvTitle;
    private ImageButton btn_back;
    private TextView textView20;
    private TextView textView24;
    private TextView textView26;
    private TextView textView28;
    private TextView textView30;
    private TextView textView32;

    /**
     * Kept as a field so onActivityResult can close the chooser once an image returns; it is null
     * until the chooser is first opened.
     */
    private CustomDialog popDialog;
    private TextView choose_camera;
    private TextView choose_album;
    private ConstraintLayout cl_papers;
    /**
     * isImageEmpty treats this view as empty while its drawable shares state with the auth_03
     * placeholder.
     */
    private ImageView iv_papers;
    private Button btn_submit;

    /**
     * Each of these values is used both as a permission request code and as an activity request
     * code, so the two must stay distinct.
     */
    private static final int TAKE_CAMERA = 100;
    private static final int TAKE_ALBUM = 200;
    /**
     * Set by createImageFile just before the camera starts, and read back in onActivityResult when
     * the photo returns.
     */
    String currentPhotoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The path is restored before anything else, so an activity recreated while the camera was
        // open can still find the photo; on a fresh start it stays null.
        if (savedInstanceState != null) currentPhotoPath = savedInstanceState.getString("currentPhotoPath");
        setContentView(R.layout.activity_renzheng_enterprise);
        context = this;
        loadingDialog = CustomDialog.loadingDialog(this);

        tvTitle = (TextView) findViewById(R.id.label_title);
        tvTitle.setText("企业认证");
        btn_back = (ImageButton) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        textView20 = (TextView) findViewById(R.id.textView20);
        textView24 = (TextView) findViewById(R.id.textView24);
        textView26 = (TextView) findViewById(R.id.textView26);
        textView28 = (TextView) findViewById(R.id.textView28);
        textView30 = (TextView) findViewById(R.id.textView30);
        textView32 = (TextView) findViewById(R.id.textView32);
        // All six views share btnClick, which dispatches on the view id; textView20 has no case
        // there, so its taps do nothing beyond its clickable spans.
        textView20.setOnClickListener(btnClick);
        textView24.setOnClickListener(btnClick);
        textView26.setOnClickListener(btnClick);
        textView28.setOnClickListener(btnClick);
        textView30.setOnClickListener(btnClick);
        textView32.setOnClickListener(btnClick);
        //更多资质
        textView32 = findViewById(R.id.textView32);
        // The font tag only colours the address. The HTML is parsed with legacy mode on Android N
        // and later, and with the one-argument form on older versions.
        String htmlText = "查看更多资质请登录示例科技官网：<font color=\"#6495ed\">http://www.company.example/</font>";
        Spanned span;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            span = Html.fromHtml(htmlText, Html.FROM_HTML_MODE_LEGACY);
        }else{
            span = Html.fromHtml(htmlText);
        }
        textView32.setText(span);
        textView20 = findViewById(R.id.textView20);
        // Replaces textView20's text with the notice that holds the two policy links.
        initTipText(textView20);

        iv_papers = (ImageView) findViewById(R.id.iv_papers);
        cl_papers = (ConstraintLayout) findViewById(R.id.cl_papers);
        cl_papers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popChooseDialog();
            }
        });

        btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown before the check, so each branch has to dismiss it: the
                // empty branch does so here, and saveRenzheng does so in its callbacks.
                loadingDialog.show();
                if(isImageEmpty()){
                    loadingDialog.dismiss();
                    CustomDialog.showConfirmDialog(context,"请上传需要审核和的相片。", null);
                }else{
                    saveRenzheng();
                }
            }
        });
    }

    //查看大图
    private View.OnClickListener btnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.textView24:
                    showDialogImage(1);
                    break;
                case R.id.textView26:
                    showDialogImage(2);
                    break;
                case R.id.textView28:
                    showDialogImage(3);
                    break;
                case R.id.textView30:
                    showDialogImage(4);
                    break;
                case R.id.textView32: // 登录官网
                    Uri uri = Uri.parse("http://www.company.example/channels/157.html");
                    Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                    startActivity(intent);
                    break;
            }
        }

    };

    private void showDialogImage(int which){
        // The dialog is 95% of the default display width; on a 1080-pixel screen that is 1026
        // pixels, and the height fills the parent.
        Integer dialogWidth = ((int) (getWindowManager().getDefaultDisplay().getWidth() * 0.95));
        CustomDialog dialog = new CustomDialog(context, dialogWidth, ViewGroup.LayoutParams.MATCH_PARENT, R.layout.dialog_image,
                R.style.Theme_dialog, Gravity.CENTER, 0);
        dialog.show();
        ImageView iv = (ImageView) dialog.findViewById(R.id.iv_show);
        // Tapping the enlarged image closes its dialog.
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // A value outside 1 to 4 leaves the image view with whatever the dialog layout supplies.
        switch (which){
            case 1:
                iv.setImageResource(R.drawable.cert1);
                break;
            case 2:
                iv.setImageResource(R.drawable.cert2);
                break;
            case 3:
                iv.setImageResource(R.drawable.cert3);
                break;
            case 4:
                iv.setImageResource(R.drawable.cert4);
                break;
        }
    }

    /**
     * Builds two identical blue, clickable pieces of text, each opening PageYinsi. They are
     * spliced into a fixed notice and set on tv.
     */
    public void initTipText(TextView tv) {
        SpannableString ss = new SpannableString("短信App隐私政策");
        SpannableString ss1 = new SpannableString("短信App隐私政策");
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent();
                intent.setClass(context, PageYinsi.class);
                startActivity(intent);
            }
        };
        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent();
                intent.setClass(context, PageYinsi.class);
                startActivity(intent);
            }
        };
        // The span covers the whole string, from 0 to its length; the exclusive flags keep it from
        // growing onto text inserted at either edge.
        ss.setSpan(clickableSpan, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss1.setSpan(clickableSpan1, 0, ss1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#6495ed"));
        ForegroundColorSpan foregroundColorSpan1 = new ForegroundColorSpan(Color.parseColor("#6495ed"));
        ss.setSpan(foregroundColorSpan, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss1.setSpan(foregroundColorSpan1, 0, ss1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Without LinkMovementMethod, ClickableSpan taps are not delivered and the links do
        // nothing.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        tv.setText(TextUtils.concat("备注：亲，我司是在工信部，工商局，公安等备案的合法单位，且持有工信部颁发的“增值电信业务许可证”等相关资质，我司非常重视对您隐私的保护，您的个人隐私信息将根据《", ss,
                "》受到严格保护与规范，详情请参阅《", ss1, "》，还请您放心认证。"));
    }

    /**
     * Drawables loaded from the same resource share a ConstantState, so equality means iv_papers
     * still shows the auth_03 placeholder. An image set from a URI or a bitmap has a different
     * state, and the method then returns false.
     */
    private boolean isImageEmpty(){
        Drawable def = getResources().getDrawable(R.drawable.auth_03);
        Drawable image = iv_papers.getDrawable();
        return def.getConstantState().equals(image.getConstantState());
    }

    private void saveRenzheng(){
        // The current drawable is taken as a BitmapDrawable, encoded to base64 by CommentUtil, and
        // given a data-URI prefix before it is posted.
        String imgStr = CommentUtil.bitmapToBase64(((BitmapDrawable) iv_papers.getDrawable()).getBitmap());
        imgStr="data:image/jpg;base64,"+imgStr;
        // Posts userNature "2", the image as cardFront, an empty cardBack, and the token and
        // username from userInfo, which this class does not declare. tag(this) marks the request
        // with this activity so it can be cancelled by tag.
        OkGo.<String>post("https://api.company.example/GuaJiApi/UserMsg/AuthUser").tag(this)
                .params("userNature", "2", new boolean[0])
                .params("cardFront", imgStr, new boolean[0])
                .params("cardBack", "", new boolean[0])
                .params("token",userInfo.getToken(), new boolean[0])
                .params("username",userInfo.getUsername(), new boolean[0])
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        loadingDialog.dismiss();
                        String str=new String(response.body());
                        // The reply is expected to hold Success, Msg and Data; Data is itself a
                        // JSON string, which is parsed again with org.json below.
                        JSONObject jsonObject= JSON.parseObject(str);
                        boolean success=jsonObject.getBoolean("Success");
                        String msg=jsonObject.getString("Msg");
                        String data=jsonObject.getString("Data");
                        // This default is replaced by the server's value whenever Data parses.
                        String isQFCationPassed="2";
                        if(success){
                            try {
                                org.json.JSONObject dataObject=new org.json.JSONObject(new String(data));
                                isQFCationPassed = dataObject.getString("isQFCationPassed");
                                // Stores the server's status in userInfo, together with the fixed
                                // values "2" and "".
                                userInfo.setIsQFCationPassed(isQFCationPassed,"2","");
                                CustomDialog.showConfirmDialog(context,"上传成功，请等待审核人员审核。", new CustomDialog.ResultCallBack() {
                                    @Override
                                    public void callback(boolean confirm) {
                                        if(confirm){
                                            // Confirming opens Renzheng; this activity is not
                                            // finished, so it stays underneath on the back stack.
                                            Intent intent = new Intent(context, Renzheng.class);
                                            startActivity(intent);
                                        }
                                    }
                                });
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }else{
                            // On a failed submission, the server's Msg text is shown to the user.
                            CustomDialog.showConfirmDialog(context,msg, null);
                        }
                    }
                    @Override
                    public void onError(Response<String> response) {
                        // A network or HTTP error only dismisses the loading dialog; no message is
                        // shown.
                        super.onError(response);
                        loadingDialog.dismiss();
                    }
                });
    }

    //弹出拍照/相册选择对话框
    private void popChooseDialog(){
        // The chooser is 60% of the display width, so a 1080-pixel screen gives 648 pixels, and it
        // is as tall as its content.
        Integer dialogWidth = ((int) (getWindowManager().getDefaultDisplay().getWidth() * 0.6));
        // Every call builds a new dialog and overwrites popDialog, so only the latest chooser can
        // be dismissed from onActivityResult.
        popDialog = new CustomDialog(this, dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT, R.layout.activity_choose_photo,
                R.style.Theme_dialog, Gravity.CENTER, 0);
        popDialog.show();
        // Returning true consumes the back key after closing the dialog; any other key gets the
        // default handling.
        popDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                //监听返回键
                if(keyCode== KeyEvent.KEYCODE_BACK){
                    popDialog.dismiss();
                    return true;
                }else{
                    return false;//默认返回false
                }
            }
        });
        choose_camera = (TextView) popDialog.findViewById(R.id.choose_camera);
        choose_album = (TextView) popDialog.findViewById(R.id.choose_album);
        choose_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both choices pass through getPermissions, which either opens the source at once
                // or asks for permission first.
                getPermissions("camera");
            }
        });
        choose_album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPermissions("album");
            }
        });
    }


    /**
     * On Android M and later, permissions are requested at run time when they are missing; on
     * older versions they are granted at install, so the chosen source opens directly.
     */
    public void getPermissions(String source){
        // The request code records which action to resume once permission is granted: TAKE_CAMERA
        // for the camera, TAKE_ALBUM for the album.
        int requestCode = TAKE_ALBUM;
        if(source=="camera"){
            requestCode = TAKE_CAMERA;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // All three permissions are requested even for the album, so every result comes back
            // with three entries, which onRequestPermissionsResult relies on.
            String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
            // Read-storage is checked, and CAMERA too for the camera. If they are granted, the
            // chosen action runs at once.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || (source=="camera" && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)) {
                // The answer arrives later, in onRequestPermissionsResult, carrying the same
                // request code.
                ActivityCompat.requestPermissions(this, permissions, requestCode);
            } else {
                if(source=="camera"){
                    openCamera();
                }else{
                    openAlbum();
                }
            }
        } else {
            if(source=="camera"){
                openCamera();
            }else{
                openAlbum();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case TAKE_CAMERA: {
                // All three permissions must come back; read storage (the first) and camera (the
                // third) decide whether the camera opens.
                if (grantResults.length == 3 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                } else {
                    CustomDialog.showAlterDialog(context,"您没有允许此权限，请手动设置",null);
                }
                break;
            }
            case TAKE_ALBUM: {
                // The album path needs only read storage (index 0); the write and camera answers
                // are ignored.
                if (grantResults.length == 3 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openAlbum();
                } else {
                    CustomDialog.showAlterDialog(context,"您没有允许此权限，请手动设置",null);
                }
                break;
            }
        }
    }

    private void openAlbum() {
        // ACTION_PICK lets the user choose one image; its content URI comes back in
        // data.getData().
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, TAKE_ALBUM);
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // createTempFile adds generated characters between the prefix and the suffix, so two
        // photos taken in the same second still get different names.
        String imageFileName = "JPEG_" + timeStamp + "_";
        // Photos go into this app's own pictures folder on external storage.
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Remember the path so the captured photo can be shown afterwards
        currentPhotoPath = image.getAbsolutePath();
        return image;
    }

    private void openCamera(){
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The authority string must match a FileProvider declared in the manifest. The
                // content URI is passed as EXTRA_OUTPUT so the camera app writes the full-size
                // photo into the file.
                Uri photoURI = FileProvider.getUriForFile(this,
                        "hfy.duanxin.guaji.fileprovider",
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                // If no camera app resolves, or the file could not be made, nothing starts and the
                // chooser stays open.
                startActivityForResult(takePictureIntent, TAKE_CAMERA);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera may outlive this screen; the photo's path comes back with it.
        outState.putString("currentPhotoPath", currentPhotoPath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // A cancelled pick fails the RESULT_OK check and leaves the chooser dialog open.
                case TAKE_CAMERA:
                    // The photo is read back from the saved file path. After a recreation,
                    // popDialog is null, and the null check skips the dismiss.
                    iv_papers.setImageURI(Uri.parse(currentPhotoPath));
                    if (popDialog != null) popDialog.dismiss();
                    break;
                case TAKE_ALBUM:
                    Bitmap bitmap = null;
                    try {
                        // Opens the picked content URI, decodes it at full size and closes the
                        // stream. On an IOException the preview is left unchanged, but the chooser
                        // is still dismissed below.
                        InputStream in = getContentResolver().openInputStream(data.getData());
                        bitmap = BitmapFactory.decodeStream(in);
                        in.close();
                        iv_papers.setImageBitmap(bitmap);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (popDialog != null) popDialog.dismiss();
                    break;
            }

        }
    }
}
