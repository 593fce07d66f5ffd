/*
 * Robolectric tests drive the hang-up SMS flow end to end: the settings screens save templates,
 * signs and black/white lists on the test server, simulated call broadcasts reach
 * PhoneCallReceiver, and the MsgService it starts is run by hand so that SendMsg.sendGj can send
 * or refuse. Results are read back from the server's send log and point balance, from ShadowLog
 * and from shown dialogs. Every test logs in first in logIn, and most call saveTemplate through
 * open before placing calls, because a send needs both a sign and a default template for the
 * call's type. The helpers at the end hold the shared steps: opening a settings row, placing a
 * call, and filtering the send log.
 */
package hfy.duanxin.guaji;

import static android.telephony.TelephonyManager.CALL_STATE_IDLE;
import static android.telephony.TelephonyManager.CALL_STATE_OFFHOOK;
import static android.telephony.TelephonyManager.CALL_STATE_RINGING;
import static hfy.duanxin.guaji.TestSupport.loggedInUser;
import static hfy.duanxin.guaji.TestSupport.newMobile;
import static hfy.duanxin.guaji.TestSupport.server;
import static hfy.duanxin.guaji.TestSupport.waitFor;
import static hfy.duanxin.guaji.TestSupport.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import guajiapi.GuaJiServer.SendRecord;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import hfy.duanxin.guaji.utils.HfyApplication;
import hfy.duanxin.guaji.utils.MsgService;

/**
 * Issue 5: the hang-up SMS (PhoneCallReceiver -> MsgService -> SendMsg.sendGj -> the stand-in's rule),
 * its settings screens and the test sends.
 */
@RunWith(RobolectricTestRunner.class)
public class HangupJobsTest {
    /**
     * Robolectric's application, used here for broadcasts, permission grants, the content resolver
     * and the record of started services.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Username of the account logged in by logIn; sent() uses it to keep only this account's send
     * records.
     */
    private String user;

    @Before
    public void logIn() {
        // Providers are set up before Login is built, so the login screen can run against them.
        TestSupport.providers();
        user = loggedInUser(Robolectric.buildActivity(Login.class).setup().get());
    }

    /** Done when: an outgoing call sends the saved default template and takes its point; a black-listed number gets nothing; the settings stay. */
    @Test
    public void outgoingCallSendsSavedTemplateButNotToBlackList() {
        // Gives the account points to spend; after this single recharge the balance is 500, which
        // is where the 499 and 497 checks below start.
        server().recordPaidRecharge(user, 31);
        // The constraintLayout3 row holds the outgoing-call template; the sent text comes back
        // with the sign prefix 【青山】 that saveTemplate adds.
        saveTemplate(R.id.constraintLayout3, "您好，我是刚给您打电话的客服小王。");
        String to = newMobile(), black = newMobile();
        // OFFHOOK then IDLE with no RINGING first is how an outgoing call looks, so the outgoing
        // template is the one sent.
        call(to, CALL_STATE_OFFHOOK, CALL_STATE_IDLE);
        // The send happens off the main thread, so the test polls the server log instead of
        // asserting right away.
        waitFor(() -> hangups().size() == 1);
        assertEquals(List.of(to), hangups().get(0).mobiles);
        assertEquals("【青山】您好，我是刚给您打电话的客服小王。", hangups().get(0).text);
        // One short message costs one point: 500 − 1 = 499.
        assertEquals(499, server().points(user));
        // The app's cached balance is refreshed separately from the server, so it is awaited on
        // its own.
        waitFor(() -> HfyApplication.userInfo.getPoint().equals("499"));

        // The checked RadioButton radioButton2 together with the number in text_blackPhone is the
        // black-list setting; reopening the screen afterwards proves it was stored, not just
        // shown.
        Activity s = open(SetBlackWhiteList.class, R.id.constraintLayout5);
        this.<EditText>view(s, R.id.text_blackPhone).setText(black);
        this.<RadioButton>view(s, R.id.radioButton2).setChecked(true);
        s.findViewById(R.id.btn_submit).performClick();
        waitForDialog("保存成功");
        s = open(SetBlackWhiteList.class, R.id.constraintLayout5);
        assertEquals(black, this.<EditText>view(s, R.id.text_blackPhone).getText().toString());
        assertTrue(this.<RadioButton>view(s, R.id.radioButton2).isChecked());

        // A black-listed number still starts the service; the refusal shows only in the log, and
        // the hang-up count stays at 1.
        call(black, CALL_STATE_OFFHOOK, CALL_STATE_IDLE);
        refused("黑名单");
        assertEquals(1, hangups().size());
    }

    /** The three ways a call ends pick their template type; no template for the type, or the type not in sendgjtype, sends nothing; a long text costs ceil(length / 60). */
    @Test
    public void eachWayACallEndsUsesItsTypeAndSendTypes() {
        server().recordPaidRecharge(user, 31);
        saveTemplate(R.id.constraintLayout3, "去电：感谢接听。");
        // Length trace: 3 characters of prefix plus 7 × 12 = 84 makes 87, or 91 with 【青山】; either
        // way ceil(n / 60) = 2 points, while the short outgoing text costs 1.
        String longText = "来电：" + "感谢您的来电，祝您愉快。".repeat(7);
        saveTemplate(R.id.constraintLayout2, longText);
        String out = newMobile(), in = newMobile();
        call(out, CALL_STATE_OFFHOOK, CALL_STATE_IDLE);
        // RINGING, OFFHOOK, IDLE is an incoming call that was answered, so the incoming template
        // (constraintLayout2) applies.
        call(in, CALL_STATE_RINGING, CALL_STATE_OFFHOOK, CALL_STATE_IDLE);
        waitFor(() -> hangups().size() == 2);
        assertEquals("【青山】去电：感谢接听。", textTo(out));
        assertEquals("【青山】" + longText, textTo(in));
        // 500 − 1 (outgoing) − 2 (long incoming) = 497.
        assertEquals(500 - 1 - 2, server().points(user));
        // RINGING then IDLE is a missed call; no missed-call template was saved, so the send is
        // refused.
        call(newMobile(), CALL_STATE_RINGING, CALL_STATE_IDLE);
        refused("未设置未接来电挂机短信内容");

        Activity s = open(SetBlackWhiteList.class, R.id.constraintLayout5);
        // Unchecking checkBox1 turns off sends for answered incoming calls, even though that type
        // has a template.
        this.<CheckBox>view(s, R.id.checkBox1).setChecked(false);
        s.findViewById(R.id.btn_submit).performClick();
        waitForDialog("保存成功");
        call(newMobile(), CALL_STATE_RINGING, CALL_STATE_OFFHOOK, CALL_STATE_IDLE);
        refused("未开启来电挂机短信");
        // Neither refused call added a hang-up record; only the first two sends exist.
        assertEquals(2, hangups().size());
    }

    /** SendSettings shows each default as the backend has it after its refresh: approved, rejected, unset; SetDefaultTemplates then shows the reason. */
    @Test
    public void sendSettingsShowsDefaultsRefreshedFromBackend() {
        saveTemplate(R.id.constraintLayout3, "去电：感谢接听。");
        saveTemplate(R.id.constraintLayout2, "来电：感谢来电。");
        // The rejection is made on the server after both saves, so SendSettings must fetch fresh
        // state to show it.
        server().rejectTemplate(user, 2, "含有敏感词");
        Activity s = Robolectric.buildActivity(SendSettings.class).setup().get();
        // The labels load asynchronously; waiting for the rejected status means the refresh has
        // finished before the other fields are read.
        waitFor(() -> text(s, R.id.tv_call).contains("被驳回"));
        assertEquals("去电挂机短信发送内容", text(s, R.id.tv_callTo));
        assertEquals("未接来电挂机短信发送内容", text(s, R.id.tv_noCall));
        // The missed-call row is the only one never saved, so it alone reads as unset.
        assertEquals(List.of("已设置", "已设置", "未设置"), List.of(text(s, R.id.default_callToTemplate),
                text(s, R.id.default_callTemplate), text(s, R.id.default_noCallTemplate)));
        s.findViewById(R.id.constraintLayout2).performClick();
        // The intent SendSettings started is replayed into a real SetDefaultTemplates, so the
        // screen receives the same extras it would in the app.
        Activity d = Robolectric.buildActivity(SetDefaultTemplates.class, shadowOf(s).getNextStartedActivity()).setup().get();
        assertEquals("当前状态：被驳回，含有敏感词", text(d, R.id.tv_tmpStatus));
    }

    /** The sign dialog of SetDefaultTemplates uploads a picked album image and saves the sign with the image's paths; what fails on the network can be sent again. */
    @Test
    public void signDialogUploadsPickedImage() throws Exception {
        Activity a = open(SetDefaultTemplates.class, R.id.constraintLayout4);
        // With no sign yet, tv_noSign becomes visible once the sign list has loaded; the add-sign
        // button is used only after that.
        waitFor(() -> a.findViewById(R.id.tv_noSign).getVisibility() == View.VISIBLE);
        a.findViewById(R.id.btn_addSign).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // 断网时保存（无图）或上传（有图）失败：报错，加载框关掉，还能再提交
        this.<EditText>view(d.findViewById(R.id.sign_name)).setText("图签");
        // With the network down, both the image-less save and the image upload must fail and leave
        // the dialog usable.
        TestSupport.networkDown();
        d.findViewById(R.id.btn_submit).performClick();
        waitForDialog("网络错误");
        // The submit button must be enabled again after the failure, or the later retries could
        // not be clicked.
        assertTrue(d.findViewById(R.id.btn_submit).isEnabled());
        // Closes the error dialog so the next waitForDialog checks a new one.
        TestSupport.pressDialog(R.id.btn_submit);
        d.findViewById(R.id.btn_uploadImg).performClick();
        // Granting storage first makes the album choice start the pick at once rather than ask for
        // permission.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowDialog.getLatestDialog().findViewById(R.id.choose_album).performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri image = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // The screen reads the picked image through the content resolver, so real PNG bytes are
        // registered for that URI.
        shadowOf(app.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));
        d.findViewById(R.id.btn_submit).performClick();
        waitForDialog("网络错误");
        // After a failed upload the loading dialog, read from the field loadingDialog, must be
        // closed as well as the error shown.
        assertFalse(ReflectionHelpers.<Dialog>getField(a, "loadingDialog").isShowing());
        assertTrue(d.findViewById(R.id.btn_submit).isEnabled());
        // server() is called before the retry, and the submit that follows must succeed.
        server();
        d.findViewById(R.id.btn_submit).performClick();
        waitForDialog("添加签名成功");
        // The reply's Data field is itself a JSON string, so it is parsed a second time before
        // rows is read; rows[0] is the only sign saved.
        JSONObject sign = JSON.parseObject(post("SendSms/GetSignDataList").getString("Data")).getJSONArray("rows").getJSONObject(0);
        assertEquals("图签", sign.getString("sign"));
        // A filepath under /upload/sign/ shows the image was uploaded and linked to the sign, not
        // only the name saved.
        assertTrue(sign.getString("filepath").startsWith("/upload/sign/"));
    }

    /** Numbers picked in AllContactList (source black or white) come back and merge with what the field holds. */
    @Test
    public void contactPicksMergeIntoBlackAndWhiteLists() {
        ContentResolver cr = app.getContentResolver();
        // An empty raw contact gets its id; the name and phone rows below are attached to it as
        // Data rows.
        long raw = ContentUris.parseId(cr.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
        String[][] rows = {{StructuredName.CONTENT_ITEM_TYPE, "张三"}, {Phone.CONTENT_ITEM_TYPE, "13911110000"}};
        for (String[] r : rows) {
            ContentValues v = new ContentValues();
            v.put(Data.RAW_CONTACT_ID, raw);
            v.put(Data.MIMETYPE, r[0]);
            v.put(Data.DATA1, r[1]);
            cr.insert(Data.CONTENT_URI, v);
        }
        SetBlackWhiteList s = open(SetBlackWhiteList.class, R.id.constraintLayout5);
        this.<EditText>view(s, R.id.text_blackPhone).setText("13700000000");
        // Each pair is the button that opens AllContactList and the field its result should land
        // in.
        int[][] pickers = {{R.id.goMailList1, R.id.text_blackPhone}, {R.id.goMailList2, R.id.text_whitePhone}};
        for (int[] p : pickers) {
            s.findViewById(p[0]).performClick();
            Intent pick = shadowOf(s).getNextStartedActivityForResult().intent;
            Activity list = Robolectric.buildActivity(AllContactList.class, pick).setup().get();
            // radioAll selects every contact, which here is the single inserted one.
            list.findViewById(R.id.radioAll).performClick();
            list.findViewById(R.id.btnEnter).performClick();
            // The list's own result code and intent are handed back to SetBlackWhiteList as if the
            // system returned them.
            shadowOf(s).receiveResult(pick, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        }
        // The black field already held 13700000000, so the picked number is appended
        // comma-separated; a set is compared so order does not matter.
        assertEquals(Set.of("13700000000", "13911110000"), Set.of(text(s, R.id.text_blackPhone).split(",")));
        // The white field started empty, so it holds only the picked number with no comma.
        assertEquals("13911110000", text(s, R.id.text_whitePhone));
    }

    /** GjTest: each button test-sends its own type's default template to its own field's number; a bad number or a type without a template is refused. */
    @Test
    public void gjTestSendsEachTypeToItsNumber() {
        server().recordPaidRecharge(user, 31);
        saveTemplate(R.id.constraintLayout3, "去电：感谢接听。");
        saveTemplate(R.id.constraintLayout2, "来电：感谢来电。");
        Activity g = Robolectric.buildActivity(GjTest.class).setup().get();
        String n1 = newMobile(), n2 = newMobile();
        // A four-digit number is rejected on the device before any send.
        this.<EditText>view(g, R.id.editTextPhone3).setText("1234");
        g.findViewById(R.id.sendButton3).performClick();
        waitForDialog("请输入正确的手机号");
        this.<EditText>view(g, R.id.editTextPhone3).setText(newMobile());
        g.findViewById(R.id.sendButton3).performClick();
        // sendButton3 is tied to the missed-call type, which has no template here.
        waitForDialog("请先设置未接来电挂机短信内容");
        this.<EditText>view(g, R.id.editTextPhone1).setText(n1);
        this.<EditText>view(g, R.id.editTextPhone2).setText(n2);
        g.findViewById(R.id.sendButton1).performClick();
        g.findViewById(R.id.sendButton2).performClick();
        // 每次发送在动画结束（约 2 秒）后各弹一次“发送成功”；等两次都弹出，计时器不会留到下一个测试
        waitFor(() -> successDialogs() == 2);
        waitFor(() -> sent("test").size() == 2);
        assertEquals(Set.of(n1 + "【青山】来电：感谢来电。", n2 + "【青山】去电：感谢接听。"),
                sent("test").stream().map(r -> r.mobiles.get(0) + r.text).collect(Collectors.toSet()));
        // Two one-point test sends: 500 − 2 = 498.
        assertEquals(498, server().points(user));

        // 动画未完就返回：关闭中的页面不再弹“发送成功”
        this.<EditText>view(g, R.id.editTextPhone1).setText(newMobile());
        g.findViewById(R.id.sendButton1).performClick();
        waitFor(() -> g.findViewById(R.id.gifView).getVisibility() == View.VISIBLE);
        g.findViewById(R.id.btn_back).performClick();
        // 2.5 seconds is longer than the roughly 2-second animation, so any late success dialog
        // would have appeared by then.
        long end = System.currentTimeMillis() + 2500;
        waitFor(() -> System.currentTimeMillis() > end);
        // Still two: the third send's success dialog never showed after the screen was closed.
        assertEquals(2, successDialogs());
    }

    /**
     * Counts every dialog shown so far whose alterMsg reads 发送成功; dialogs without that view are
     * skipped to avoid a null cast.
     */
    private static long successDialogs() {
        return ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.alterMsg) != null
                && "发送成功".equals(((TextView) d.findViewById(R.id.alterMsg)).getText().toString())).count();
    }

    /** DxTest: msgTest with Auth's timestamp and secret sends once; the same number again within a minute is refused. */
    @Test
    public void dxTestSendsOnceThenTooFrequent() {
        Activity d = Robolectric.buildActivity(DxTest.class).setup().get();
        String n = newMobile();
        this.<EditText>view(d, R.id.et_phone).setText(n);
        d.findViewById(R.id.btn_sendTest).performClick();
        waitForDialog("发送成功");
        // Test sends from DxTest are logged under kind msgtest, not hangup or test.
        assertTrue(server().sendLog().stream().anyMatch(r -> r.kind.equals("msgtest") && r.mobiles.contains(n)));
        // The same number again right away hits the per-minute limit.
        d.findViewById(R.id.btn_sendTest).performClick();
        waitForDialog("您发送得太频繁了");
    }

    /** ExampleTemplates (from SendSettings): each of the three tabs lists its category's examples. */
    @Test
    public void exampleTemplatesListsEachTab() {
        Activity e = open(ExampleTemplates.class, R.id.constraintLayout6);
        TabLayout tabs = e.findViewById(R.id.tabLayout_templates);
        RecyclerView list = e.findViewById(R.id.slv_templatesList);
        String[] firsts = {"感谢您的来电！", "您好，我是刚才给您来电的客户经理", "很抱歉，暂时未能接听您的来电"};
        for (int i = 0; i < 3; i++) {
            tabs.getTabAt(i).select();
            String first = firsts[i];
            // The list reloads on each tab change and may still show the previous tab's items, so
            // the first row's text is awaited before counting.
            waitFor(() -> list.getChildCount() > 0
                    && ((TextView) list.getChildAt(0).findViewById(R.id.tv_content)).getText().toString().startsWith(first));
            // Each category lists exactly three examples.
            assertEquals(3, list.getAdapter().getItemCount());
        }
    }

    // ------------------------------------------------------------------ helpers

    /** Opens SendSettings, clicks the row and builds the screen it starts; waits for its first reply where it loads one. */
    private <T extends Activity> T open(Class<T> screen, int row) {
        // A fresh SendSettings each time, so the click starts only one activity for
        // getNextStartedActivity to return.
        Activity settings = Robolectric.buildActivity(SendSettings.class).setup().get();
        settings.findViewById(row).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        // Guards that the row really leads to the expected screen before building it.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        T a = Robolectric.buildActivity(screen, next).setup().get();
        // SetBlackWhiteList loads its checkboxes from the backend; waiting until any of them is
        // checked means the saved settings have arrived, and the wait does not end until at least
        // one is.
        if (a instanceof SetBlackWhiteList) waitFor(() -> this.<CheckBox>view(a, R.id.checkBox1).isChecked()
                || this.<CheckBox>view(a, R.id.checkBox2).isChecked() || this.<CheckBox>view(a, R.id.checkBox3).isChecked());
        return a;
    }

    /** Saves a default template through SendSettings' row and SetDefaultTemplates, adding the sign 青山 first if there is none. */
    private void saveTemplate(int row, String content) {
        Activity a = open(SetDefaultTemplates.class, row);
        View noSign = a.findViewById(R.id.tv_noSign);
        android.widget.Spinner spinner = view(a, R.id.mSpinner);
        // Either the empty-sign view or a filled spinner shows the sign list has loaded; before
        // that neither can be trusted.
        waitFor(() -> noSign.getVisibility() == View.VISIBLE || spinner.getAdapter() != null);
        // Only the first save for an account adds the sign; later saves reuse the spinner's
        // existing sign.
        if (noSign.getVisibility() == View.VISIBLE) {
            a.findViewById(R.id.btn_addSign).performClick();
            this.<EditText>view(ShadowDialog.getLatestDialog().findViewById(R.id.sign_name)).setText("青山");
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_submit).performClick();
            waitForDialog("添加签名成功");
            waitFor(() -> spinner.getAdapter() != null);
        }
        this.<EditText>view(a, R.id.recContent).setText(content);
        a.findViewById(R.id.btn_saveDefault).performClick();
        // The success dialog is dismissed so the next waitForDialog cannot match this one.
        waitForDialog("挂机短信内容成功");
        TestSupport.pressDialog(R.id.btn_submit);
    }

    /** A call that goes through the states as the system broadcasts them, then the service the receiver started runs. */
    private void call(String number, int... states) {
        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        // An outgoing call is announced first with NEW_OUTGOING_CALL carrying the number, before
        // any state change.
        if (states[0] == CALL_STATE_OFFHOOK)
            app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number));
        // Each state is set on the TelephonyManager shadow and broadcast with the matching
        // EXTRA_STATE string, so the receiver sees both agree.
        for (int state : states) {
            shadowOf(tm).setCallState(state, number);
            String extra = state == CALL_STATE_RINGING ? TelephonyManager.EXTRA_STATE_RINGING
                    : state == CALL_STATE_OFFHOOK ? TelephonyManager.EXTRA_STATE_OFFHOOK : TelephonyManager.EXTRA_STATE_IDLE;
            app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                    .putExtra(TelephonyManager.EXTRA_STATE, extra).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
            // Runs the receiver before the next state is sent, keeping the transitions in order.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The receiver only starts MsgService; the test checks that intent and then creates and
        // starts the service itself so its command actually runs.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(MsgService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(MsgService.class, service).create().startCommand(0, 1);
    }

    /** Waits until SendMsg.sendGj logs the stand-in's refusal with this reason. */
    private void refused(String reason) {
        // Polls the log tag guaji until a line has both 未发送 and this reason; a send refused for a
        // different reason will not match.
        waitFor(() -> ShadowLog.getLogsForTag("guaji").stream().anyMatch(l -> l.msg.contains("未发送") && l.msg.contains(reason)));
    }

    private List<SendRecord> sent(String kind) {
        // Keeps only this account's records of the given kind: hangup for call sends, test for
        // GjTest sends.
        return server().sendLog().stream().filter(r -> r.kind.equals(kind) && user.equals(r.username)).collect(Collectors.toList());
    }

    private List<SendRecord> hangups() {
        return sent("hangup");
    }

    private String textTo(String mobile) {
        // Throws NoSuchElementException if no hang-up went to that number, which fails the test.
        return hangups().stream().filter(r -> r.mobiles.contains(mobile)).findFirst().get().text;
    }

    private String text(Activity a, int id) {
        return this.<TextView>view(a, id).getText().toString();
    }

    /** The stand-in's reply to a logged-in user's request, read directly (to see what it stored). */
    private JSONObject post(String route) throws IOException {
        // Authenticates with the username and the token held in HfyApplication.userInfo from
        // login, as the app's own requests do.
        FormBody form = new FormBody.Builder().add("username", user).add("token", HfyApplication.userInfo.getToken()).build();
        Request request = new Request.Builder().url(server().baseUrl() + "/GuaJiApi/" + route).post(form).build();
        try (okhttp3.Response r = new OkHttpClient().newCall(request).execute()) {
            // The response is closed by try-with-resources after its body is read.
            return JSON.parseObject(r.body().string());
        }
    }

    @SuppressWarnings("unchecked")
    private <V extends View> V view(Activity a, int id) {
        // Unchecked cast: a wrong type is only found where the result is used, as a
        // ClassCastException.
        return (V) a.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    private <V extends View> V view(View v) {
        // Same unchecked cast, for views found in dialogs rather than activities.
        return (V) v;
    }
}
