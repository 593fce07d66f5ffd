/*
 * Shows a static about page. The title bar reads 关于我们, the back button finishes the activity, and
 * the web_main WebView renders a page bundled in the app's assets.
 */
package hfy.duanxin.guaji;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class AboutUs extends AppCompatActivity {
    private TextView tvTitle;
    private ImageButton btn_back;
    private WebView webview;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my);

        context = this;
        tvTitle = (TextView) findViewById(R.id.label_title);
        tvTitle.setText("关于我们");

        btn_back = (ImageButton) findViewById(R.id.btn_back);

        btn_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        WebView webView = (WebView)findViewById(R.id.web_main);
        // JavaScript is enabled so scripts in the bundled page can run.
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing URLs
        // to an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl("file:///android_asset/www/About.html");//加载assets目录下的About.html
    }

}
