/*
 * Robolectric tests cover recharge and payment results, the pay and recharge record lists, the
 * daily sign-in, account verification with album and camera images, and feedback, all against the
 * test server that server() provides. logIn starts the server, logs in through a bare host
 * activity, and clears state that would otherwise leak between tests: the queued start of
 * MainActivity and FileProvider's static root cache. Each test then builds its screens directly or
 * from intents the previous screen started, and checks dialogs, toasts, the cached balance in
 * HfyApplication.userInfo and the server's stored orders, points and feedback. The helpers at the
 * end open Recharge's menu, answer album picks, register a camera app and write small PNG files.
 */
package hfy.duanxin.guaji;

import static hfy.duanxin.guaji.TestSupport.dialogText;
import static hfy.duanxin.guaji.TestSupport.loggedInUser;
import static hfy.duanxin.guaji.TestSupport.pressDialog;
import static hfy.duanxin.guaji.TestSupport.server;
import static hfy.duanxin.guaji.TestSupport.waitFor;
import static hfy.duanxin.guaji.TestSupport.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import hfy.duanxin.guaji.utils.HfyApplication;
import hfy.duanxin.guaji.utils.SendMsg;
import hfy.duanxin.guaji.wxapi.WXPayEntryActivity;

/** Issue 6: recharge and its records, daily sign-in, account verification, feedback; issue 10: WeChat's pay result. */
@RunWith(RobolectricTestRunner.class)
public class RechargeAccountJobsTest {
    /**
     * A plain Activity that serves as context for the login, for intents built by hand and for
     * SendMsg.
     */
    private Activity host;
    /**
     * Username of the logged-in account, used for every server query.
     */
    private String user;

    @Before
    public void logIn() {
        server();
        // A bare Activity is enough for loggedInUser, so no login screen is involved.
        host = Robolectric.buildActivity(Activity.class).setup().get();
        user = loggedInUser(host);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();  // login's own MainActivity
        // FileProvider caches its roots statically, and each test has its own files directory
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    // ---------------------------------------------------------------- recharge

    @Test
    public void payingAPlanWithEitherChannelFailsAndOnlyPaidOrdersShowInRechargeList() {
        // setMeal2 is a plan row; its click starts PayCallback with that plan, priced at ¥136.00.
        Recharge recharge = Robolectric.buildActivity(Recharge.class).setup().get();
        recharge.findViewById(R.id.setMeal2).performClick();
        Intent plan = shadowOf(recharge).getNextStartedActivity();
        assertEquals(PayCallback.class.getName(), plan.getComponent().getClassName());
        PayCallback pay = Robolectric.buildActivity(PayCallback.class, plan).setup().get();
        assertEquals("¥136.00", text(pay, R.id.setMeal_money));

        pay.findViewById(R.id.btn_pay).performClick();                     // WeChat, the default
        waitFor(() -> toastStartsWith("支付失败"));
        // Clearing the toasts means the next failure check cannot pass on the first failure's
        // toast.
        ShadowToast.reset();
        pay.findViewById(R.id.payType2).performClick();                    // Alipay
        pay.findViewById(R.id.btn_pay).performClick();
        waitFor(() -> toastStartsWith("支付失败"));

        // Both attempts failed, so no points were added even though two orders were created on the
        // server.
        assertEquals("0", HfyApplication.userInfo.getPoint());
        assertEquals(2, server().orders(user).size());
        // A failed payment stays on the screen and starts nothing.
        assertEquals(null, shadowOf(pay).getNextStartedActivity());

        // Only this recorded paid recharge shows in RechargeList; the two unpaid orders do not, so
        // the count is 1.
        server().recordPaidRecharge(user, 32);                              // one of them paid: only it is a recharge
        Intent list = moreMenu(recharge, R.id.rechargeList);
        RechargeList records = Robolectric.buildActivity(RechargeList.class, list).setup().get();
        // The list loads asynchronously; listCount returns -1 until an adapter is set.
        waitFor(() -> listCount(records, R.id.slv_rechargeList) == 1);
        assertEquals(View.GONE, records.findViewById(R.id.noData).getVisibility());

        // The ll_goTel row opens the dialer instead of placing a call.
        recharge.findViewById(R.id.ll_goTel).performClick();
        assertEquals(Intent.ACTION_DIAL, shadowOf(recharge).getNextStartedActivity().getAction());
    }

    @Test
    public void paidAlipayAnswerRunsTheSuccessPath() {
        Intent plan = new Intent(host, PayCallback.class).putExtra("payType", 31);
        PayCallback pay = Robolectric.buildActivity(PayCallback.class, plan).setup().get();
        // Makes Alipay's PayTask answer as paid; the flag is reset in finally so later tests fail
        // to pay again.
        PayTask.answerPaidForTest(true);
        try {
            pay.findViewById(R.id.payType2).performClick();
            pay.findViewById(R.id.btn_pay).performClick();
            waitFor(() -> toastStartsWith("支付成功"));
        } finally {
            PayTask.answerPaidForTest(false);
        }
        // The success toast ends with the server's order id, so the order created by this click is
        // the one confirmed.
        assertEquals("支付成功" + server().orders(user).get(0).get("orderid"), ShadowToast.getTextOfLatestToast());
        // Plan 31 adds 500 points to a balance of 0.
        assertEquals("500", HfyApplication.userInfo.getPoint());
        // After success the app returns to Recharge.
        assertEquals(Recharge.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
    }

    /** WeChat's answer reaches WXPayEntryActivity: paid shows PayResult on the plan PayCallback stored, cancelled says so. */
    @Test
    public void wechatPayResultShowsPayResultOrSaysCancelled() {
        Intent plan = new Intent(host, PayCallback.class).putExtra("payType", 32);
        PayCallback pay = Robolectric.buildActivity(PayCallback.class, plan).setup().get();
        pay.findViewById(R.id.btn_pay).performClick();                     // stores the plan; no WeChat app here
        waitFor(() -> toastStartsWith("支付失败"));

        PayResp paid = new PayResp();
        paid.errCode = BaseResp.ErrCode.ERR_OK;
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        // onResp is called directly in place of WeChat; ERR_OK makes the entry activity use the
        // plan PayCallback stored and open PayResult.
        entry.onResp(paid);
        PayResult result = Robolectric.buildActivity(PayResult.class, shadowOf(entry).getNextStartedActivity()).setup().get();
        // Plan 32, stored by the earlier click, is worth 2000 messages, and the balance matches.
        assertEquals("本次已成功充值2000条短信", text(result, R.id.tipMsg));
        assertEquals("2000", HfyApplication.userInfo.getPoint());
        result.findViewById(R.id.btn_define).performClick();
        // Confirming the result returns to the main screen on its my tab.
        assertEquals("my", shadowOf(result).getNextStartedActivity().getStringExtra("defaultNav"));

        PayResp cancelled = new PayResp();
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        WXPayEntryActivity again = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        again.onResp(cancelled);
        assertEquals("支付已取消", ShadowToast.getTextOfLatestToast());
        // A cancelled payment only shows a toast and starts no screen.
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void recordListsShowTheBackendsRecordsOrTheEmptyView() {
        PayList empty = Robolectric.buildActivity(PayList.class).setup().get();
        RechargeList none = Robolectric.buildActivity(RechargeList.class).setup().get();
        // Both lists must have loaded with zero items (not -1, meaning not yet loaded) before the
        // empty views are checked.
        waitFor(() -> listCount(empty, R.id.slv_payList) == 0 && listCount(none, R.id.slv_rechargeList) == 0);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.noData).getVisibility());
        assertEquals(View.VISIBLE, none.findViewById(R.id.noData).getVisibility());

        server().recordPaidRecharge(user, 31);
        // A group send to two numbers costs two points, 500 − 2 = 498, and creates one pay record.
        new SendMsg(host).sendMsg("13900000001,13900000002", "【测试】你好", "");
        waitFor(() -> server().points(user) == 498);
        Recharge recharge = Robolectric.buildActivity(Recharge.class).setup().get();
        PayList payList = Robolectric.buildActivity(PayList.class, moreMenu(recharge, R.id.payList)).setup().get();
        waitFor(() -> listCount(payList, R.id.slv_payList) == 1);
        assertEquals(View.GONE, payList.findViewById(R.id.noData).getVisibility());
        TextView name = ((RecyclerView) payList.findViewById(R.id.slv_payList)).getChildAt(0).findViewById(R.id.tv_name);
        // The record's name shows the count and the type of send.
        assertEquals("2条(群发短信)", name.getText().toString());
    }

    // ---------------------------------------------------------------- daily sign-in

    @Test
    public void paidUserSignsInOnceADayFor11Points() {
        server().recordPaidRecharge(user, 31);
        HfyApplication.userInfo.setPoint("");                  // 登录时存下的积分为空：按 0 加
        Qiandao qiandao = Robolectric.buildActivity(Qiandao.class).setup().get();
        qiandao.findViewById(R.id.iv_qiandao).performClick();
        waitForDialog("成功领取11条短信");
        // The empty cached balance counts as 0, so it becomes 0 + 11.
        assertEquals("11", HfyApplication.userInfo.getPoint());
        // The server adds the same 11 to the 500 from the recharge.
        assertEquals(511, server().points(user));
        assertEquals("今日已领11条短信，请明日继续签到！", text(qiandao, R.id.tv_qiandao));
        // Closing the success dialog lets the later waitForDialog match only the refusal.
        pressDialog(R.id.btn_submit);
        // A freshly built screen shows the claimed state, so it comes from stored data, not from
        // the first screen's view.
        Qiandao again = Robolectric.buildActivity(Qiandao.class).setup().get();
        assertEquals("今日已领11条短信，请明日继续签到！", text(again, R.id.tv_qiandao));

        again.findViewById(R.id.iv_qiandao).performClick();
        // A second claim on the same day is refused.
        waitForDialog("您今日已签到了");
    }

    @Test
    public void signInIsRefusedWithoutAPaidRecharge() {
        Qiandao qiandao = Robolectric.buildActivity(Qiandao.class).setup().get();
        qiandao.findViewById(R.id.iv_qiandao).performClick();
        // Without a paid recharge the claim is refused on this account.
        waitForDialog("本活动仅限充值用户参加");
    }

    // ---------------------------------------------------------------- account verification

    @Test
    public void personalVerificationWithTwoPickedImagesShowsPersonalAccount() throws IOException {
        Renzheng renzheng = Robolectric.buildActivity(Renzheng.class).setup().get();
        renzheng.findViewById(R.id.cl_person).performClick();
        Intent open = shadowOf(renzheng).getNextStartedActivity();
        RenzhengPerson person = Robolectric.buildActivity(RenzhengPerson.class, open).setup().get();

        // Front from the album: the permission prompt first, then the host's answer.
        person.findViewById(R.id.cl_cardFront).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.choose_album).performClick();
        // The album path asks for permissions with request code 200 before opening the gallery.
        ShadowActivity.PermissionsRequest asked = shadowOf(person).getLastRequestedPermission();
        assertEquals(200, asked.requestCode);
        // The grant is made on the application as well, so permission checks made after the result
        // also pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        // One GRANTED entry per requested permission; the length must match requestedPermissions.
        int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        // The result is delivered by hand, since Robolectric shows no real permission prompt.
        person.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        answerAlbum(person, imageFile(person, "front.png"));

        // Back from the camera, which writes the photo to the file it was handed.
        person.findViewById(R.id.cl_cardBack).performClick();
        // Without a resolvable capture intent the screen would not start the camera.
        addCameraApp(person);
        ShadowDialog.getLatestDialog().findViewById(R.id.choose_camera).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(person).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The screen created an empty output file before starting capture; listFiles()[0] is that
        // file.
        File[] shots = person.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES).listFiles();
        // Writing a PNG into it plays the camera's part; the returned intent carries no data
        // because the photo is already in the file.
        writeImage(shots[0]);
        shadowOf(person).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());

        person.findViewById(R.id.btn_submit).performClick();
        waitForDialog("认证资料提交成功");
        pressDialog(R.id.btn_submit);
        // After the submission is confirmed the screen returns to Renzheng.
        assertEquals(Renzheng.class.getName(), shadowOf(person).getNextStartedActivity().getComponent().getClassName());
        // A new Renzheng reads the verified state again and shows a personal account.
        Renzheng after = Robolectric.buildActivity(Renzheng.class).setup().get();
        assertEquals("个人账号", text(after, R.id.tv_status));
    }

    @Test
    public void verificationWithoutBothImagesIsNotSent() throws IOException {
        // Only storage is granted, so the album opens directly while the camera must still ask.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        RenzhengPerson person = Robolectric.buildActivity(RenzhengPerson.class).setup().get();
        person.findViewById(R.id.cl_cardFront).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.choose_album).performClick();
        answerAlbum(person, imageFile(person, "front.png"));
        // 只有存储权限时，相机先申请相机权限，不会直接打开
        person.findViewById(R.id.cl_cardBack).performClick();
        addCameraApp(person);
        ShadowDialog.getLatestDialog().findViewById(R.id.choose_camera).performClick();
        // Request code 100 is the camera permission request; no capture is started yet.
        assertEquals(100, shadowOf(person).getLastRequestedPermission().requestCode);
        person.findViewById(R.id.btn_submit).performClick();
        // With only the front image, submit shows this dialog and sends nothing.
        assertEquals("请上传完整需要审核的图片", dialogText());
    }

    @Test
    public void enterpriseVerificationWithItsLicenceShowsEnterpriseAccount() throws IOException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ActivityController<RenzhengEnterprise> ec = Robolectric.buildActivity(RenzhengEnterprise.class).setup();
        RenzhengEnterprise enterprise = ec.get();
        enterprise.findViewById(R.id.btn_submit).performClick();
        // Submitting with no image is refused before any upload.
        assertEquals("请上传需要审核和的相片。", dialogText());
        // Closes the refusal so the chooser dialog becomes the latest again.
        pressDialog(R.id.btn_submit);

        enterprise.findViewById(R.id.cl_papers).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.choose_album).performClick();
        answerAlbum(enterprise, imageFile(enterprise, "licence.png"));

        // 相机另要相机权限：被拒时不打开；允许后打开，拍照期间页面被系统重建，照片照样收下
        enterprise.findViewById(R.id.cl_papers).performClick();
        Dialog chooser = ShadowDialog.getLatestDialog();
        addCameraApp(enterprise);
        chooser.findViewById(R.id.choose_camera).performClick();
        // The camera path asks for permissions with code 100.
        ShadowActivity.PermissionsRequest asked = shadowOf(enterprise).getLastRequestedPermission();
        assertEquals(100, asked.requestCode);
        // Removes the permission prompt from the queue, so the assertNull below sees only a camera
        // start.
        shadowOf(enterprise).getNextStartedActivityForResult();       // the permission prompt itself
        int[] noCamera = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED};
        // CAMERA denied as the third result, with the other two granted.
        enterprise.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, noCamera);
        assertEquals("您没有允许此权限，请手动设置", dialogText());
        // A denied camera permission starts nothing.
        assertNull(shadowOf(enterprise).getNextStartedActivityForResult());
        pressDialog(R.id.btn_submit);
        // Granted on the application, so the next click's permission check passes and the camera
        // opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        chooser.findViewById(R.id.choose_camera).performClick();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(enterprise).getNextStartedActivityForResult().intent.getAction());
        writeImage(enterprise.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES).listFiles()[0]);
        // The screen is rebuilt while the camera is out, as the system may do; the new instance
        // must still find the photo file.
        enterprise = ec.recreate().get();
        // The result is delivered straight to the new instance with request code 100 and null
        // data, since the photo is in the file.
        enterprise.onActivityResult(100, Activity.RESULT_OK, null);
        enterprise.findViewById(R.id.btn_submit).performClick();
        // The licence image from the camera is uploaded after the rebuild.
        waitForDialog("上传成功");
        pressDialog(R.id.btn_submit);
        assertEquals(Renzheng.class.getName(), shadowOf(enterprise).getNextStartedActivity().getComponent().getClassName());
        // A new Renzheng shows the enterprise account.
        assertEquals("企业账号", text(Robolectric.buildActivity(Renzheng.class).setup().get(), R.id.tv_status));
    }

    @Test
    public void rejectedVerificationShowsItsReasonOnRefresh() {
        Renzheng renzheng = Robolectric.buildActivity(Renzheng.class).setup().get();
        // The rejection happens after the screen loaded, so only the refresh can show it.
        server().rejectAuth(user, "证件照片不清晰");
        renzheng.findViewById(R.id.tv_refresh).performClick();
        // The status changes once the refreshed data arrives.
        waitFor(() -> "认证未通过".equals(text(renzheng, R.id.tv_status)));
        assertEquals("驳回原因：证件照片不清晰", text(renzheng, R.id.tv_rejectReason));
        assertEquals(View.VISIBLE, renzheng.findViewById(R.id.tv_rejectReason).getVisibility());
        // Once rejected the refresh button stops reacting.
        assertFalse(renzheng.findViewById(R.id.tv_refresh).isClickable());
    }

    // ---------------------------------------------------------------- feedback

    @Test
    public void feedbackIsStoredAndLeadsToMyTab() {
        Fankui fankui = Robolectric.buildActivity(Fankui.class).setup().get();
        fankui.findViewById(R.id.btn_fankui).performClick();
        // An empty feedback is refused before any request is sent.
        assertEquals("反馈内容不能为空", dialogText());
        // Closes the refusal before the valid submission.
        pressDialog(R.id.btn_submit);

        ((EditText) fankui.findViewById(R.id.input_content)).setText("签到图标太小了");
        fankui.findViewById(R.id.btn_fankui).performClick();
        waitForDialog("谢谢您的反馈");
        // The server stored exactly this one feedback text for the account.
        assertEquals(List.of("签到图标太小了"), server().feedback(user));
        pressDialog(R.id.btn_submit);
        Intent main = shadowOf(fankui).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Closing the thanks dialog returns to the main screen on its my tab.
        assertEquals("my", main.getStringExtra("defaultNav"));
    }

    // ---------------------------------------------------------------- helpers

    private static String text(Activity a, int id) {
        // The cast assumes the id is a TextView; any other view fails with ClassCastException.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static boolean toastStartsWith(String prefix) {
        // Null until a toast has been shown, which the check treats as false.
        String t = ShadowToast.getTextOfLatestToast();
        return t != null && t.startsWith(prefix);
    }

    private static int listCount(Activity a, int id) {
        RecyclerView list = a.findViewById(id);
        // -1 marks a list not yet loaded, so waits for 0 cannot pass before the list has loaded.
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    /** Opens Recharge's more-menu and taps the item; returns the activity it started. */
    private static Intent moreMenu(Recharge recharge, int itemId) {
        // btn_save is the button that opens Recharge's popup more-menu.
        recharge.findViewById(R.id.btn_save).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The item is passed straight to the popup's listener, as a tap would be; the Intent
        // returned is what that item started.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
        return shadowOf(recharge).getNextStartedActivity();
    }

    /** Answers the started album pick (ACTION_PICK, image/*) with the file, as the host's gallery would. */
    private static void answerAlbum(Activity a, File image) {
        // Fails if no activity was started for a result, which is how a missing permission or a
        // wrong button shows up.
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
    }

    /** A camera app on the device, so the screens' capture intents resolve. */
    private static void addCameraApp(Activity a) {
        // A minimal ResolveInfo with a package and class name is enough for the package manager to
        // match the capture intent.
        ResolveInfo cameraApp = new ResolveInfo();
        cameraApp.activityInfo = new ActivityInfo();
        cameraApp.activityInfo.packageName = "com.example.camera";
        cameraApp.activityInfo.name = "com.example.camera.Capture";
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), cameraApp);
    }

    private static File imageFile(Activity a, String name) throws IOException {
        // The file goes in the activity's cache dir; the returned File is passed as a file URI by
        // answerAlbum.
        File f = new File(a.getCacheDir(), name);
        writeImage(f);
        return f;
    }

    private static void writeImage(File f) throws IOException {
        // An 8 × 6 bitmap filled blue and saved as PNG, giving a small image that decodes.
        Bitmap b = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
