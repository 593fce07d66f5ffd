/*
 * Shows the account screen: a masked user name, the certification status and the message balance,
 * all read from the shared user info, plus rows that open other screens through one click listener
 * that switches on the view id. onCreateView keeps the inflated layout in view. init, run from
 * onActivityCreated, copies HfyApplication.userInfo into the userInfo field inherited from
 * HfyFragment before it looks up views and fills in text. Logout asks for confirmation before it
 * clears the stored login data and opens the login screen. onResume rewrites the balance each time
 * the fragment comes back to the foreground.
 */
package hfy.duanxin.guaji.ui.my;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import hfy.duanxin.guaji.About;
import hfy.duanxin.guaji.AboutGj;
import hfy.duanxin.guaji.AboutPcjs;
import hfy.duanxin.guaji.AboutUs;
import hfy.duanxin.guaji.Cert;
import hfy.duanxin.guaji.ChangePwd;
import hfy.duanxin.guaji.GjVideo;
import hfy.duanxin.guaji.HelpWebview;
import hfy.duanxin.guaji.Login;
import hfy.duanxin.guaji.PageHelp;
import hfy.duanxin.guaji.Qiandao;
import hfy.duanxin.guaji.R;
import hfy.duanxin.guaji.Recharge;
import hfy.duanxin.guaji.Renzheng;
import hfy.duanxin.guaji.utils.CustomDialog;
import hfy.duanxin.guaji.utils.HfyApplication;
import hfy.duanxin.guaji.utils.RomUtil;
import hfy.duanxin.guaji.utils.UserUtils;
import hfy.duanxin.guaji.view.HfyFragment;

public class MyFragment extends HfyFragment {
    private Context context;
    private View view;
    private TextView text_Phone;
    private TextView text_total;
    private TextView tv_recharge;
    private TextView tv_renzheng;
    private ConstraintLayout cl_qiandao;
    private ConstraintLayout cl_renzheng;
    private ConstraintLayout cl_about;
    private ConstraintLayout cl_kefu;
    private ConstraintLayout cl_changePwd;
    private ConstraintLayout cl_logout;
    private ConstraintLayout cl_aboutGj;
    private ConstraintLayout cl_gszz;
    private ConstraintLayout cl_gywm;
    private ConstraintLayout cl_wybjs;

    /**
     * Several ids share one target through fall-through: tv_renzheng and cl_renzheng open the
     * certification screen, and text_total and tv_recharge open recharge. A new clickable row
     * needs a case here and a setOnClickListener call in init.
     */
    private OnClickListener btnClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            switch (v.getId()) {
                case R.id.cl_about:
                    intent.setClass(getActivity(), About.class);
                    startActivity(intent);
                    break;
                case R.id.cl_kefu:
                    // ACTION_DIAL only opens the dialer with the number filled in and places no
                    // call, so no call permission is used. FLAG_ACTIVITY_NEW_TASK starts the
                    // dialer as its own task.
                    Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "4000000000"));
                    dialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(dialIntent);
                    break;
                case R.id.cl_qiandao:
                    intent.setClass(getActivity(), Qiandao.class);
                    startActivity(intent);
                    break;
                case R.id.tv_renzheng:
                case R.id.cl_renzheng:
                    intent.setClass(getActivity(), Renzheng.class);
                    startActivity(intent);
                    break;
                case R.id.cl_changePwd:
                    intent.setClass(getActivity(), ChangePwd.class);
                    startActivity(intent);
                    break;
                case R.id.cl_aboutGj:
                    intent.setClass(getActivity(), AboutGj.class);
                    startActivity(intent);
                    break;
                case R.id.text_total:
                case R.id.tv_recharge:
                    intent.setClass(getActivity(), Recharge.class);
                    startActivity(intent);
                    break;
                case R.id.tv_help1:
                    intent.setClass(getActivity(), PageHelp.class);
                    startActivity(intent);
                    break;
                case R.id.tv_help2:
                    initBrand();
                    break;
                case R.id.cl_gszz:
                    intent.setClass(getActivity(), Cert.class);
                    startActivity(intent);
                    break;
                case R.id.cl_gywm:
                    intent.setClass(getActivity(), AboutUs.class);
                    startActivity(intent);
                    break;
                case R.id.cl_logout:
                    // The confirm dialog reports the user's choice through the callback. Nothing
                    // is cleared unless the user confirms.
                    CustomDialog.showConfirmDialog(context, "退出后将不能挂机发送短信，以及群发短信，是否确定退出？", new CustomDialog.ResultCallBack() {
                        @Override
                        public void callback(boolean res) {
                            if (res) {
                                // Both the persisted login data held by UserUtils and the
                                // in-memory userInfo are cleared before the login screen is
                                // opened.
                                UserUtils userUtils = new UserUtils(context);
                                userUtils.loginOut();
                                userInfo.loginOut();
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), Login.class);
                                startActivity(intent);
                            }
                        }
                    });
                    break;
                case R.id.cl_playVideo:
                    intent.setClass(getActivity(), GjVideo.class);
                    startActivity(intent);
                    break;
                case R.id.cl_wybjs:
                    intent.setClass(getActivity(), AboutPcjs.class);
                    startActivity(intent);
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_my, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }

    private void init() {
        // This runs first because every text below reads from userInfo, and the logout callback
        // and onResume use the same field later.
        userInfo = HfyApplication.userInfo;

        context = getActivity();
        text_Phone = (TextView) view.findViewById(R.id.text_Phone);
        text_total = (TextView) view.findViewById(R.id.text_total);
        tv_recharge = (TextView) view.findViewById(R.id.tv_recharge);

        text_total.setOnClickListener(btnClick);
        tv_recharge.setOnClickListener(btnClick);

        cl_qiandao = (ConstraintLayout) view.findViewById(R.id.cl_qiandao);
        cl_renzheng = (ConstraintLayout) view.findViewById(R.id.cl_renzheng);
        cl_about = (ConstraintLayout) view.findViewById(R.id.cl_about);
        cl_kefu = (ConstraintLayout) view.findViewById(R.id.cl_kefu);
        cl_changePwd = (ConstraintLayout) view.findViewById(R.id.cl_changePwd);
        cl_logout = (ConstraintLayout) view.findViewById(R.id.cl_logout);
        cl_aboutGj = (ConstraintLayout) view.findViewById(R.id.cl_aboutGj);
        cl_gszz = (ConstraintLayout) view.findViewById(R.id.cl_gszz);
        cl_gywm = (ConstraintLayout) view.findViewById(R.id.cl_gywm);
        cl_wybjs = (ConstraintLayout) view.findViewById(R.id.cl_wybjs);

        cl_qiandao.setOnClickListener(btnClick);
        cl_renzheng.setOnClickListener(btnClick);
        cl_changePwd.setOnClickListener(btnClick);
        cl_about.setOnClickListener(btnClick);
        cl_logout.setOnClickListener(btnClick);
        cl_kefu.setOnClickListener(btnClick);
        cl_aboutGj.setOnClickListener(btnClick);
        cl_gszz.setOnClickListener(btnClick);
        cl_gywm.setOnClickListener(btnClick);
        cl_wybjs.setOnClickListener(btnClick);

        //账号
        String user_name = userInfo.getUsername();
        // Names of six characters or fewer are not masked, and in that case text_Phone keeps its
        // text from the layout.
        if (!TextUtils.isEmpty(user_name) && user_name.length() > 6) {
            StringBuilder sb = new StringBuilder();
            for (int j = 0; j < user_name.length(); j++) {
                char item = user_name.charAt(j);
                // Indices 3 through 6 become '*' and the rest stay as they are. For example,
                // "abcdefghij" shows as "abc****hij".
                if (j >= 3 && j <= 6) {
                    sb.append('*');
                } else {
                    sb.append(item);
                }
            }
            text_Phone.setText(sb.toString());
        }

        tv_renzheng = (TextView) view.findViewById(R.id.tv_renzheng);
        tv_renzheng.setOnClickListener(btnClick);
        //实名认证
        String isPassed = userInfo.getIsQFCationPassed();
        // The status string must be non-null here. "2" shows not passed. "1" shows the account
        // type in green, depending on user nature "1" (personal) or "2" (enterprise). Any other
        // value leaves the layout's text unchanged.
        if (isPassed.equals("2")) {
            tv_renzheng.setText("(认证未通过)");
        } else if (isPassed.equals("1")) {
            if (userInfo.getUserNature().equals("1")) {
                tv_renzheng.setText("(个人账号)");
                tv_renzheng.setTextColor(Color.parseColor("#228B22"));
            } else if (userInfo.getUserNature().equals("2")) {
                tv_renzheng.setText("(企业账号)");
                tv_renzheng.setTextColor(Color.parseColor("#228B22"));
            }
        }

        String point = userInfo.getPoint();
        if(TextUtils.isEmpty(point)){
            point = userInfo.getPoint();
        }
        // The balance label reads getPoint() again at this point, so it shows whatever userInfo
        // holds now.
        text_total.setText("余额条数: " + userInfo.getPoint());
    }

    /**
     * This uses the same ROM-to-title selection as the home screen's keep-alive help button: the
     * first passing check sets the title extra for HelpWebview, and the fallback reuses the first
     * check's title.
     */
    private void initBrand() {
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
            intent.putExtra("title", "华为");
            startActivity(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // text_total is only set in init, so the guard avoids a null dereference if onResume runs
        // before init has run. Afterwards, the balance refreshes on every return to the screen,
        // for example after leaving the recharge screen.
        if (text_total != null) {
            text_total.setText("余额条数: " + userInfo.getPoint());
        }
    }

}
