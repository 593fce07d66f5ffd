/*
 * A screen that shows a local HTML video introduction in a WebView, plus three icons. Two icons
 * flip between a plain and a "_2" image, and isDz and isXx record which image each one shows. The
 * third icon builds a text share intent and opens a chooser; on API 24 and up, the chooser leaves
 * out apps whose package name contains certain fragments. The toggle state lives only in the
 * fields, so it starts false on each new instance and is not sent anywhere.
 */
package hfy.duanxin.guaji;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import hfy.duanxin.guaji.view.HfyActivity;

import java.util.ArrayList;
import java.util.List;

public class GjVideo extends HfyActivity {
    private ImageButton btn_back;
    private WebView webview;
    private TextView tvTitle;
    private ImageView ivDz,ivZf,ivXx;
    /**
     * True means the icon currently shows its _2 drawable.
     */
    private boolean isDz=false,isXx=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        // context is not declared in this class; this sets the inherited field before any listener
        // can read it.
        context = this;
        ivDz = (ImageView) findViewById(R.id.img_dz);
        ivZf = (ImageView) findViewById(R.id.img_zf);
        ivXx = (ImageView) findViewById(R.id.img_xx);
        ivDz.setOnClickListener(imgClick);
        ivZf.setOnClickListener(imgClick);
        ivXx.setOnClickListener(imgClick);
        tvTitle = (TextView) findViewById(R.id.label_title);
        tvTitle.setText("挂机短信视频介绍");
        btn_back = (ImageButton) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();

            }
        });
        webview = (WebView) findViewById(R.id.webview);
        webview.loadUrl("file:///android_asset/www/gjVideo.html");
    }

    private View.OnClickListener imgClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The clicked view's id chooses the action; any id not listed does nothing.
            switch(view.getId()) {
                case R.id.img_dz:
                    // First tap sets dz_2 and true, the next sets dz and false, and so on
                    // alternately.
                    if(!isDz){
                        ivDz.setImageResource(R.drawable.dz_2);
                        isDz=true;
                    }else{
                        ivDz.setImageResource(R.drawable.dz);
                        isDz=false;
                    }
                    break;
                case R.id.img_xx:
                    if(!isXx){
                        ivXx.setImageResource(R.drawable.xx_2);
                        isXx=true;
                    }else{
                        ivXx.setImageResource(R.drawable.xx);
                        isXx=false;
                    }
                    break;
                case R.id.img_zf:
                    share();
                    break;
            }
        }
    };
    private void share() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // setTypeAndNormalize lower-cases the MIME type and clears any data URI; the message
        // itself travels in EXTRA_TEXT.
        intent.setTypeAndNormalize("text/html");
        intent.putExtra(Intent.EXTRA_TEXT,
                "青松短信群发APP500条仅需36元！\n" +
                        "【总下载量超千万次的】青松短信群发APP是获工信部颁发SP证单位，国家高新技术企业，中国广告协会会员单位“青松文创”旗下的一款在线群发106短信广告推广营销的APP。主要面向客户提供，广告推广营销短信群发、宣传通知祝福短信群发、新店开业打折促销定时短信群发、2022商业广告宣传短信群发等，已上架应用市场6年的青松短信群发APP，注册成功即可群发106短信广告推广营销。\n" +
                        "免费下载免费测试，请点击青松短信群发APP官网：http://app.textcast.example/");
        Intent chooserIntent = Intent.createChooser(intent, "青松短信平台");
        // The chooser honours EXTRA_EXCLUDE_COMPONENTS only from API 24 (N), so on older devices
        // every matching app is listed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //这一行代码实现了过滤部分app的功能
            List<ComponentName> excludeComponentNames = new ArrayList<>();
            // Each activity that accepts the share intent is checked by lower-cased package name.
            // For example, a package ending in ".bluetooth" contains ".bluetooth" and is excluded
            // by its exact component.
            List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(intent, 0);
            for (ResolveInfo resolveInfo : resInfo) {
                String userPackage = resolveInfo.activityInfo.packageName;
                if (userPackage.toLowerCase().contains(".bluetooth") || userPackage.toLowerCase().contains(".mms")
                        || userPackage.toLowerCase().contains("instantshare") || userPackage.toLowerCase().contains(".wfdft")) {
                    //具体的比如蓝牙、短信等
                    ComponentName comp = new ComponentName(userPackage, resolveInfo.activityInfo.name);
                    excludeComponentNames.add(comp);
                }
                // Every resolved package is logged at error level under tag hfytest, whether
                // excluded or not.
                Log.e("hfytest", userPackage);
            }
            // An empty array here excludes nothing.
            chooserIntent.putExtra(Intent.EXTRA_EXCLUDE_COMPONENTS, excludeComponentNames.toArray(new ComponentName[]{}));
        }
        startActivity(chooserIntent);
    }
}
