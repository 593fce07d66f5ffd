package hfy.duanxin.guaji.view;

import androidx.fragment.app.Fragment;

import hfy.duanxin.guaji.utils.HfyApplication;
import hfy.duanxin.guaji.utils.UserInfo;

/**
 * 需要用户信息的 Fragment 的基类。
 */
public class HfyFragment extends Fragment {
    /** 应用共用的用户信息。 */
    protected UserInfo userInfo = HfyApplication.userInfo;
}
