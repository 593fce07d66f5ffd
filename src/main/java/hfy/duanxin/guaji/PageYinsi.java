/*
 * Displays the privacy policy: onCreate sets the title and back button, then initView posts a
 * request for the policy page and shows the returned HTML in a scrollable text view.
 */
package hfy.duanxin.guaji;

import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import hfy.duanxin.guaji.view.HfyActivity;

public class PageYinsi extends HfyActivity {
    private TextView tvTitle;
    private TextView yinsiContent;
    private ImageButton btn_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page_yinsi);

        tvTitle = (TextView)findViewById(R.id.label_title);
        tvTitle.setText("隐私政策");

        btn_back = (ImageButton)findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        yinsiContent = (TextView)findViewById(R.id.yinsiContent);
        initView();
    }

    public void initView() {
        // The form parameters action=getAppPage and pageName=guaji_yinSi_y choose the policy page;
        // tag(this) attaches this activity as the tag that OkGo can cancel requests by.
        PostRequest postRequest = OkGo.post("https://api.example/submit_ajax.ashx")
                .tag(this)
                .params("action", "getAppPage")
                .params("pageName", "guaji_yinSi_y");
        postRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // The response body is rendered as HTML, and the movement method makes the text
                // view scroll on its own.
                yinsiContent.setText(Html.fromHtml(response.body()));
                yinsiContent.setMovementMethod(ScrollingMovementMethod.getInstance());
            }
            // An error only reaches the default handler, so the policy text stays empty.
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
            }
        });
    }
}
