/*
 * Robolectric tests for contact groups and sending: each test writes contacts into the device's
 * contact store, logs in through UserUtils against TestSupport's server where it needs to, then
 * drives MainActivity, ContactList, AddList, AllContactList, Send, Sended, Sign and DxTemplates
 * through their views. Results are checked on screen and on the server, whose recorded send tasks
 * and point balances show what Send submitted and billed. Server-backed lists load later, so tests
 * poll row counts with waitFor, and row and rowText idle the main looper first so RecyclerView has
 * laid out the rows they read.
 */
package hfy.duanxin.guaji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import guajiapi.GuaJiServer;
import hfy.duanxin.guaji.adapter.ContactListAdapter;
import hfy.duanxin.guaji.contacts.ContactGroup;
import hfy.duanxin.guaji.contacts.ContactInfo;
import hfy.duanxin.guaji.contacts.ContactUtils;
import hfy.duanxin.guaji.utils.HfyApplication;
import hfy.duanxin.guaji.utils.UserUtils;

/** Issue 4: contact groups, AddList, Send, Sended, Sign and DxTemplates against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ContactsSendJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final GuaJiServer server = TestSupport.server();

    @Before
    public void contacts() {
        TestSupport.providers();
        // Granted before writing contacts; the permission test later denies them again for its own
        // case.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        // Alice's number is stored with spaces; the send tests expect it submitted as 13800138001,
        // spaces gone.
        ContactUtils.addContact(app, "Alice", "138 0013 8001");
        ContactUtils.addContact(app, "Bob", "13900139002");
        // Three contacts in no group are the base every test starts from, listed as Alice, Bob and
        // Carol in that row order.
        ContactUtils.addContact(app, "Carol", "13700137003");
    }

    @Test
    public void groupFromTabGetsMembersAndMassSendReachesBothAndShowsInSended() {
        // The controller is kept so the test can pause and resume MainActivity, which then shows
        // the group list afresh.
        ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mc.get();
        // Plan 31 loads the account with 500 points; the send below costs 2 of them.
        String user = login(main, 31);
        // Send needs a sign on the account; 测试店 becomes the 【测试店】 prefix of the sent text.
        openSign("测试店");

        // 新建分组（“更多”菜单）
        main.findViewById(R.id.tv_more).performClick();
        // The popup's click listener is called directly with the addGroup item, as tapping that
        // menu entry would.
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.addGroup));
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_groupName)).setText("客户");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_submit).performClick();
        RecyclerView groups = main.findViewById(R.id.slv_groupList);
        // Two rows: the new group first, then a row for the contacts in no group, which later
        // shows (1) and, after the group is deleted, (3).
        TestSupport.waitFor(() -> rowCount(main, R.id.slv_groupList) == 2);
        assertEquals("客户", rowText(groups, 0, R.id.tv_groupName));

        // 长按分组 → 加入成员 → AddList 勾选两人
        row(groups, 0).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_addContact).performClick();
        AddList add = next(main, AddList.class);
        RecyclerView list = add.findViewById(R.id.slv_contactList);
        // Rows 0 and 1 are Alice and Bob; clicking a row ticks it.
        row(list, 0).performClick();
        row(list, 1).performClick();
        add.findViewById(R.id.btnEnter).performClick();
        // Coming back from AddList is mimicked by pause and resume, after which the list view is
        // looked up again before reading.
        mc.pause().resume();
        groups = main.findViewById(R.id.slv_groupList);
        // The new group holds the two picked contacts and Carol is the only one left ungrouped.
        assertEquals("(2)", rowText(groups, 0, R.id.tv_groupCount));
        assertEquals("(1)", rowText(groups, 1, R.id.tv_groupCount));

        // 选中分组 → 群发
        row(groups, 0).findViewById(R.id.checkBox).performClick();
        main.findViewById(R.id.btnEnter).performClick();
        Send send = next(main, Send.class);
        // The sign spinner fills once the signs load; waiting keeps the recipients and content
        // below from being checked before Send is ready.
        TestSupport.waitFor(() -> ((Spinner) send.findViewById(R.id.spinner)).getSelectedItem() != null);
        assertEquals("共有2个联系人", text(send, R.id.recPhone));
        ((TextView) send.findViewById(R.id.recContent)).setText("周末大促，全场八折");
        send.findViewById(R.id.btn_send).performClick();
        // The confirmation shows the bill first: 【测试店】周末大促，全场八折 is 14 characters, one message per
        // person, so two recipients cost 2.
        TestSupport.waitForDialog("总计费条数为2条");
        TestSupport.pressDialog(R.id.btn_submit);
        TestSupport.waitForDialog("发送成功");

        List<Map<String, Object>> tasks = server.tasks(user);
        assertEquals(1, tasks.size());
        // Numbers are joined with commas in row order, Alice's spaces removed.
        assertEquals("13800138001,13900139002", tasks.get(0).get("Mobiles"));
        assertEquals("【测试店】周末大促，全场八折", tasks.get(0).get("MsgContent"));
        // The 500 points of plan 31 minus the 2 billed leaves 498.
        assertEquals(498, server.points(user));

        Sended sended = Robolectric.buildActivity(Sended.class).setup().get();
        // Sended fetches the log from the server, so it is polled until the one task appears.
        TestSupport.waitFor(() -> rowCount(sended, R.id.slv_sendedList) == 1);
        RecyclerView log = sended.findViewById(R.id.slv_sendedList);
        assertEquals("13800138001,13900139002", rowText(log, 0, R.id.tv_mobiles));
        assertEquals("2位收件人：", rowText(log, 0, R.id.tv_count));
    }

    @Test
    public void templateAddedOnDxTemplatesShowsOnSendOnlyWhenApproved() {
        // Plan 0 records no recharge; templates need no points.
        String user = login(plain(), 0);
        DxTemplates dx = Robolectric.buildActivity(DxTemplates.class).setup().get();
        addTemplate(dx, "新品到店，欢迎选购");
        addTemplate(dx, "被驳回的模板");
        // The rejection lands on the second template added, which row 1 then shows as 未通过.
        server.rejectTemplate(user, 4, "含违规词");
        addTemplate(dx, "删掉的模板");
        // Rows keep the order of adding, the newest last.
        TestSupport.waitFor(() -> rowCount(dx, R.id.slv_templatesList) == 3);
        RecyclerView mine = dx.findViewById(R.id.slv_templatesList);
        assertEquals("删掉的模板", rowText(mine, 2, R.id.tv_tmpContent));
        assertEquals("未通过", rowText(mine, 1, R.id.tv_isaudit));
        // ll_del on the row asks for confirmation; pressing btn_submit deletes it and the list
        // drops to two.
        row(mine, 2).findViewById(R.id.ll_del).performClick();
        TestSupport.pressDialog(R.id.btn_submit);
        TestSupport.waitFor(() -> rowCount(dx, R.id.slv_templatesList) == 2);

        Send send = Robolectric.buildActivity(Send.class).setup().get();
        // Send lists only one of the two remaining templates, leaving out the rejected one.
        TestSupport.waitFor(() -> rowCount(send, R.id.slv_send_templatesList) == 1);
        RecyclerView tmps = send.findViewById(R.id.slv_send_templatesList);
        assertEquals("新品到店，欢迎选购", rowText(tmps, 0, R.id.tv_tmpContent));
        // Tapping a template copies its text into the content box.
        row(tmps, 0).performClick();
        assertEquals("新品到店，欢迎选购", text(send, R.id.recContent));
        // The counter shows characters typed out of 300: 新品到店，欢迎选购 is 9.
        assertEquals("9/300", text(send, R.id.tv_contentTotal));
    }

    @Test
    public void signAddedAndDeletedOnSignLeavesTheListAsItWas() {
        login(plain(), 0);
        Sign sign = Robolectric.buildActivity(Sign.class).setup().get();
        // Signs are entered bare and shown wrapped in 【】, newest last.
        addSign(sign, "老店");
        addSign(sign, "新店");
        TestSupport.waitFor(() -> rowCount(sign, R.id.slv_signList) == 2);
        RecyclerView list = sign.findViewById(R.id.slv_signList);
        assertEquals("【新店】", rowText(list, 1, R.id.tv_sign));
        // Tapping a sign row asks to delete it; after confirming, the server's reply shows 删除签名成功
        // before the list reloads.
        row(list, 1).performClick();
        TestSupport.pressDialog(R.id.btn_submit);
        TestSupport.waitForDialog("删除签名成功");
        TestSupport.waitFor(() -> rowCount(sign, R.id.slv_signList) == 1);
        assertEquals("【老店】", rowText(sign.findViewById(R.id.slv_signList), 0, R.id.tv_sign));
    }

    @Test
    public void signAndTemplateThatFailOnTheNetworkCanBeSentAgain() throws java.io.IOException {
        login(plain(), 0);
        Sign sign = Robolectric.buildActivity(Sign.class).setup().get();
        DxTemplates dx = Robolectric.buildActivity(DxTemplates.class).setup().get();
        // rowCount is -1 until a list has an adapter, so this waits for both screens to finish
        // their first, empty load.
        TestSupport.waitFor(() -> rowCount(sign, R.id.slv_signList) == 0 && rowCount(dx, R.id.slv_templatesList) == 0);
        Activity[] screens = {sign, dx};
        int[] fields = {R.id.sign_name, R.id.templates_con};
        for (int i = 0; i < 2; i++) {
            // Each round cuts the network, submits, and expects 网络错误 while the form stays open.
            TestSupport.networkDown();
            screens[i].findViewById(R.id.btn_adds).performClick();
            android.app.Dialog form = ShadowDialog.getLatestDialog();
            ((EditText) form.findViewById(fields[i])).setText("老店");
            form.findViewById(R.id.btn_submit).performClick();
            TestSupport.waitForDialog("网络错误");
            TestSupport.pressDialog(R.id.btn_submit);
            // Calling server() again brings the network back, and the same still-open form is
            // resubmitted with its text kept.
            TestSupport.server();
            form.findViewById(R.id.btn_submit).performClick();
            // Sign and DxTemplates report success with different texts.
            TestSupport.waitForDialog(i == 0 ? "添加签名成功" : "添加成功");
        }
    }

    @Test
    public void sendDropsInvalidNumbersAndBillsEachPartOfALongText() {
        // Dan's 12345 is not a mobile number: counted among the four picked contacts but filtered
        // out before billing and sending.
        ContactUtils.addContact(app, "Dan", "12345");
        String user = login(plain(), 31);
        openSign("店");
        ActivityController<Send> sc = Robolectric.buildActivity(Send.class).setup();
        Send send = sc.get();
        pickAll(sc);
        // pickAll ticks every contact, Dan included.
        assertEquals("共有4个联系人", text(send, R.id.recPhone));
        String content = "春".repeat(97);                      // 【店】 + 97 = 100 字：每人 2 条
        ((TextView) send.findViewById(R.id.recContent)).setText(content);
        send.findViewById(R.id.btn_send).performClick();
        // Three valid numbers times 2 parts gives the 6 billed; the dialog also counts the one
        // filtered number.
        assertEquals("本次短信内容长度为100个字，按2条短信计费；\n\n收件人总数3个（已过滤非手机号码1个）；\n\n总计费条数为6条，是否确定发送？",
                TestSupport.dialogText());
        TestSupport.pressDialog(R.id.btn_submit);
        TestSupport.waitForDialog("发送成功");
        assertEquals("13800138001,13900139002,13700137003", server.tasks(user).get(0).get("Mobiles"));
        // The recharge's 500 points less the 6 billed leaves 494.
        assertEquals(494, server.points(user));
    }

    @Test
    public void sendRefusesWithoutSignContentRecipientOrPointsAndOffersRecharge() {
        String user = login(plain(), 0);
        ActivityController<Send> sc = Robolectric.buildActivity(Send.class).setup();
        Send send = sc.get();
        // tv_noSign shows once Send has found the account has no sign; tapping it opens Sign.
        TestSupport.waitFor(() -> send.findViewById(R.id.tv_noSign).getVisibility() == View.VISIBLE);
        // Refusals come in order: sign, then content, then recipients, each shown at once on the
        // click.
        refused(send, "请先添加签名");
        send.findViewById(R.id.tv_noSign).performClick();
        Sign sign = next(send, Sign.class);
        addSign(sign, "店");
        // Returning to Send reloads its signs, which hides tv_noSign.
        sc.pause().resume();
        TestSupport.waitFor(() -> send.findViewById(R.id.tv_noSign).getVisibility() == View.GONE);

        refused(send, "请填写短信内容");
        ((TextView) send.findViewById(R.id.recContent)).setText("你好");
        refused(send, "收信人不能为空，请选择至少一个收信人");

        pickAll(sc);
        // With plan 0 the account has no points: the server refuses after the bill is confirmed,
        // and confirming that message opens Recharge.
        send.findViewById(R.id.btn_send).performClick();
        TestSupport.pressDialog(R.id.btn_submit);
        TestSupport.waitForDialog("您的短信余额不足");
        TestSupport.pressDialog(R.id.btn_submit);
        assertEquals(Recharge.class.getName(), shadowOf(send).getNextStartedActivity().getComponent().getClassName());
        assertTrue(server.tasks(user).isEmpty());
    }

    @Test
    public void timedSendGoesAtThePickedTimeAfterNow() {
        String user = login(plain(), 31);
        openSign("店");
        ActivityController<Send> sc = Robolectric.buildActivity(Send.class).setup();
        Send send = sc.get();
        pickAll(sc);
        ((TextView) send.findViewById(R.id.recContent)).setText("你好");
        // Ticking chkTime opens the time picker; cancelling leaves no time set, which Send
        // refuses.
        send.findViewById(R.id.chkTime).performClick();
        pickerButton("取消").performClick();
        refused(send, "请先选择一个定时发送的时间");
        // 不动滚轮时选中的是打开页面那一刻，已经过去
        send.findViewById(R.id.tv_chkTime).performClick();
        pickerButton("确定").performClick();
        refused(send, "定时发送时间需要大于当前时间");
        assertTrue(server.tasks(user).isEmpty());

        // 日滚轮向后滚一格到明天（明天是下月、下一年时，月、年滚轮也滚一格）
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        send.findViewById(R.id.tv_chkTime).performClick();
        // From the 确定 button up two levels to the dialog body; its second child holds the wheels,
        // year at 0, month at 1, day at 2.
        ViewGroup wheels = (ViewGroup) ((ViewGroup) pickerButton("确定").getParent().getParent()).getChildAt(1);
        scrollOneUp((NumberPicker) wheels.getChildAt(2));
        // Tomorrow being day 1 means today is a month's last day, so the month wheel must move as
        // well; likewise the year wheel on day 1 of the year.
        if (tomorrow.get(Calendar.DAY_OF_MONTH) == 1) scrollOneUp((NumberPicker) wheels.getChildAt(1));
        if (tomorrow.get(Calendar.DAY_OF_YEAR) == 1) scrollOneUp((NumberPicker) wheels.getChildAt(0));
        pickerButton("确定").performClick();
        // The label reads 定时发送： followed by the chosen time; only the date part, its first 10
        // characters, is compared.
        String time = text(send, R.id.tv_chkTime).substring("定时发送：".length());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(tomorrow.getTime()), time.substring(0, 10));
        send.findViewById(R.id.btn_send).performClick();
        TestSupport.pressDialog(R.id.btn_submit);
        TestSupport.waitForDialog("定时发送已提交");
        // The server gets the time exactly as shown, and the task is stored with Issend 0.
        assertEquals(time, server.tasks(user).get(0).get("SendTime"));
        assertEquals("0", server.tasks(user).get(0).get("Issend"));
    }

    @Test
    public void groupMembershipChangesOnContactListAddListRenameAndDelete() {
        // Groups and memberships are written straight through ContactGroup, without any screen.
        ContactGroup cg = new ContactGroup(app);
        int gid = (int) cg.addContactGroup("同事");
        List<ContactInfo> all = cg.GetLocalContact();
        // The first two local contacts, Alice and Bob, join 同事.
        cg.addContactToGroup(all.get(0).getContactId(), gid);
        cg.addContactToGroup(all.get(1).getContactId(), gid);
        ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mc.get();
        RecyclerView groups = main.findViewById(R.id.slv_groupList);
        assertEquals("(2)", rowText(groups, 0, R.id.tv_groupCount));
        assertEquals("(1)", rowText(groups, 1, R.id.tv_groupCount));

        // 成员页：移出 Alice；加入成员页只列出组外的人
        row(groups, 0).performClick();
        ContactList members = next(main, ContactList.class);
        // Tapping a member ticks it; ll_delContact and confirming removes the ticked ones from the
        // group.
        row(members.findViewById(R.id.slv_contactList), 0).performClick();
        members.findViewById(R.id.ll_delContact).performClick();
        TestSupport.pressDialog(R.id.btn_submit);
        RecyclerView left = members.findViewById(R.id.slv_contactList);
        assertEquals(1, left.getAdapter().getItemCount());
        assertEquals("Bob", rowText(left, 0, R.id.tv_contactName));
        members.findViewById(R.id.btn_adds).performClick();
        AddList add = next(members, AddList.class);
        RecyclerView offered = add.findViewById(R.id.slv_contactList);
        // AddList offers only the contacts outside the group: Alice, just removed, and Carol.
        assertEquals(2, offered.getAdapter().getItemCount());
        assertEquals("Alice", rowText(offered, 0, R.id.tv_contactName));
        assertEquals("Carol", rowText(offered, 1, R.id.tv_contactName));

        // 改名，再删除分组：联系人都回到未分组
        mc.pause().resume();
        groups = main.findViewById(R.id.slv_groupList);
        row(groups, 0).performLongClick();
        RecyclerView.Adapter<?> shown = groups.getAdapter();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_rename).performClick();
        // 菜单本身也刷新一次；像用户一样等它做完再输入新名字（两次刷新重叠时会互相清空列表）
        TestSupport.waitFor(() -> ((RecyclerView) main.findViewById(R.id.slv_groupList)).getAdapter() != shown);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_groupName)).setText("老同事");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_submit).performClick();
        TestSupport.waitFor(() -> "老同事".equals(rowText(main.findViewById(R.id.slv_groupList), 0, R.id.tv_groupName)));
        row(main.findViewById(R.id.slv_groupList), 0).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_delGroup).performClick();
        TestSupport.pressDialog(R.id.btn_submit);
        // Deleting the group leaves only the row of contacts in no group, holding all three.
        TestSupport.waitFor(() -> rowCount(main, R.id.slv_groupList) == 1);
        assertEquals("(3)", rowText(main.findViewById(R.id.slv_groupList), 0, R.id.tv_groupCount));
    }

    @Test
    public void emptyListsKeepDeleteEnterAndSelectAllOnWhatIsShown() {
        ContactGroup cg = new ContactGroup(app);
        // An empty group opened straight by intent, with its id and name under the extras
        // ContactList reads.
        int gid = (int) cg.addContactGroup("空组");
        Intent open = new Intent(app, ContactList.class).putExtra("mGroupId", gid).putExtra("mGroupName", "空组");
        ContactList members = Robolectric.buildActivity(ContactList.class, open).setup().get();
        // Delete with nothing ticked is confirmed and must not fail; btnEnter still opens Send
        // with no members.
        members.findViewById(R.id.ll_delContact).performClick();
        TestSupport.pressDialog(R.id.btn_submit);
        members.findViewById(R.id.btnEnter).performClick();
        assertEquals(Send.class.getName(), shadowOf(members).getNextStartedActivity().getComponent().getClassName());

        // 搜索无结果时全选：不会勾上看不见的联系人
        AddList add = Robolectric.buildActivity(AddList.class, new Intent(open).setClass(app, AddList.class)).setup().get();
        add.findViewById(R.id.btn_adds).performClick();
        ((EditText) add.findViewById(R.id.tv_searchContent)).setText("zzz");
        add.findViewById(R.id.radioAll).performClick();
        add.findViewById(R.id.btnEnter).performClick();
        // No contact got a group, so select-all ticked nothing hidden by the search.
        for (ContactInfo c : cg.GetLocalContact()) assertTrue(c.GroupId.isEmpty());
    }

    @Test
    public void groupMenuSendMessageTakesThatGroupsContacts() {
        ContactGroup cg = new ContactGroup(app);
        int gid = (int) cg.addContactGroup("同事");
        // Only Carol, the third local contact, joins 同事.
        cg.addContactToGroup(cg.GetLocalContact().get(2).getContactId(), gid);
        login(plain(), 0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        row(main.findViewById(R.id.slv_groupList), 0).performLongClick();
        // tv_sendSMS in the group menu opens Send with just that group's members.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sendSMS).performClick();
        Send send = next(main, Send.class);
        assertEquals("共有1个联系人", text(send, R.id.recPhone));
    }

    @Test
    public void contactTabAsksForARefusedPermissionOnlyOnce() {
        shadowOf(app).denyPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
        // With permissions denied, MainActivity requests them during setup; the request code
        // asserted is the one it uses.
        assertEquals(1005, shadowOf(mc.get()).getLastRequestedPermission().requestCode);
        // The shadow's record of the last request is cleared by reflection, so a second request on
        // resume would show as non-null.
        ReflectionHelpers.setField(shadowOf(mc.get()), "lastRequestedPermission", null);
        mc.pause().resume();
        assertNull(shadowOf(mc.get()).getLastRequestedPermission());
    }

    @Test
    public void addContactOnTabChecksNameAndNumber() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_more).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.addContact));
        android.app.Dialog form = ShadowDialog.getLatestDialog();
        // Submitting the empty form is refused on the device, before any contact is written.
        form.findViewById(R.id.btn_submit).performClick();
        assertEquals("联系人名称不能为空", TestSupport.dialogText());
        ((EditText) form.findViewById(R.id.et_contactName)).setText("Dave");
        ((EditText) form.findViewById(R.id.et_userNumber)).setText("1234567");
        form.findViewById(R.id.btn_submit).performClick();
        // A seven-digit number fails the mobile check.
        assertEquals("请输入正确的手机号码", TestSupport.dialogText());
        ((EditText) form.findViewById(R.id.et_userNumber)).setText("13600136004");
        form.findViewById(R.id.btn_submit).performClick();
        // The valid contact joins the ungrouped row, whose count goes from (3) to (4).
        TestSupport.waitFor(() -> "(4)".equals(rowText(main.findViewById(R.id.slv_groupList), 0, R.id.tv_groupCount)));
    }

    @Test
    public void sideBarJumpsWithinTheSearchResults() {
        for (int i = 10; i < 20; i++) {
            // Twenty more contacts, Dave10 to Dave19 and Eve10 to Eve19, each with an eleven-digit
            // number.
            ContactUtils.addContact(app, "Dave" + i, "136001360" + i);
            ContactUtils.addContact(app, "Eve" + i, "135001350" + i);
        }
        Intent i = new Intent(app, AllContactList.class).putExtra("source", "none");
        AllContactList list = Robolectric.buildActivity(AllContactList.class, i).setup().get();
        list.findViewById(R.id.btn_adds).performClick();
        ((EditText) list.findViewById(R.id.tv_searchContent)).setText("v");   // Dave*, Eve*：不含 Alice、Bob、Carol
        idle();
        View bar = list.findViewById(R.id.school_friend_sidrbar);
        // A touch at 4.5/27 of the bar's height lands in the middle of the fifth of 27 equal
        // slots; the list then scrolls so position 10, Eve10, the first entry after the ten Dave
        // entries, is at the top.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 4.5f / 27, 0));
        idle();
        RecyclerView rv = list.findViewById(R.id.slv_contactList);
        assertEquals(10, ((LinearLayoutManager) rv.getLayoutManager()).findFirstVisibleItemPosition());
        assertEquals("Eve10", ((ContactInfo) ((ContactListAdapter) rv.getAdapter()).getItem(10)).getContactName());
    }

    // ---------------------------------------------------------------- helpers

    /** A plain activity to log in from. */
    private static Activity plain() {
        // Any started Activity serves as the context UserUtils needs for a login that no screen
        // shows.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Presses send and expects the refusal, then closes it. */
    private static void refused(Send send, String msg) {
        send.findViewById(R.id.btn_send).performClick();
        assertEquals(msg, TestSupport.dialogText());
        TestSupport.pressDialog(R.id.btn_submit);
    }

    /** From Send to AllContactList: select all, confirm, and back to Send. */
    private static void pickAll(ActivityController<Send> sc) {
        sc.get().findViewById(R.id.goMailList).performClick();
        AllContactList list = next(sc.get(), AllContactList.class);
        list.findViewById(R.id.radioAll).performClick();
        list.findViewById(R.id.btnEnter).performClick();
        // Finishing AllContactList is mimicked by stopping and restarting Send, so its restart and
        // resume steps pick up the chosen recipients.
        sc.pause().stop().restart().start().resume();
        // Done when the sign spinner has settled: hidden, or showing a selected sign.
        TestSupport.waitFor(() -> sc.get().findViewById(R.id.spinner).getVisibility() == View.GONE
                || ((Spinner) sc.get().findViewById(R.id.spinner)).getSelectedItem() != null);
    }

    private static void addTemplate(DxTemplates dx, String content) {
        dx.findViewById(R.id.btn_adds).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.templates_con)).setText(content);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_submit).performClick();
        // Every add is confirmed by the server's 添加成功 dialog, which is closed before the next
        // step.
        TestSupport.waitForDialog("添加成功");
        TestSupport.pressDialog(R.id.btn_submit);
    }

    /** Lets the dialog lay out, then drags the wheel up by one of its three rows, as a finger does: the next value turns in and the listener hears it. */
    private static void scrollOneUp(NumberPicker wheel) {
        shadowOf(Looper.getMainLooper()).idle();
        wheel.scrollBy(0, -wheel.getHeight() / 3);
    }

    /** A button of the time picker's dialog, found by its text. */
    private static View pickerButton(String label) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the label, ignoring case; the
        // first match is taken, and none found throws.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    /** A new user with the points of a paid recharge of plan (0: none), logged in through UserUtils.login. */
    private String login(Activity a, int plan) {
        String mobile = TestSupport.newMobile();
        server.addUser(mobile, TestSupport.PASSWORD);
        if (plan > 0) server.recordPaidRecharge(mobile, plan);
        // UserUtils.login returns before the reply, so the helper waits until the shared token is
        // filled.
        new UserUtils(a).login(mobile, TestSupport.PASSWORD);
        TestSupport.waitFor(() -> !HfyApplication.userInfo.getToken().isEmpty());
        return mobile;
    }

    /** Opens Sign and adds a sign there. */
    private static void openSign(String name) {
        addSign(Robolectric.buildActivity(Sign.class).setup().get(), name);
    }

    /** Adds a sign on the Sign screen. */
    private static void addSign(Sign sign, String name) {
        sign.findViewById(R.id.btn_adds).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.sign_name)).setText(name);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_submit).performClick();
        TestSupport.waitForDialog("添加签名成功");
        TestSupport.pressDialog(R.id.btn_submit);
    }

    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        // Unlike a polling wait, this takes the next started intent at once, so the click must
        // already have started the screen; a null intent here fails with a NullPointerException.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int rowCount(Activity a, int id) {
        RecyclerView rv = a.findViewById(id);
        // -1 while no adapter is set, so a wait for 0 rows does not pass before the first load.
        return rv.getAdapter() == null ? -1 : rv.getAdapter().getItemCount();
    }

    private static View row(RecyclerView rv, int position) {
        // Idling lets RecyclerView lay out; findViewHolderForAdapterPosition returns null for a
        // row with no bound view, which fails here.
        idle();
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String rowText(RecyclerView rv, int position, int id) {
        return ((TextView) row(rv, position).findViewById(id)).getText().toString();
    }
}
