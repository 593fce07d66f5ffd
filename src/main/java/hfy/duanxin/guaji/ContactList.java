/*
 * Shows the contacts that belong to one group, or the contacts that belong to no group when the
 * group id passed in is 0, and lets the user check them. onCreate reads the group id and name from
 * the launching intent and binds the views, then initWidget and initData run. initData filters the
 * application-wide contact cache into mContactList, and initContacts hands that list to a
 * ContactListAdapter. Checked state lives on the ContactInfo objects themselves, which are the
 * same objects held in the cache, so select-all, invert, delete and enter all read and write
 * isChecked. Adding or deleting contacts clears the caches and rebuilds the list through refresh.
 */
package hfy.duanxin.guaji;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import hfy.duanxin.guaji.adapter.ContactListAdapter;
import hfy.duanxin.guaji.contacts.ContactGroup;
import hfy.duanxin.guaji.contacts.ContactInfo;
import hfy.duanxin.guaji.contacts.widget.SideBar;
import hfy.duanxin.guaji.utils.CustomDialog;
import hfy.duanxin.guaji.utils.HfyApplication;

import java.util.ArrayList;
import java.util.List;

public class ContactList extends AppCompatActivity implements SideBar.OnTouchingLetterChangedListener, TextWatcher {

    private Context context;

    /**
     * Group id from the launching intent. 0 selects the ungrouped view, which hides the add button
     * and bottom bar and relabels the enter button.
     */
    private Integer mGroupId;
    private String mGroupName;

    private TextView tvTitle;
    private ImageButton btn_back;
    private ImageButton btn_adds;

    private Button btnEnter;

    private LinearLayout ll_addContact;
    private LinearLayout ll_delContact;
    private LinearLayout ll_moreBottom;

    private ContactGroup contactGroup;

    private SideBar mSideBar;
    private RecyclerView rView;
    private LinearLayout noData;
    private ContactListAdapter mAdapter;
    private TextView mDialog;
    private FrameLayout frameLayout;

    /**
     * All contacts, taken from the application cache or loaded from the local store.
     */
    private List<ContactInfo> contactList = new ArrayList<>();
    /**
     * The filtered subset of contactList that is shown in the list. It holds the same ContactInfo
     * instances, not copies.
     */
    private List<ContactInfo> mContactList=new ArrayList<>();

    /**
     * Set once a delete removes at least one contact; the delete callback uses it to decide
     * whether to rebuild the list.
     */
    private boolean isRefresh = false;
    private TextView tip1;
    private RadioButton radioAll, radioReverse;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_list);
        context = this;
        // 获取传入的分组组id,和分组
        mGroupId = getIntent().getExtras().getInt("mGroupId");
        mGroupName = getIntent().getExtras().getString("mGroupName");

        //顶部导航栏
        tvTitle = (TextView) findViewById(R.id.label_title);
        tvTitle.setText(mGroupName);
        btn_back = (ImageButton) findViewById(R.id.btn_back);
        btn_adds = (ImageButton) findViewById(R.id.btn_adds);
        btn_adds.setBackgroundResource(R.drawable.ic_btn_addcontact2);
        btn_adds.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //添加分组联系人
        btn_adds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAddList();
            }
        });

        ll_addContact = (LinearLayout) findViewById(R.id.ll_addContact);
        ll_addContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAddList();
            }
        });

        ll_delContact = (LinearLayout) findViewById(R.id.ll_delContact);
        ll_delContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for confirmation first. On confirm, each checked item in the adapter is
                // removed from this group through ContactGroup, and the list is rebuilt once after
                // the loop rather than once per contact.
                CustomDialog.showConfirmDialog(context, "确定要从分组中删除选中的联系人吗？", new CustomDialog.ResultCallBack() {
                    @Override
                    public void callback(boolean result) {
                        if (result) {
                            contactGroup = new ContactGroup(context);
                            // The bound is taken from the adapter, which holds mContactList, so
                            // only the contacts shown on this screen are considered.
                            int num = mAdapter.getItemCount();
                            for (int i = 0; i < num; i++) {
                                ContactInfo contactinfo = (ContactInfo) mAdapter.getItem(i);
                                if (contactinfo.isChecked) {
                                    int contactId = contactinfo.getContactId();
                                    contactGroup.delContactToGroup(contactId,mGroupId);
                                    isRefresh = true;
                                }
                            }
                            if (isRefresh) {
                                refresh();
                            }
                        }
                    }
                });
            }
        });


        btnEnter = (Button) findViewById(R.id.btnEnter);
        btnEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enter();
            }
        });

        //未分组时隐藏添加按钮和底部操作栏
        if (mGroupId == 0) {
            // In the ungrouped view contacts can only be picked, not added to or removed from a
            // group, so the add button and bottom bar are hidden.
            btnEnter.setText("确定");
            btn_adds.setVisibility(View.GONE);
            ll_moreBottom = (LinearLayout) findViewById(R.id.ll_moreBottom);
            ll_moreBottom.setVisibility(View.GONE);
        }


        //加载数据
        initWidget();
        // This must follow initWidget. initData ends in initContacts, which uses noData, rView and
        // frameLayout bound there.
        initData();



        // Lays content out under the status bar and requests dark status-bar icons. With the
        // transparent color set below, the layout's own background shows behind the status bar.
        getWindow().getDecorView()
                .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getWindow().setStatusBarColor(Color.TRANSPARENT);


    }

    //打开添加联系人页面
    public void openAddList() {
        // Passes the same group id and name on. Request code 100 is what onActivityResult checks
        // to trigger a refresh.
        Intent intent = new Intent(context, AddList.class);
        intent.putExtra("mGroupId", mGroupId);
        intent.putExtra("mGroupName", mGroupName);
        startActivityForResult(intent,100);
    }

    //刷新页面
    public void refresh() {
        ((HfyApplication) getApplication()).contactList = null;
        ((HfyApplication) getApplication()).groupList = null;
        // With both caches cleared, initData reloads contacts from the local store instead of
        // reusing the shared list.
        initData();
    }

    private void initData() {
        // Reuses the contact list cached on the application object. An empty cached list counts as
        // missing and is reloaded as well.
        contactList = ((HfyApplication) getApplication()).contactList;//本地缓存
        ContactGroup cg = new ContactGroup(context);
        //判断本地缓存里是否为空
        if (contactList == null||contactList.size()<1) {
            // The freshly loaded list is written back to the application so later loads can reuse
            // it.
            contactList = cg.GetLocalContact();//本地所有联系人
            ((HfyApplication) getApplication()).contactList = contactList;//传值给全局
        }



        // A new list is built on every call, so a refresh does not keep entries from the previous
        // filter.
        this.mContactList = new ArrayList<>();
        if (mGroupId == 0) {
            //过滤数据，将未分组数据剔除出来
            for (int i = 0; i < contactList.size(); i++) {
                // A contact with an empty GroupId list belongs to no group. For example, with
                // three contacts whose GroupId sizes are 0, 2 and 0, the first and third are
                // shown.
                if (contactList.get(i).GroupId.size() == 0) {
                    mContactList.add(contactList.get(i));
                    // Clears the check on the shared object itself, so a selection left from
                    // another screen or an earlier pass does not appear checked here.
                    mContactList.get(mContactList.size()-1).setIsChecked(false);
                }
            }
        } else {//否则筛选有关联的数据

            for (int i = 0; i < contactList.size(); i++) {

                // Membership is decided by ContactGroup.isInGroup for the current group id.
                if (cg.isInGroup(contactList.get(i), mGroupId)) {
                    mContactList.add(contactList.get(i));
                    mContactList.get(mContactList.size()-1).setIsChecked(false);
                }
            }
        }

        initContacts(mContactList);
    }

    //显示列表数据
    private void initContacts(List list) {


        // data to populate the RecyclerView with
        if (list.size() >= 1) {
            noData.setVisibility(View.GONE);
            rView.setVisibility(View.VISIBLE);
            frameLayout.setVisibility(View.VISIBLE);
            // set up the RecyclerView
            rView.setLayoutManager(new LinearLayoutManager(context));
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
            // This second layout manager replaces the one set on the line before.
            rView.setLayoutManager(linearLayoutManager);
            mAdapter = new ContactListAdapter(context, list);
            // The adapter reports each checkbox toggle with its new state. That state is written
            // straight into the ContactInfo at that position, so delete, select-all and enter read
            // it from there.
            mAdapter.setOnItemClickListener(new ContactListAdapter.OnItemClickListener() {//复选框选中
                @Override
                public void onItemClick(View view, int position, boolean isChecked) {
                    ContactInfo contactinfo = (ContactInfo) mAdapter.getItem(position);
                    contactinfo.setIsChecked(isChecked);
                }
            });
            rView.setAdapter(mAdapter);
        } else {
            // The adapter is still created for an empty list, so select-all, invert and enter see
            // a count of 0 rather than a null field.
            mAdapter = new ContactListAdapter(context, list);
            noData.setVisibility(View.VISIBLE);
            rView.setVisibility(View.GONE);
            frameLayout.setVisibility(View.GONE);
        }



    }

    private void initWidget() {
        mSideBar = (SideBar) findViewById(R.id.school_friend_sidrbar);
        mDialog = (TextView) findViewById(R.id.school_friend_dialog);
        frameLayout = (FrameLayout) findViewById(R.id.frameNav);
        rView = (RecyclerView) findViewById(R.id.slv_contactList);
        noData = (LinearLayout) findViewById(R.id.noData);
        tip1 = (TextView) findViewById(R.id.tip1);
        // The sidebar shows the touched letter in mDialog and reports it to
        // onTouchingLetterChanged.
        mSideBar.setTextView(mDialog);
        mSideBar.setOnTouchingLetterChangedListener(this);
        // 全选按钮
        radioAll = (RadioButton) findViewById(R.id.radioAll);
        radioAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's label doubles as its state. When it reads "全选", a click checks
                // every item and relabels the button "取消"; otherwise every item is unchecked and
                // the label returns to "全选".
                if (radioAll.getText().equals("全选")) {
                    for (int i = 0; i < mAdapter.getItemCount(); i++) {
                        ContactInfo contactinfo = (ContactInfo) mAdapter.getItem(i);
                        contactinfo.setIsChecked(true);
                    }
                    radioAll.setText("取消");
                } else {
                    int num = mAdapter.getItemCount();
                    for (int i = 0; i < num; i++) {
                        ContactInfo contactinfo = (ContactInfo) mAdapter.getItem(i);
                        contactinfo.setIsChecked(false);
                    }
                    radioAll.setText("全选");
                }
                // Redraws the rows so the checkboxes match the flags just changed.
                mAdapter.notifyDataSetChanged();

            }

        });
        radioReverse = (RadioButton) findViewById(R.id.radioReverse);
        radioReverse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Inverts each item's check. For example, checks [true, false, false] become
                // [false, true, true].
                for (int i = 0; i < mAdapter.getItemCount(); i++) {
                    if (((ContactInfo) mAdapter.getItem(i)).getIsChecked()) {
                        ((ContactInfo) mAdapter.getItem(i)).setIsChecked(false);
                    } else {
                        ((ContactInfo) mAdapter.getItem(i)).setIsChecked(true);
                    }
                }
                mAdapter.notifyDataSetChanged();
            }

        });

    }

    private void enter() {
        //将列表中的选中状态同步到全部联系人
        if (mAdapter.getItemCount() > 0) {
            for (int i = 0; i < mAdapter.getItemCount(); i++) {
                if (((ContactInfo) mAdapter.getItem(i)).getIsChecked()) {
                    for(int j=0;j< contactList.size();j++){
                        if(contactList.get(j).ContactId==((ContactInfo) mAdapter.getItem(i)).getContactId()){
                            contactList.get(j).setIsChecked(((ContactInfo) mAdapter.getItem(i)).getIsChecked());
                        }
                    }
                }
            }
        }

        ((HfyApplication) getApplication()).contactList = contactList;//传值给全局
        // No extras are passed to Send; the selection travels only through the application's
        // contactList set above.
        Intent intent = new Intent();
        intent.setClass(context, Send.class);
        startActivity(intent);


    }

    //SideBar -----------------------------------------------------------------------
    @Override
    public void onTouchingLetterChanged(String s) {
        //该字母首次出现的位置
        int position = 0;
        // Without an adapter, position stays 0 and the list scrolls to the top.
        if (mAdapter != null) {
            position = getPosByTag(s);
        }
        // getPosByTag returns the index of the first item whose sort letter equals the touched
        // letter. For example, "C" with the first C contact at index 7 scrolls index 7 to the top
        // edge. When no item matches, only "#" scrolls to the top; any other letter leaves the
        // list where it is.
        if (position != -1) {
            LinearLayoutManager manager = ((LinearLayoutManager) rView.getLayoutManager());
            manager.scrollToPositionWithOffset(position, 0);
        } else if (s.contains("#")) {
            LinearLayoutManager manager = ((LinearLayoutManager) rView.getLayoutManager());
            manager.scrollToPositionWithOffset(0, 0);
        }

    }

    //TextFilter ------------------------------------------------------------------------
    private int getPosByTag(String s) {
        // An empty or null letter matches nothing.
        if (TextUtils.isEmpty(s)) {
            return -1;
        }
        // A linear scan returns the first match, so when several rows share a letter, the earliest
        // row is chosen.
        for (int i = 0; i < mAdapter.getItemList().size(); i++) {
            if (s.equals(mAdapter.getItemList().get(i).getSortLetters())) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from the add screen with request code 100 triggers a refresh, whatever the
        // result code, so a cancelled add also reloads from the local store.
        if (requestCode == 100) {
            refresh();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
