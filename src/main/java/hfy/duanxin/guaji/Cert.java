/*
 * Shows a page bundled in assets/www in a WebView under a title bar with a back button. Subclasses
 * override pageTitle and pageFile to reuse the same screen and layout for other pages.
 */
package hfy.duanxin.guaji;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * 公司资质
 */
public class Cert  extends AppCompatActivity {
    private TextView tvTitle;
    private ImageButton btn_back;
    private Context context;

    private WebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my);
        context = this;

        //标题
        tvTitle = findViewById(R.id.label_title);
        tvTitle.setText(pageTitle());

        //返回图标
        btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //创建WebView
        webview = findViewById(R.id.web_main);
        //设置webView的属性：支持js交互
        WebSettings settings = webview.getSettings();
        // Lets scripts in the bundled page run.
        settings.setJavaScriptEnabled(true);
        //链接在当前WebView中打开
        webview.setWebViewClient(new WebViewClient());
        //在WebView中加载h5页面
        webview.loadUrl("file:///android_asset/www/" + pageFile());
    }

    /** 标题；About、AboutPcjs 沿用本页，换成自己的标题和页面。 */
    protected String pageTitle() {
        return "公司资质";
    }

    /** assets/www 下要显示的页面。 */
    protected String pageFile() {
        return "Cert.html";
    }
}
