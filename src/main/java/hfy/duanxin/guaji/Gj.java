/*
 * Shows a help page made of eight clickable headers. One shared listener reads the clicked view's
 * id. Seven headers expand or collapse their paired linlay section by toggling its visibility. The
 * seventh header (linearLayout7) opens GjVideo instead. Only the content sections are kept in
 * fields, because the listener reads them on later clicks.
 */
package hfy.duanxin.guaji;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import hfy.duanxin.guaji.view.HfyActivity;

public class Gj extends HfyActivity {

    private TextView tvTitle;
    private ImageButton btn_back;

    /**
     * Collapsible content sections. Each linlayN is shown or hidden by clicks on the header with
     * id linearLayoutN.
     */
    private LinearLayout linlay1;
    private LinearLayout linlay2;
    private LinearLayout linlay3;
    private LinearLayout linlay4;
    private LinearLayout linlay5;
    private LinearLayout linlay6;
    private LinearLayout linlay7;
    private LinearLayout linlay8;

    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gj);
        context = this;

        tvTitle = (TextView) findViewById(R.id.label_title);
        tvTitle.setText("帮助及说明");

        btn_back = (ImageButton) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Headers stay local variables because they are only needed to attach the shared listener
        // once.
        LinearLayout menuItem1 = (LinearLayout)findViewById(R.id.linearLayout1);
        LinearLayout menuItem2 = (LinearLayout)findViewById(R.id.linearLayout2);
        LinearLayout menuItem3 = (LinearLayout)findViewById(R.id.linearLayout3);
        LinearLayout menuItem4 = (LinearLayout)findViewById(R.id.linearLayout4);
        LinearLayout menuItem5 = (LinearLayout)findViewById(R.id.linearLayout5);
        LinearLayout menuItem6 = (LinearLayout)findViewById(R.id.linearLayout6);
        LinearLayout menuItem7 = (LinearLayout)findViewById(R.id.linearLayout7);
        LinearLayout menuItem8 = (LinearLayout)findViewById(R.id.linearLayout8);

        // The sections are fields because btnClick reads and changes their visibility long after
        // onCreate returns.
        linlay1 = (LinearLayout)findViewById(R.id.linlay1);
        linlay2 = (LinearLayout)findViewById(R.id.linlay2);
        linlay3 = (LinearLayout)findViewById(R.id.linlay3);
        linlay4 = (LinearLayout)findViewById(R.id.linlay4);
        linlay5 = (LinearLayout)findViewById(R.id.linlay5);
        linlay6 = (LinearLayout)findViewById(R.id.linlay6);
        linlay7 = (LinearLayout)findViewById(R.id.linlay7);
        linlay8 = (LinearLayout)findViewById(R.id.linlay8);

        // All eight headers share btnClick, which tells them apart by view id rather than by
        // separate listeners.
        menuItem1.setOnClickListener(btnClick);
        menuItem2.setOnClickListener(btnClick);
        menuItem3.setOnClickListener(btnClick);
        menuItem4.setOnClickListener(btnClick);
        menuItem5.setOnClickListener(btnClick);
        menuItem6.setOnClickListener(btnClick);
        menuItem7.setOnClickListener(btnClick);
        menuItem8.setOnClickListener(btnClick);


    }

    /**
     * Each toggle sets VISIBLE to GONE and any other state to VISIBLE. A section starting as
     * INVISIBLE or GONE therefore opens on the first click, and a second click closes it.
     */
    private View.OnClickListener btnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.linearLayout1:
                    if(linlay1.getVisibility() == View.VISIBLE){
                        linlay1.setVisibility(View.GONE);
                    }else{
                        linlay1.setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.linearLayout2:
                    if(linlay2.getVisibility() == View.VISIBLE){
                        linlay2.setVisibility(View.GONE);
                    }else{
                        linlay2.setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.linearLayout3:
                    if(linlay3.getVisibility() == View.VISIBLE){
                        linlay3.setVisibility(View.GONE);
                    }else{
                        linlay3.setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.linearLayout4:
                    if(linlay4.getVisibility() == View.VISIBLE){
                        linlay4.setVisibility(View.GONE);
                    }else{
                        linlay4.setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.linearLayout5:
                    if(linlay5.getVisibility() == View.VISIBLE){
                        linlay5.setVisibility(View.GONE);
                    }else{
                        linlay5.setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.linearLayout6:
                    if(linlay6.getVisibility() == View.VISIBLE){
                        linlay6.setVisibility(View.GONE);
                    }else{
                        linlay6.setVisibility(View.VISIBLE);
                    }
                    break;
                // This header navigates to GjVideo instead of toggling a section.
                case R.id.linearLayout7:
                    Intent intent = new Intent();
                    intent.setClass(context, GjVideo.class);
                    startActivity(intent);
                    break;
                case R.id.linearLayout8:
                    if(linlay8.getVisibility() == View.VISIBLE){
                        linlay8.setVisibility(View.GONE);
                    }else{
                        linlay8.setVisibility(View.VISIBLE);
                    }
                    break;

            }
        }
    };

}
