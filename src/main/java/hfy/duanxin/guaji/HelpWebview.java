/*
 * A help screen that loads a brand-specific help page into a WebView. The brand comes from the
 * "title" extra (default 华为) and maps to one of seven page addresses. The content is then laid out
 * under a transparent status bar with dark icons.
 */
package hfy.duanxin.guaji;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class HelpWebview extends AppCompatActivity {
    private ImageButton btn_back;
    private WebView webview;
    private Context context;
    private TextView tvTitle;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_webview);
        context=this;
        tvTitle=(TextView)findViewById(R.id.label_title);
        tvTitle.setText("帮助及说明");
        btn_back=(ImageButton)findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        // getExtras is used directly, so this screen expects to be started with an extras bundle;
        // a bundle without "title" falls back to 华为.
        Bundle bundle = this.getIntent().getExtras();
        String brand=bundle.getString("title","华为");
        webview=(WebView)findViewById(R.id.webview);
        WebSettings webSettings = webview.getSettings();
        // LOAD_DEFAULT uses cached pages while they are valid and otherwise fetches from the
        // network.
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        String url="";
        // A String switch compares with equals, so matching is case-sensitive: "oppo" or "Vivo"
        // hit no case and url stays empty.
        switch (brand) {
            case "华为":
                url="http://dxapp.textcast.example/appHelp/html/huawei_cn.html";
                break;
            case "小米":
                url="http://dxapp.textcast.example/appHelp/html/mi_cn.html";
                break;
            case "OPPO":
                url="http://dxapp.textcast.example/appHelp/html/oppo_cn.html";
                break;
            case "VIVO":
                url="http://dxapp.textcast.example/appHelp/html/vivo_cn.html";
                break;
            case "HTC":
                url="http://dxapp.textcast.example/appHelp/html/htc_cn.html";
                break;
            case "华硕":
                url="http://dxapp.textcast.example/appHelp/html/asus_cn.html";
                break;
            case "三星":
                url="http://dxapp.textcast.example/appHelp/html/Samsung_cn.html";
                break;
        }
        // 未知品牌不加载页面
        if (!url.isEmpty()) {
            webview.loadUrl(url);
        }
        // LAYOUT_FULLSCREEN lets the layout extend under the status bar, and LIGHT_STATUS_BAR
        // draws its icons dark; with the transparent colour below, the page shows through behind
        // them.
        this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        this.getWindow().setStatusBarColor(Color.TRANSPARENT);
    }
}
