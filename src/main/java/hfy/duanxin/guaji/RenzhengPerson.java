/*
 * Lets a user put front and back card images into two previews, taken with the camera or picked
 * from the album, and submit them as base64 data URIs in a verification POST. Tapping a card area
 * records the target card in currentChoose and opens a chooser dialog. The chooser's permission
 * check either starts the capture or pick intent at once or leaves that to
 * onRequestPermissionsResult. onActivityResult then puts the returned image into the preview that
 * currentChoose names. currentPhotoPath and currentChoose are kept in the saved instance state, so
 * a camera result that arrives after the screen was rebuilt still finds its file and its card.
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
import androidx.annotation.Nullable;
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

/**
 * Extends HfyActivity, which supplies the userInfo object whose token and username are sent with
 * the upload and which receives the verification state the server returns.
 */
public class RenzhengPerson extends HfyActivity {

    /**
     * A new chooser is built on every card tap, and onActivityResult dismisses it once an image
     * comes back; the null check there covers a result that reaches a rebuilt instance where no
     * chooser was ever created.
     */
    private CustomDialog popDialog;

    private TextView choose_camera,choose_album;

    private TextView textView20,textView24,textView26,textView28,textView30,textView32;
    /**
     * Each request code is used both for the permission request and for the activity launch, so a
     * single value marks the camera path or the album path in both callbacks.
     */
    private static final int TAKE_CAMERA = 100;
    private static final int TAKE_ALBUM = 200;

    private ConstraintLayout cl_cardFront,cl_cardBack;
    private ImageView iv_cardFront,iv_cardBack;

    /**
     * Absolute path of the temp file given to the camera; createImageFile sets it and
     * onActivityResult reads it back.
     */
    String currentPhotoPath;

    /**
     * Set to "cl_cardFront" or "cl_cardBack" by the card listeners; onActivityResult sends every
     * value other than "cl_cardFront" to the back card.
     */
    private String currentChoose;

    private ImageButton btn_back;
    private Button btn_submit;

    /**
     * Shown when submit is pressed; it is dismissed when validation fails, when the server
     * replies, or when the request errors.
     */
    private Dialog loadingDialog;

    private TextView tvTitle;

    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the pending photo path and target card before the layout is built; on a first
        // launch both stay null.
        if (savedInstanceState != null) {
            currentPhotoPath = savedInstanceState.getString("currentPhotoPath");
            currentChoose = savedInstanceState.getString("currentChoose");
        }
        setContentView(R.layout.activity_renzheng_person);

        context=this;
        loadingDialog=CustomDialog.loadingDialog(this);

        tvTitle = (TextView)findViewById(R.id.label_title);
        tvTitle.setText("个人认证");

        btn_back=(ImageButton)findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });

        cl_cardFront=(ConstraintLayout)findViewById(R.id.cl_cardFront);
        cl_cardFront.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The chooser opens before currentChoose is set, but no image can return
                        // until the user taps an option later, so this order has no effect.
                        popChooseDialog();
                        currentChoose="cl_cardFront";

                    }
                }
        );
        cl_cardBack=(ConstraintLayout)findViewById(R.id.cl_cardBack);
        cl_cardBack.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popChooseDialog();
                        currentChoose="cl_cardBack";
                    }
                }
        );

        iv_cardFront=(ImageView)findViewById(R.id.iv_cardFront);
        iv_cardBack=(ImageView)findViewById(R.id.iv_cardBack);

        textView20=(TextView)findViewById(R.id.textView20);
        textView24=(TextView)findViewById(R.id.textView24);
        textView26=(TextView)findViewById(R.id.textView26);
        textView28=(TextView)findViewById(R.id.textView28);
        textView30=(TextView)findViewById(R.id.textView30);
        textView32=(TextView)findViewById(R.id.textView32);

        // All six texts share btnClick; it has no case for textView20, so taps there only reach
        // the link spans that initTipText adds.
        textView20.setOnClickListener(btnClick);
        textView24.setOnClickListener(btnClick);
        textView26.setOnClickListener(btnClick);
        textView28.setOnClickListener(btnClick);
        textView30.setOnClickListener(btnClick);
        textView32.setOnClickListener(btnClick);

        Spanned text_02;
        textView32=(TextView)findViewById(R.id.textView32);
        // The Html.fromHtml overload that takes flags exists only from API 24, so older devices
        // use the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            text_02 = Html.fromHtml( "查看更多资质请登录示例公司官网：<font color=\"#6495ed\">http://www.company.example/</font>" ,Html.FROM_HTML_MODE_LEGACY);
        }else{
            text_02 = Html.fromHtml("查看更多资质请登录示例公司官网：<font color=\"#6495ed\">http://www.company.example/</font>");
        }
        textView32.setText(text_02);


        textView20=(TextView)findViewById(R.id.textView20);
        initTipText(textView20);

        btn_submit=(Button)findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading dialog appears first and is closed again at once if either card
                // still shows its placeholder; otherwise it stays up until saveRenzheng's callback
                // closes it.
                loadingDialog.show();
                if(isImageEmpty() || isImageEmpty2()){
                    CustomDialog.showAlterDialog(context,"请上传完整需要审核的图片",null);
                    loadingDialog.dismiss();
                }else{
                    saveRenzheng();
                }
            }
        });
    }

    /**
     * textView24 through textView30 map to certificate images 1 to 4, and textView32 opens a web
     * page in whatever app handles ACTION_VIEW.
     */
    private View.OnClickListener btnClick=new View.OnClickListener(){

        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case  R.id.textView24:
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
                case R.id.textView32:
                    Uri uri = Uri.parse("http://www.company.example/channels/157.html");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                    break;
            }
        }
    };

    /**
     * Shows one of four bundled certificate images in a dialog that is 95% of the screen width,
     * for example (int)(1080*0.95) = 1026 pixels on a 1080-pixel display. Tapping the image closes
     * the dialog, and an index outside 1 to 4 leaves the ImageView without a picture.
     */
    private void showDialogImage(int certIndex) {
        int width = (int) (this.getWindowManager().getDefaultDisplay().getWidth()*0.95);

        final CustomDialog imgDialog = new CustomDialog(context,width,ViewGroup.LayoutParams.MATCH_PARENT, R.layout.dialog_image,
                R.style.Theme_dialog, Gravity.CENTER, 0);

        imgDialog.show();

        ImageView iv_show=(ImageView)imgDialog.findViewById(R.id.iv_show);
        iv_show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgDialog.dismiss();
            }
        });
        switch (certIndex){
            case 1:
                iv_show.setImageResource(R.drawable.cert1);
                break;
            case 2:
                iv_show.setImageResource(R.drawable.cert2);
                break;
            case 3:
                iv_show.setImageResource(R.drawable.cert3);
                break;
            case 4:
                iv_show.setImageResource(R.drawable.cert4);
                break;
        }

    }

    /**
     * Builds a notice that contains the same title twice. Each copy is its own SpannableString
     * carrying its own ClickableSpan, which opens PageYinsi, and its own blue color span over the
     * whole title. TextUtils.concat keeps those spans when it joins them with the plain text.
     */
    public void initTipText(TextView text) {

        SpannableString s = new SpannableString("短信App隐私政策");
        SpannableString s2 = new SpannableString("短信App隐私政策");

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent();
                intent.setClass(context, PageYinsi.class);
                startActivity(intent);
            }
        };

        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent();
                intent.setClass(context, PageYinsi.class);
                startActivity(intent);
            }
        };

        s.setSpan(clickableSpan, 0, s.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        s2.setSpan(clickableSpan2, 0, s2.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The color span covers the same range as the click span, so each title appears in the
        // same blue used for the web address in textView32.
        ForegroundColorSpan linkColorSpan = new ForegroundColorSpan(Color.parseColor("#6495ed"));
        ForegroundColorSpan linkColorSpan2 = new ForegroundColorSpan(Color.parseColor("#6495ed"));

        s.setSpan(linkColorSpan, 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        s2.setSpan(linkColorSpan2, 0, s2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


        // Without LinkMovementMethod the TextView would not pass taps on to the ClickableSpans.
        text.setMovementMethod(LinkMovementMethod.getInstance());

        text.setText(TextUtils.concat("备注：亲，我司是在工信部，工商局，公安等备案的合法单位，"
                + "且持有工信部颁发的“增值电信业务许可证”等相关资质，我司非常重视对您隐私的保护，您的个人隐私信息将根据《",s,"》受到严格保护与规范，"
                + "详情请参阅《",s2,"》，还请您放心认证。"));

    }

    /* ---------判断图片是否为空----------*/
    private boolean isImageEmpty(){
        // Treats a preview as untouched when its drawable's ConstantState equals that of the
        // auth_01 placeholder; once a photo is set, the preview's drawable comes from that photo
        // and no longer matches.
        Drawable.ConstantState cf1 = getResources().getDrawable(R.drawable.auth_01).getConstantState();
        Drawable.ConstantState cf2 = iv_cardFront.getDrawable().getConstantState();
        return cf1.equals(cf2);
    }
    /**
     * Runs the same check for the back card against auth_02.
     */
    private boolean isImageEmpty2(){
        Drawable.ConstantState cf1 = getResources().getDrawable(R.drawable.auth_02).getConstantState();
        Drawable.ConstantState cf2 = iv_cardBack.getDrawable().getConstantState();
        return cf1.equals(cf2);
    }
    /* ---------提交图片----------
    * ---------返回数据----------*/
    private void saveRenzheng(){
        // Reads the bitmaps back from the previews, so the upload is whatever each preview shows,
        // whether it came from the camera or the album.
        Bitmap cardFrontBitmap=((BitmapDrawable)iv_cardFront.getDrawable()).getBitmap();
        Bitmap cardBackBitmap=((BitmapDrawable)iv_cardBack.getDrawable()).getBitmap();
        // Each image becomes a data URI: the "data:image/jpg;base64," prefix followed by
        // CommentUtil's base64 text for the bitmap.
        String cardFront="data:image/jpg;base64," + CommentUtil.bitmapToBase64(cardFrontBitmap);
        String cardBack="data:image/jpg;base64," + CommentUtil.bitmapToBase64(cardBackBitmap);


        // The POST sends userNature "1", both images, and userInfo's token and username; tag(this)
        // files the request under this activity for OkGo's tag-based cancellation.
        OkGo.<String>post("https://api.example/GuaJiApi/UserMsg/AuthUser").tag(this)
                .params("userNature","1")
                .params("cardFront", cardFront)
                .params("cardBack", cardBack)
                .params("token", userInfo.getToken())
                .params("username", userInfo.getUsername())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        loadingDialog.dismiss();
                        // The reply is read as a JSON object with Success, Msg and Data, and Msg
                        // is what the user sees on either branch.
                        JSONObject resObject= JSON.parseObject(new String(response.body()));
                        boolean isOk= resObject.getBoolean("Success");
                        String msg= resObject.getString("Msg");
                        String data=resObject.getString("Data");

                        if(isOk){
                            try {
                                // Data is itself JSON text, parsed a second time with org.json to
                                // get isQFCationPassed; that value is stored on userInfo along
                                // with "1" and an empty string before the confirm dialog appears.
                                org.json.JSONObject jsonObject=new org.json.JSONObject(new String(data));
                                String isQFCationPassed=jsonObject.getString("isQFCationPassed");
                                userInfo.setIsQFCationPassed(isQFCationPassed,"1","");
                                // Only a positive answer opens Renzheng, and this screen stays
                                // open underneath in both cases.
                                CustomDialog.showConfirmDialog(context, msg, new CustomDialog.ResultCallBack() {
                                    @Override
                                    public void callback(boolean result) {
                                        if(result){
                                            Intent intent=new Intent(context,Renzheng.class);
                                            startActivity(intent);
                                        }
                                    }
                                });
                            } catch (JSONException e) {
                               // If Data lacks isQFCationPassed, control ends here with only a log
                               // entry; no dialog appears, and the loading dialog is already
                               // closed.
                               e.printStackTrace();
                            }
                        }else{
                            CustomDialog.showAlterDialog(context,msg,null);
                        }
                    }

                    @Override
                    public void onError(com.lzy.okgo.model.Response<String> response) {
                        super.onError(response);
                        // On a network failure the loading dialog closes without any message to
                        // the user.
                        loadingDialog.dismiss();
                    }
                });
    }

    /* ---------打开选择照片弹出框----------*/
    private void popChooseDialog() {

        // The chooser is 60% of the screen width, for example (int)(720*0.6) = 432 pixels on a
        // 720-pixel display.
        int dialogWidth = (int) (this.getWindowManager().getDefaultDisplay().getWidth()*0.6);
        popDialog = new CustomDialog(this,dialogWidth,ViewGroup.LayoutParams.WRAP_CONTENT, R.layout.activity_choose_photo,R.style.Theme_dialog,
                Gravity.CENTER, 0);

        popDialog.show();
        // Back closes the chooser and consumes the key, so the same press does not also finish the
        // activity.
        popDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if(keyCode==KeyEvent.KEYCODE_BACK){
                    popDialog.dismiss();
                    return true;
                }
                return false;
            }
        });

        choose_camera = (TextView) popDialog.findViewById(R.id.choose_camera);
        choose_album = (TextView) popDialog.findViewById(R.id.choose_album);

        // Each option only starts the permission step; the chooser stays open until an image
        // reaches onActivityResult or the user presses back.
        choose_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

    /* ---------判断权限----------
    * ---------若未允许则重新申请----------*/
    public void getPermissions(String mode){

        // "camera" maps to TAKE_CAMERA and any other mode to TAKE_ALBUM; the same code goes into
        // the permission request so that onRequestPermissionsResult can resume the right action.
        int code=TAKE_ALBUM;
        if (mode=="camera"){code=TAKE_CAMERA;}

        // Below API 23 permissions are granted at install time, so the action runs immediately.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //判断所需权限是否有打开
            if (ContextCompat.checkSelfPermission(this,Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || (mode=="camera" && ContextCompat.checkSelfPermission(this,Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)) {
                // Both modes ask for all three permissions, which is why the result handler
                // expects exactly three grant results even on the album path.
                ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.CAMERA},code);
            } else {
                if (mode=="camera"){openCamera();}
                else{openAlbum();}
            }
        } else {
            if (mode=="camera"){openCamera();}
            else{openAlbum();}
        }
    }
    /* ---------回调----------
     * ---------打开权限----------*/
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // getPermissions passes TAKE_CAMERA or TAKE_ALBUM as the request code.
        switch (requestCode){
            case TAKE_CAMERA:
                // All three requested permissions must come back; READ_EXTERNAL_STORAGE, the first,
                // and CAMERA, the third, must be granted.
                if(grantResults.length == 3 && grantResults[0]== PackageManager.PERMISSION_GRANTED && grantResults[2]== PackageManager.PERMISSION_GRANTED){
                    openCamera();
                }else {
                    // A denial shows a message and leaves the chooser open for another try.
                    CustomDialog.showAlterDialog(context,"您没有允许此权限，请手动设置",null);
                }
                break;
            // The album path needs only READ_EXTERNAL_STORAGE, the first entry; denials of write
            // or camera access are ignored here.
            case TAKE_ALBUM:
                if(grantResults.length == 3 && grantResults[0]== PackageManager.PERMISSION_GRANTED){
                    openAlbum();
                }else {
                    CustomDialog.showAlterDialog(context,"您没有允许此权限，请手动设置",null);
                }
                break;
        }
    }

    /* ---------打开相册----------*/
    private void openAlbum() {
        // ACTION_PICK with an image type lets the user choose from a gallery app, and the chosen
        // content URI comes back through data.getData().
        Intent intent = new Intent(Intent.ACTION_PICK);
        // 是打开文件类型为图片的文件
        intent.setType("image/*");
        startActivityForResult(intent, TAKE_ALBUM);
    }

    /* ---------在指定文件夹使用时间创建图片----------*/
    private File createImageFile() throws IOException {
        //使用时间创建了一个名为imageFileName的文件
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        // The file goes in the app's external pictures directory. createTempFile inserts a unique
        // string between the prefix and ".jpg", giving names such as JPEG_<stamp>_<digits>.jpg, so
        // two shots in the same second do not clash.
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image;
        image = File.createTempFile(
                imageFileName,  /* 前缀 */
                ".jpg",         /* 后缀 */
                storageDir      /* 文件夹 */
        );
        // 保存文件路径用于后期使用
        currentPhotoPath = image.getAbsolutePath();
        return image;
    }
    /* ---------打开相机----------*/
    private void openCamera (){
        // Nothing happens if no app handles the capture intent or if the file cannot be created:
        // the IOException is ignored and photoFile stays null.
        final Intent intent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        //判断是否有相机并创建打开相机
        if (intent.resolveActivity(getPackageManager()) != null) {
            //创建一个用于保存文件的File
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
            }
            // 保证文件被成功创建
            if (photoFile != null) {
                // 最后一个字符串是 FileProvider 的 authority
                Uri photoURI = FileProvider.getUriForFile(this,
                        "hfy.duanxin.guaji.fileprovider",
                        photoFile);
                // The camera app writes the full-size photo through this FileProvider content URI,
                // and the authority string must match the provider's declared authority for
                // getUriForFile to succeed.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                // The capture result carries no image of its own; onActivityResult loads the photo
                // from currentPhotoPath.
                startActivityForResult(intent, TAKE_CAMERA);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera may outlive this screen; the photo's path and its card come back with it.
        outState.putString("currentPhotoPath", currentPhotoPath);
        outState.putString("currentChoose", currentChoose);
    }

    /* ---------获取相机或相册数据并显示----------*/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 选择图片后显示到预览栏
        if (resultCode == RESULT_OK) {
            // A cancelled camera or picker returns a different result code, which leaves both
            // previews and the chooser unchanged.
            switch (requestCode){
                case TAKE_CAMERA:
                    // The camera wrote into the temp file, so the preview loads that file through
                    // its saved path parsed as a URI.
                    if (currentChoose.equals("cl_cardFront")){
                        iv_cardFront.setImageURI(Uri.parse(currentPhotoPath));
                    }else{
                        iv_cardBack.setImageURI(Uri.parse(currentPhotoPath));
                    }
                    // The chooser is dismissed only after an image arrives, so after a cancel it
                    // is still there for another attempt.
                    if (popDialog != null) popDialog.dismiss();
                    break;
                case TAKE_ALBUM:

                    try {
                        // The album image is decoded in memory from the content URI; an
                        // IOException while opening or closing the stream is only logged and
                        // leaves the preview unchanged.
                        InputStream in = getContentResolver().openInputStream(data.getData());
                        Bitmap bitmap = BitmapFactory.decodeStream(in);
                        in.close();
                        if (currentChoose.equals("cl_cardFront")){
                            iv_cardFront.setImageBitmap(bitmap);
                        }else{
                            iv_cardBack.setImageBitmap(bitmap);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    if (popDialog != null) popDialog.dismiss();

                    break;
            }

        }
    }
}
