/*
 * Shows an introduction screen made of tappable rows. onCreate binds the rows and two help labels
 * to one shared click listener, which switches on the tapped view's id to open the matching
 * screen. init then sets the title and a back button that finishes the activity. The second help
 * label picks a help page by ROM: initBrand asks RomUtil in turn whether the device runs EMUI,
 * MIUI, an OPPO or a VIVO system, then opens HelpWebview with a title extra naming that brand.
 */
package hfy.duanxin.guaji;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import hfy.duanxin.guaji.utils.RomUtil;
import hfy.duanxin.guaji.view.HfyActivity;

public class AboutGj extends HfyActivity {
    private TextView tvTitle;
    private ImageButton btn_back;
    private TextView tv_help1,tv_help2;

    private ConstraintLayout cl_gj_test,cl_gj_model,cl_playVideo,cl_help,cl_gj_use;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about_gj);
        // context is assigned before the listeners are wired because btnClick builds every intent
        // against it.
        context = this;

        cl_gj_test = (ConstraintLayout)findViewById(R.id.cl_gj_test);
        cl_gj_model= (ConstraintLayout)findViewById(R.id.cl_gj_model);
        cl_playVideo = (ConstraintLayout)findViewById(R.id.cl_playVideo);
        cl_help= (ConstraintLayout)findViewById(R.id.cl_help);

        tv_help1 = (TextView) findViewById(R.id.tv_help1);
        tv_help2 = (TextView)findViewById(R.id.tv_help2);

        cl_gj_use = (ConstraintLayout)findViewById(R.id.cl_gj_use);


        cl_gj_test.setOnClickListener(btnClick);
        cl_gj_model.setOnClickListener(btnClick);
        cl_playVideo.setOnClickListener(btnClick);
        cl_help.setOnClickListener(btnClick);
        cl_gj_use.setOnClickListener(btnClick);

        tv_help1.setOnClickListener(btnClick);
        tv_help2.setOnClickListener(btnClick);

        init();
    }

    /**
     * One listener serves all seven bound views. Each matched case launches a new activity and
     * leaves this one on the back stack. Ids without a case fall to default and do nothing.
     */
    private View.OnClickListener btnClick = new View.OnClickListener() {
        public void onClick(View v) {


            Intent intent = new Intent();
            switch (v.getId()) {
                case  R.id.cl_gj_test:
                    intent.setClass(context, GjTest.class);
                    startActivity(intent);
                    break;
                case R.id.cl_gj_model:
                    intent.setClass(context, ExampleTemplates.class);
                    startActivity(intent);
                    break;
                case R.id.cl_playVideo:
                    intent.setClass(context, GjVideo.class);
                    startActivity(intent);
                    break;
                case R.id.cl_kefu:
                    // ACTION_DIAL only opens the dialer pre-filled with the number and places no
                    // call, so no call permission is involved.
                    Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000000000"));
                    dialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(dialIntent);
                    break;

                case R.id.cl_gj_use:
                    intent.setClass(context, GjMain.class);
                    startActivity(intent);
                    break;
                case R.id.tv_help1:
                    intent.setClass(context, Gj.class);
                    startActivity(intent);

                    break;
                case R.id.tv_help2:

                    //检测手机类型
                    initBrand();

                    break;
                default:
                    break;
            }
        }

    };


    protected void init() {

        tvTitle = (TextView) findViewById(R.id.label_title);
        tvTitle.setText("了解挂机短信");

        btn_back = (ImageButton) findViewById(R.id.btn_back);

        btn_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

              finish();
            }
        });



    }


    /**
     * 判断手机类型
     */
    private void initBrand() {
        // The checks run in order and the first match wins, so a device matching two tests gets
        // the earlier brand's title.
        RomUtil romUtil = new RomUtil();
        Intent intent = new Intent(context, HelpWebview.class);
        if (romUtil.isEmui()) {
            intent.putExtra("title", "华为");
            startActivity(intent);

        } else if (romUtil.isMiui()) {
           intent.putExtra("title", "小米");
            startActivity(intent);

        } else if (romUtil.isOppo()) {

            intent.putExtra("title", "OPPO");
            startActivity(intent);


        } else if (romUtil.isVivo()) {

            intent.putExtra("title", "VIVO");
            startActivity(intent);

        } else {

            // Any unrecognised ROM falls back to the same title as EMUI, so HelpWebview is always
            // started with a title extra.
            intent.putExtra("title", "华为");
            startActivity(intent);

        }
    }



}
