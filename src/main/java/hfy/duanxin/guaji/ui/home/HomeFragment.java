/*
 * Shows the home screen and sends every tap on its seven views to one shared click listener, which
 * either opens another screen or shows a keep-alive dialog, depending on the view id. onCreateView
 * inflates the layout and keeps it in view. onActivityCreated then looks up the children inside
 * that stored view, so it has to run after onCreateView, and it ends by running a phone-permission
 * check. The dialog offers a help page whose title is picked by a ROM check, and a shortcut to the
 * auto-start settings.
 */
package hfy.duanxin.guaji.ui.home;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import hfy.duanxin.guaji.Gj;
import hfy.duanxin.guaji.GjTest;
import hfy.duanxin.guaji.HelpWebview;
import hfy.duanxin.guaji.R;
import hfy.duanxin.guaji.Recharge;
import hfy.duanxin.guaji.SendSettings;
import hfy.duanxin.guaji.utils.AndroidSelfStartingUtils;
import hfy.duanxin.guaji.utils.CheckPermission;
import hfy.duanxin.guaji.utils.CustomDialog;
import hfy.duanxin.guaji.utils.RomUtil;

public class HomeFragment extends Fragment {
    private View view = null;
    private Context context;
    private ImageView iv_help;
    private TextView goSendSetting;
    private TextView goRecharge;
    private TextView goKeepAlive;
    private TextView goTest;
    private TextView goHelp;
    private TextView has;
    private Button btn_goHelp;
    private Button btn_goSetting;
    private CustomDialog mDialog;

    /**
     * One listener serves all views and switches on the tapped view's id, so a new clickable view
     * needs both a case here and a setOnClickListener call in onActivityCreated. Ids with no case
     * do nothing, and the Intent built first is simply dropped.
     */
    private OnClickListener btnClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            switch (v.getId()) {
                case R.id.iv_help:
                    intent.setClass(getActivity(), Gj.class);
                    startActivity(intent);
                    break;
                case R.id.goSendSetting:
                    intent.setClass(getActivity(), SendSettings.class);
                    startActivity(intent);
                    break;
                case R.id.goRecharge:
                    intent.setClass(getActivity(), Recharge.class);
                    startActivity(intent);
                    break;
                // Both ids fall through to the same dialog, so tapping either the keep-alive entry
                // or the has label opens it.
                case R.id.goKeepAlive:
                case R.id.has:
                    initKeepAlive();
                    break;
                case R.id.goTest:
                    intent.setClass(getActivity(), GjTest.class);
                    startActivity(intent);
                    break;
                case R.id.goHelp:
                    // Unlike the other cases, this one uses the context field saved in
                    // onActivityCreated instead of getActivity(), but it reaches the same target
                    // screen as iv_help.
                    intent.setClass(context, Gj.class);
                    startActivity(intent);
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_home, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The activity is cached here because the dialog's button listeners use context later,
        // after this method has returned.
        context = getActivity();
        iv_help = (ImageView) view.findViewById(R.id.iv_help);
        goSendSetting = (TextView) view.findViewById(R.id.goSendSetting);
        goRecharge = (TextView) view.findViewById(R.id.goRecharge);
        goKeepAlive = (TextView) view.findViewById(R.id.goKeepAlive);
        goTest = (TextView) view.findViewById(R.id.goTest);
        goHelp = (TextView) view.findViewById(R.id.goHelp);
        has = (TextView) view.findViewById(R.id.has);
        iv_help.setOnClickListener(btnClick);
        goSendSetting.setOnClickListener(btnClick);
        goRecharge.setOnClickListener(btnClick);
        goKeepAlive.setOnClickListener(btnClick);
        goTest.setOnClickListener(btnClick);
        goHelp.setOnClickListener(btnClick);
        has.setOnClickListener(btnClick);
        applyPermission();
    }

    public void applyPermission() {
        CheckPermission.isReadPhonePermission(getActivity());
    }

    /**
     * Each call builds a fresh CustomDialog and rebinds mDialog and both button fields. An earlier
     * dialog is only reachable through its own listeners.
     */
    private void initKeepAlive() {
        Integer dia_width;
        int screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        // The dialog width is 70 percent of the screen width, truncated to an int. A
        // 1080-pixel-wide screen gives (int) 756.0 = 756, and the height wraps its content.
        dia_width = (int) (screenWidth * 0.7);
        mDialog = new CustomDialog(getActivity(), (dia_width), RadioGroup.LayoutParams.WRAP_CONTENT, R.layout.dialog_keepalive, R.style.Theme_dialog, Gravity.CENTER, 0);
        mDialog.show();
        mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back dismisses the dialog and returns true to consume the key. Every other key
                // returns false, so the dialog's normal handling still applies.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    mDialog.dismiss();
                    return true;
                } else {
                    return false;
                }
            }
        });
        // The buttons come from the dialog_keepalive layout, so they are looked up on the dialog
        // and not on the fragment's view.
        btn_goHelp = (Button) mDialog.findViewById(R.id.btn_goHelp);
        btn_goSetting = (Button) mDialog.findViewById(R.id.btn_goSetting);
        btn_goHelp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                RomUtil romUtil = new RomUtil();
                Intent intent = new Intent(context, HelpWebview.class);
                // The first of the four ROM checks that passes sets the title extra for
                // HelpWebview. If none passes, the else branch reuses the same title as the first
                // check.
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
                    intent.putExtra("title", "华为");
                    startActivity(intent);
                }
            }
        });
        btn_goSetting.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // This hands the saved activity context to the utility that opens the system's
                // auto-start settings page.
                AndroidSelfStartingUtils.startToAutoStartSetting(context);
            }
        });
    }
}
