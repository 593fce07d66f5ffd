/*
 * Shows an introduction page from the app's bundled assets in a WebView, with three tappable
 * images below it. The img_dz and img_xx images each switch between two drawables and track their
 * state in isDz and isXx. Both flags start false and are kept only in fields, so they reset
 * whenever the activity is recreated. The img_zf image calls share, which builds a promotional
 * text and passes it to the system chooser with some targets excluded.
 */
package hfy.duanxin.guaji;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

public class DxVideo extends AppCompatActivity {
    private ImageButton btn_back;
    private TextView tvTitle;
    private ImageView ivDz;
    private ImageView ivZf;
    private ImageView ivXx;
    /**
     * True while the dz_2 drawable is showing. It changes only in imgClick.
     */
    private boolean isDz=false;
    private boolean isXx=false;
    private WebView webview;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);
        //点赞
        ivDz=findViewById(R.id.img_dz);
        ivZf=findViewById(R.id.img_zf);
        ivXx=findViewById(R.id.img_xx);
        // A single listener serves all three images and decides what to do from the tapped view's
        // id.
        ivDz.setOnClickListener(imgClick);
        ivZf.setOnClickListener(imgClick);
        ivXx.setOnClickListener(imgClick);
        tvTitle=findViewById(R.id.label_title);
        tvTitle.setText("视频介绍");

        btn_back=findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        webview=findViewById(R.id.webview);
        // The page comes from the APK's assets folder, so loading the page itself needs no
        // network.
        webview.loadUrl("file:///android_asset/www/dxVideo.html");

    }
    private View.OnClickListener imgClick=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                //点赞
                case R.id.img_dz:
                    // The first tap shows dz_2 and sets isDz to true. A second tap restores dz and
                    // sets it back to false. The img_xx branch below works the same way with xx
                    // and xx_2.
                    if(!isDz){
                        ivDz.setImageResource(R.drawable.dz_2);
                        isDz=true;
                    }else{
                        ivDz.setImageResource(R.drawable.dz);
                        isDz=false;
                    }
                    break;
                case R.id.img_zf:
                    share();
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
            }
        }
    };



    /*
   * 直接使用系统分享
   * */
    private void share(){
        // A plain ACTION_SEND with the text in EXTRA_TEXT. setTypeAndNormalize lowercases the MIME
        // type and strips any parameters from it before setting it.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setTypeAndNormalize("text/html");
        StringBuilder sb=new StringBuilder();
        sb.append("蓝鲸短信群发APP500条仅需36元！\n");
        sb.append("【总下载量超千万次的】蓝鲸短信群发APP是获工信部颁发SP证单位，国家高新技术企业，中国广告协会会员单位“蓝鲸传媒”旗下的一款在线群发106短信广告推广营销的APP。主要面向客户提供，广告推广营销短信群发、宣传通知祝福短信群发、新店开业打折促销定时短信群发、2022商业广告宣传短信群发等，已上架应用市场6年的蓝鲸短信群发APP，注册成功即可群发106短信广告推广营销。\n");
        sb.append("免费下载免费测试，请点击蓝鲸短信群发APP官网：http://app.sms-portal.example/");
        String dxcontent=sb.toString();
        shareIntent.putExtra(Intent.EXTRA_TEXT, dxcontent);

        Intent chooserIntent = Intent.createChooser(shareIntent, "蓝鲸短信平台");

        // The system chooser honours EXTRA_EXCLUDE_COMPONENTS from API 24 on, so the exclusion
        // list is only built there. On older versions every matching target is offered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            List<ComponentName> disabledShareSuggestions = new ArrayList<>();
            PackageManager pm = getPackageManager();
            // Asks the package manager for every activity that can handle the same send intent. A
            // candidate whose lowercased package name contains any of the four substrings is
            // excluded by package and activity class. For example, a package named
            // com.android.bluetooth matches ".bluetooth" and is left out.
            List<ResolveInfo> resInfo = pm.queryIntentActivities(shareIntent,0);
            for (int i = 0; i < resInfo.size(); i++) {
                String packageName = resInfo.get(i).activityInfo.packageName;
                if (packageName.toLowerCase().contains(".bluetooth") ||
                        packageName.toLowerCase().contains(".mms") ||
                        packageName.toLowerCase().contains("instantshare")||
                        packageName.toLowerCase().contains(".wfdft") ) {
                    disabledShareSuggestions.add(new ComponentName(packageName, resInfo.get(i).activityInfo.name));
                }
                // Every candidate package is logged at error level under the tag hfytest, whether
                // it is excluded or not.
                Log.e("hfytest",packageName);
            }
            // The extra expects a ComponentName array. An empty list becomes an empty array, which
            // excludes nothing.
            chooserIntent.putExtra(Intent.EXTRA_EXCLUDE_COMPONENTS, disabledShareSuggestions.toArray(new ComponentName[0]));
        }
        startActivity(chooserIntent);

    }
}
