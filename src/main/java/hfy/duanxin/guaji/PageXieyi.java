/*
 * Displays the user agreement: onCreate sets the title and back button, then initView posts a
 * request for the agreement page and renders the returned HTML into a scrollable text view.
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

public class PageXieyi extends HfyActivity {
    private TextView tvTitle;
    private TextView xieyiContent;
    private ImageButton btn_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page_xieyi);

        tvTitle = (TextView)findViewById(R.id.label_title);
        tvTitle.setText("用户协议");

        btn_back = (ImageButton)findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        xieyiContent = (TextView)findViewById(R.id.xieyiContent);
        initView();
    }

    public void initView() {
        // The form parameters action=getAppPage and pageName=guaji_agreement_y select which page
        // the server returns; tag(this) marks the request with this activity so it can be
        // cancelled by that tag.
        PostRequest postRequest = OkGo.post("http://api.example/submit_ajax.ashx")
                .tag(this)
                .params("action", "getAppPage")
                .params("pageName", "guaji_agreement_y");
        postRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // The body is parsed as HTML, and the scrolling movement method lets long text
                // scroll inside its view.
                xieyiContent.setText(Html.fromHtml(response.body()));
                xieyiContent.setMovementMethod(ScrollingMovementMethod.getInstance());
            }
            // Failure only runs the default handling, so the agreement text stays empty.
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
            }
        });
    }
}
