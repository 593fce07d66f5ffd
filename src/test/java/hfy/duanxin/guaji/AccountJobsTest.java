/*
 * Robolectric tests that drive the account screens through their views: they fill fields, click
 * buttons, and check dialog text, the next started activity and the shared HfyApplication.userInfo
 * against users and codes held by TestSupport's server. Replies from the server arrive later, so
 * any check that depends on one polls with waitFor or waitForDialog, while form checks made on the
 * device are asserted straight after the click. Screens are chained with next, which waits for the
 * started intent and hands it to Robolectric to build the following activity.
 */
package hfy.duanxin.guaji;

import static hfy.duanxin.guaji.TestSupport.PASSWORD;
import static hfy.duanxin.guaji.TestSupport.dialogText;
import static hfy.duanxin.guaji.TestSupport.loggedInUser;
import static hfy.duanxin.guaji.TestSupport.newMobile;
import static hfy.duanxin.guaji.TestSupport.pressDialog;
import static hfy.duanxin.guaji.TestSupport.server;
import static hfy.duanxin.guaji.TestSupport.waitFor;
import static hfy.duanxin.guaji.TestSupport.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import hfy.duanxin.guaji.utils.HfyApplication;

/** Jobs 1-4, 17-19: log in, register, forgotten password, agreement pages, change password, log out, my page. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Runs before every test so each one finds TestSupport's server and providers set up before
     * any screen is built.
     */
    @Before
    public void setUp() {
        server();
        TestSupport.providers();
    }

    @Test
    public void registerWithConsoleCodeThenLogInReachesMainScreen() {
        // The box on Login is not needed on this path; Register has its own agreement box, tested
        // below.
        Login login = loginScreen(false);
        login.findViewById(R.id.tv_goReg).performClick();
        // next waits until Login has started Register and passes that very intent, so Register is
        // built the way Login launched it.
        Register reg = Robolectric.buildActivity(Register.class, next(login, Register.class)).setup().get();
        String mobile = newMobile();
        setText(reg, R.id.et_username, mobile);
        Button code = reg.findViewById(R.id.btn_code);
        code.performClick();
        waitForDialog("发送成功");
        // The countdown may already have ticked once when checked, so both 60 and 59 are accepted;
        // the button stays unclickable while it runs.
        assertTrue(code.getText().toString().matches("\\((60|59)\\)秒后重试"));
        assertFalse(code.isClickable());
        // Advancing the main looper's clock by 61 seconds runs every pending countdown tick, one
        // second past the 60-second wait, so the button is back to its idle label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("发送验证码", code.getText().toString());
        assertTrue(code.isClickable());

        setText(reg, R.id.et_password, PASSWORD);
        // lastCode reads the code the server recorded for this mobile, as a user would read it
        // from the SMS.
        setText(reg, R.id.et_codeNum, server().lastCode(mobile));
        reg.findViewById(R.id.btn_register).performClick();
        // The agreement check comes before any network call, so the dialog is already up when the
        // click returns and needs no waiting.
        assertEquals("请阅读并同意相关协议", dialogText());
        ((CheckBox) reg.findViewById(R.id.chkAgree)).setChecked(true);
        // A wrong code passes the device-side checks and is refused by the server, which is why
        // this case waits for the dialog.
        setText(reg, R.id.et_codeNum, wrong(server().lastCode(mobile)));
        reg.findViewById(R.id.btn_register).performClick();
        waitForDialog("验证码错误");
        setText(reg, R.id.et_codeNum, server().lastCode(mobile));
        reg.findViewById(R.id.btn_register).performClick();
        // A successful registration goes straight to MainActivity without passing Login.
        next(reg, MainActivity.class);

        Login again = loginScreen(true);
        logIn(again, mobile, PASSWORD);
        Intent main = next(again, MainActivity.class);
        assertEquals(mobile, HfyApplication.userInfo.getUsername());
        MainActivity m = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // onResume moves the home tab on to the contact groups, as MainActivity is written
        assertEquals(R.id.navigation_contactGroup, ((BottomNavigationView) m.findViewById(R.id.nav_view)).getSelectedItemId());
    }

    @Test
    public void loginChecksAndRefusesWrongPassword() {
        String mobile = newMobile();
        server().addUser(mobile, PASSWORD);
        Login login = loginScreen(false);
        setText(login, R.id.et_username, mobile);
        setText(login, R.id.et_password, PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        // Refusals come in a fixed order: agreement first even with valid fields, then empty
        // fields, then mobile format; all three are checked on the device.
        assertEquals("请阅读并同意相关协议", dialogText());
        ((CheckBox) login.findViewById(R.id.chkAgree)).setChecked(true);
        setText(login, R.id.et_password, "");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("用户名和密码不能为空", dialogText());
        // A five-digit username fails the mobile-number check before any request is sent.
        setText(login, R.id.et_username, "12345");
        setText(login, R.id.et_password, PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("请填写正确的手机号码", dialogText());
        setText(login, R.id.et_username, mobile);
        setText(login, R.id.et_password, "wrong-" + PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        waitForDialog("用户名或密码错误");
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void firstLaunchAgreementDialogLinksToPagesAndShowsOnce() {
        // Built directly rather than through loginScreen so the first-launch dialog is left open
        // for inspection.
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        String text = dialogText();
        assertTrue(text, text.contains("《用户协议》") && text.contains("《隐私政策》"));
        TextView msg = ShadowDialog.getLatestDialog().findViewById(R.id.alterMsg);
        // The dialog message carries exactly two ClickableSpan links; the first opens PageXieyi
        // and the second PageYinsi, in the order they appear in the text.
        ClickableSpan[] links = ((Spanned) msg.getText()).getSpans(0, msg.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        links[0].onClick(msg);
        assertEquals(PageXieyi.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        links[1].onClick(msg);
        assertEquals(PageYinsi.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // Accepting stores isFirstOpen as the string "false", which is what stops the dialog on
        // the next Login.
        pressDialog(R.id.btn_submit);
        assertEquals("false", HfyApplication.userInfo.getIsFirstOpen());
        // A second Login in the same test opens with no dialog, which dialogText reports as null.
        Robolectric.buildActivity(Login.class).setup();
        assertNull(dialogText());
    }

    @Test
    public void agreementAndPrivacyPagesShowStandInText() {
        // Both pages fill their text some time after setup, so the test polls for the expected
        // opening rather than reading it once.
        PageXieyi xy = Robolectric.buildActivity(PageXieyi.class).setup().get();
        TextView xyText = xy.findViewById(R.id.xieyiContent);
        waitFor(() -> xyText.getText().toString().startsWith("挂机短信用户协议（替身服务器文本）"));
        PageYinsi ys = Robolectric.buildActivity(PageYinsi.class).setup().get();
        TextView ysText = ys.findViewById(R.id.yinsiContent);
        waitFor(() -> ysText.getText().toString().startsWith("挂机短信隐私政策（替身服务器文本）"));
    }

    @Test
    public void forgottenPasswordIsResetAndNewOneLogsIn() {
        String mobile = newMobile();
        server().addUser(mobile, PASSWORD);
        Login login = loginScreen(true);
        login.findViewById(R.id.tv_forget).performClick();
        ForgetPwd fp = Robolectric.buildActivity(ForgetPwd.class, next(login, ForgetPwd.class)).setup().get();
        setText(fp, R.id.phoneNum, mobile);
        fp.findViewById(R.id.btn_code).performClick();
        waitForDialog("发送成功");
        String code = server().lastCode(mobile);
        setText(fp, R.id.codeNum, code);
        setText(fp, R.id.new_pwd1, "newpass1");
        setText(fp, R.id.new_pwd2, "newpass2");
        // Mismatched new passwords are refused on the device, before the code is sent for
        // checking, so no wait is needed.
        fp.findViewById(R.id.btn_forgetPwd).performClick();
        assertEquals("两次输入密码不一致", dialogText());
        setText(fp, R.id.new_pwd2, "newpass1");
        // With matching passwords, a wrong code reaches the server and comes back as 验证码错误.
        setText(fp, R.id.codeNum, wrong(code));
        fp.findViewById(R.id.btn_forgetPwd).performClick();
        waitForDialog("验证码错误");
        setText(fp, R.id.codeNum, code);
        fp.findViewById(R.id.btn_forgetPwd).performClick();
        waitForDialog("找回密码成功，请重新登录");

        // After the reset, ForgetPwd starts Login; the old password is then refused and only
        // newpass1 gets through.
        Login again = Robolectric.buildActivity(Login.class, next(fp, Login.class)).setup().get();
        ((CheckBox) again.findViewById(R.id.chkAgree)).setChecked(true);
        logIn(again, mobile, PASSWORD);
        waitForDialog("用户名或密码错误");
        logIn(again, mobile, "newpass1");
        next(again, MainActivity.class);
    }

    @Test
    public void changedPasswordLogsIn() {
        Login login = loginScreen(false);
        // loggedInUser gives the mobile of a logged-in account; the old-password check below shows
        // its password is PASSWORD.
        String mobile = loggedInUser(login);
        ChangePwd cp = Robolectric.buildActivity(ChangePwd.class).setup().get();
        setText(cp, R.id.old_pwd, "wrong-" + PASSWORD);
        setText(cp, R.id.new_pwd1, "changed1");
        setText(cp, R.id.new_pwd2, "changed2");
        // The wrong old password is refused with no wait, so ChangePwd checks it on the device
        // before the two new passwords are compared.
        cp.findViewById(R.id.btn_changePwd).performClick();
        assertEquals("请输入正确的旧密码", dialogText());
        setText(cp, R.id.old_pwd, PASSWORD);
        cp.findViewById(R.id.btn_changePwd).performClick();
        assertEquals("两次输入的新密码不一致", dialogText());
        setText(cp, R.id.new_pwd2, "changed1");
        cp.findViewById(R.id.btn_changePwd).performClick();
        waitForDialog("修改密码成功。");
        pressDialog(R.id.btn_submit);
        next(cp, MainActivity.class);
        // a second change in the same login takes the new password as the old one
        ChangePwd second = Robolectric.buildActivity(ChangePwd.class).setup().get();
        setText(second, R.id.old_pwd, "changed1");
        setText(second, R.id.new_pwd1, "changed3");
        setText(second, R.id.new_pwd2, "changed3");
        second.findViewById(R.id.btn_changePwd).performClick();
        waitForDialog("修改密码成功。");

        Login again = loginScreen(true);
        logIn(again, mobile, "changed3");
        next(again, MainActivity.class);
    }

    @Test
    public void myPageShowsAccountAndLogsOutToLogin() {
        String mobile = newMobile();
        server().addUser(mobile, PASSWORD);
        // Plan 31 is the one whose paid recharge shows as a 500-message balance below.
        server().recordPaidRecharge(mobile, 31);
        // A rejected identity check shows as (认证未通过) on the my page.
        server().rejectAuth(mobile, "照片不清晰");
        Login login = loginScreen(true);
        logIn(login, mobile, PASSWORD);
        // The defaultNav extra set to "my" makes MainActivity open on the my page instead of its
        // home tab.
        Intent intent = next(login, MainActivity.class).putExtra("defaultNav", "my");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The phone shows masked: first three digits, four stars, then the digits from index 7 on;
        // 13800000000 would read 138****0000.
        assertEquals(mobile.substring(0, 3) + "****" + mobile.substring(7), text(main, R.id.text_Phone));
        assertEquals("余额条数: 500", text(main, R.id.text_total));
        assertEquals("(认证未通过)", text(main, R.id.tv_renzheng));

        main.findViewById(R.id.cl_logout).performClick();
        assertTrue(dialogText().startsWith("退出后将不能挂机发送短信"));
        pressDialog(R.id.btn_submit);
        // Logging out empties the shared token before Login starts; the toast follows only once
        // the logout reply comes in.
        assertEquals("", HfyApplication.userInfo.getToken());
        assertEquals(Login.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        waitFor(() -> "退出登录成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    // ---------------------------------------------------------------- helpers

    /** A Login screen, its first-launch dialog (if shown) accepted, the agreement box ticked or not. */
    private static Login loginScreen(boolean agree) {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // Accepts the first-launch dialog when one is up, so tests start from the bare form
        // whatever was stored before.
        if (dialogText() != null) pressDialog(R.id.btn_submit);
        ((CheckBox) login.findViewById(R.id.chkAgree)).setChecked(agree);
        return login;
    }

    private static void logIn(Login login, String mobile, String password) {
        setText(login, R.id.et_username, mobile);
        setText(login, R.id.et_password, password);
        login.findViewById(R.id.btn_login).performClick();
    }

    /** Waits for the activity to start the given screen and returns its intent. */
    private static Intent next(Activity from, Class<?> screen) {
        // A one-element array carries the found intent out of the lambda, whose captured locals
        // must be effectively final.
        Intent[] got = new Intent[1];
        waitFor(() -> {
            // getNextStartedActivity removes the intent it returns, so starts of other screens
            // seen while polling are dropped, not kept for later.
            Intent i = shadowOf(from).getNextStartedActivity();
            if (i != null && i.getComponent().getClassName().equals(screen.getName())) got[0] = i;
            return got[0] != null;
        });
        return got[0];
    }

    /** A six-digit code other than the one sent. */
    private static String wrong(String code) {
        // Any six-digit value differing from the sent code is enough: 482913 gives 000000, and
        // only a sent 000000 gives 111111.
        return "000000".equals(code) ? "111111" : "000000";
    }

    private static void setText(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
