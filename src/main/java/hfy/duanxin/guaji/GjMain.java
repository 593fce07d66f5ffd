/*
 * Hub screen for message sending. Its clickable views open settings, recharge, test and help
 * activities through one shared listener keyed on view id. init runs once from onCreate, wires the
 * views and then asks for the phone-read permission through CheckPermission. Two views, has and
 * goKeepAlive, open a keep-alive dialog. That dialog's buttons open a help page chosen by
 * RomUtil's system checks, or go to the autostart settings.
 */
package hfy.duanxin.guaji;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import hfy.duanxin.guaji.utils.AndroidSelfStartingUtils;
import hfy.duanxin.guaji.utils.CheckPermission;
import hfy.duanxin.guaji.utils.CustomDialog;
import hfy.duanxin.guaji.utils.RomUtil;
import hfy.duanxin.guaji.view.HfyActivity;

public class GjMain extends HfyActivity {

    private TextView tvTitle;
    private ImageButton btn_back;

    private Context context;

    /**
     * Replaced with a new dialog each time initKeepAlive runs.
     */
    private CustomDialog mDialog;
    private Button btn_goHelp;
    private Button btn_goSetting;

    private ImageView iv_help;
    private TextView goSendSetting;
    private TextView goRecharge;
    private TextView goKeepAlive;
    private TextView goTest;
    private TextView goHelp;
    private TextView has;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_home);
        context = this;
        init();
    }

    /**
     * Views are found and listeners attached before applyPermission. Any permission prompt
     * therefore comes after the screen is fully wired.
     */
    protected  void init(){
        tvTitle = (TextView) findViewById(R.id.label_title);
        tvTitle.setText("发送挂机短信");

        btn_back = (ImageButton) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        iv_help = (ImageView) findViewById(R.id.iv_help);
        goSendSetting = (TextView) findViewById(R.id.goSendSetting);
        goRecharge = (TextView) findViewById(R.id.goRecharge);
        goKeepAlive = (TextView) findViewById(R.id.goKeepAlive);
        goTest = (TextView) findViewById(R.id.goTest);
        goHelp = (TextView) findViewById(R.id.goHelp);
        has = (TextView) findViewById(R.id.has);


        iv_help.setOnClickListener(btnClick);
        goSendSetting.setOnClickListener(btnClick);
        goRecharge.setOnClickListener(btnClick);
        goKeepAlive.setOnClickListener(btnClick);
        goTest.setOnClickListener(btnClick);
        goHelp.setOnClickListener(btnClick);
        has.setOnClickListener(btnClick);

        applyPermission();
    }

    private View.OnClickListener btnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_help:
                    Intent intent = new Intent();
                    intent.setClass(context, PageHelp.class);
                    startActivity(intent);
                    break;
                case R.id.goSendSetting:
                    Intent intent1 = new Intent();
                    intent1.setClass(context, SendSettings.class);
                    startActivity(intent1);
                    break;
                case R.id.goRecharge:
                    Intent intent2 = new Intent();
                    intent2.setClass(context, Recharge.class);
                    startActivity(intent2);
                    break;
                // has falls through to goKeepAlive, so both views open the same dialog.
                case R.id.has:
                case R.id.goKeepAlive:
                    initKeepAlive();
                    break;
                case R.id.goTest:
                    Intent intent3 = new Intent();
                    intent3.setClass(context, GjTest.class);
                    startActivity(intent3);
                    break;
                case R.id.goHelp:
                    Intent intent4 = new Intent();
                    intent4.setClass(context, Gj.class);
                    startActivity(intent4);
                    break;
            }
        }
    };

    /**
     * Delegates to CheckPermission.isReadPhonePermission with this activity.
     */
    public void applyPermission(){
        CheckPermission.isReadPhonePermission(this);
    }

    private void initKeepAlive() {

        // The dialog width is 70% of the display width, cut to an int. For example, 1080 px gives
        // 756.
        int screenWidth = (int)(getWindowManager().getDefaultDisplay().getWidth() * 0.7);
        // Uses that width and wrap-content height, the keep-alive layout and dialog theme, and
        // centres the dialog.
        mDialog = new CustomDialog(this, screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT, R.layout.dialog_keepalive, R.style.Theme_dialog, Gravity.CENTER, 0);

        mDialog.show();
        mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back dismisses the dialog and consumes the key. Any other key returns false so
                // default handling continues.
                if(keyCode == KeyEvent.KEYCODE_BACK){
                    mDialog.dismiss();
                    return true;
                }
                return false;
            }
        });

        // The buttons are looked up on the dialog, not the activity, because they belong to the
        // dialog's layout.
        btn_goHelp = (Button) mDialog.findViewById(R.id.btn_goHelp);
        btn_goSetting = (Button) mDialog.findViewById(R.id.btn_goSetting);
        btn_goHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RomUtil romUtil = new RomUtil();
                Intent intent = new Intent(context, HelpWebview.class);
                // The checks run in order isEmui, isMiui, isOppo, isVivo, and the first match
                // chooses the title extra passed to HelpWebview. When none match, the same title
                // as the isEmui branch is used.
                if(romUtil.isEmui()){
                    intent.putExtra("title", "华为");
                    startActivity(intent);
                }else if(romUtil.isMiui()){
                    intent.putExtra("title", "小米");
                    startActivity(intent);
                }else if(romUtil.isOppo()){
                    intent.putExtra("title", "OPPO");
                    startActivity(intent);
                }else if(romUtil.isVivo()){
                    intent.putExtra("title", "VIVO");
                    startActivity(intent);
                }else{
                    intent.putExtra("title", "华为");
                    startActivity(intent);
                }
            }
        });
        btn_goSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the autostart page is left entirely to AndroidSelfStartingUtils with
                // this activity's context.
                AndroidSelfStartingUtils.startToAutoStartSetting(context);
            }
        });
    }



}
