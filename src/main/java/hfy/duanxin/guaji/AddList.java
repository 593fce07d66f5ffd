/*
 * Lets the user pick contacts to add to one contact group. onCreate reads the group id and name
 * from the intent and wires the title bar, search box and save/cancel buttons. It then calls
 * initWidget to bind the list, letter sidebar and select-all/invert radios, and initData to fill
 * mContactList with every local contact not already in that group. initContacts shows either that
 * list or a search-filtered subset through a new ContactListAdapter; both lists hold the same
 * ContactInfo objects, so checks made while filtered persist. enter() adds each checked contact to
 * the group, clears the application's cached lists and finishes with result 101.
 */
package hfy.duanxin.guaji;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import hfy.duanxin.guaji.adapter.ContactListAdapter;
import hfy.duanxin.guaji.contacts.ContactGroup;
import hfy.duanxin.guaji.contacts.ContactInfo;
import hfy.duanxin.guaji.contacts.widget.SideBar;
import hfy.duanxin.guaji.utils.HfyApplication;

import java.util.ArrayList;
import java.util.List;

public class AddList extends AppCompatActivity implements SideBar.OnTouchingLetterChangedListener, TextWatcher {
    private Context context;
    private RecyclerView rView;
    private ContactListAdapter mAdapter;   // 适配器
    private SideBar mSideBar;
    private Button btnEnter;
    private RadioButton radioAll,radioReverse;
    private TextView mDialog;
    private TextView tip1;
    private LinearLayout noData;
    private FrameLayout frameLayout;
    private TextView tvTitle;
    private ImageButton btn_back;
    private ImageButton btn_adds;
    private EditText tv_searchContent;
    private ImageView iv_searchClose;
    private ImageView iv_delContact, iv_addContact;
    private TextView tv_delContact, tv_addContact;
    private LinearLayout ll_delContact,ll_addContact;

    private ConstraintLayout cl_searchBox;

    /**
     * Full contact list, taken from the HfyApplication cache, or loaded from the device when that
     * cache is null or empty.
     */
    private List<ContactInfo> contactList = new ArrayList<>();
    /**
     * Candidates offered for selection, meaning contacts not yet in mGroupId. enter() reads the
     * checked flags from this list, whatever the adapter is currently showing.
     */
    private List<ContactInfo> mContactList = new ArrayList<>();
    private Integer mGroupId;
    private String mGroupName;
    /**
     * Tracks whether cl_searchBox is showing; btn_adds toggles it and the close icon resets it.
     */
    private Boolean isShowSearch = false;
    private List<ContactInfo> searchList = new ArrayList<>();;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_list);
        context = this;

        // getExtras() is dereferenced directly, so the launching intent must carry extras. getInt
        // yields 0 when mGroupId is absent.
        mGroupId = getIntent().getExtras().getInt("mGroupId");
        mGroupName = getIntent().getExtras().getString("mGroupName");

        tvTitle = (TextView) findViewById(R.id.label_title);
        tvTitle.setText("加入成员");

        btn_back = (ImageButton) findViewById(R.id.btn_back);
        btn_back.setBackgroundResource(R.drawable.ic_btn_close);

        btn_adds = (ImageButton)findViewById(R.id.btn_adds);
        btn_adds.setBackgroundResource(R.drawable.ic_btn_search);
        btn_adds.setVisibility(View.VISIBLE);


        btn_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });


        cl_searchBox = (ConstraintLayout) findViewById(R.id.cl_searchBox);

        tv_searchContent = (EditText)findViewById(R.id.tv_searchContent);
        iv_searchClose = (ImageView)findViewById(R.id.iv_searchClose);



        btn_adds.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(isShowSearch){
                    cl_searchBox.setVisibility(View.GONE);
                    isShowSearch = false;
                }else{
                    cl_searchBox.setVisibility(View.VISIBLE);
                    isShowSearch = true;
                }

            }
        });


        iv_searchClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clearing the text first fires afterTextChanged with an empty string, which
                // restores the full candidate list before the box is hidden.
                tv_searchContent.setText("");
                HfyApplication.hideKeyboard((Activity) context);
                cl_searchBox.setVisibility(View.GONE);
                isShowSearch = false;

            }
        });



        tv_searchContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
               // A non-empty query rebuilds searchList by substring match on the name, or on the
               // number after ContactGroup.replaceSpaceStr. For example, typing 138 keeps a
               // contact whose number contains 138 anywhere. Matching is case-sensitive, and an
               // empty query shows mContactList again.
               String str = tv_searchContent.getText().toString();
               if(str.length()>=1){
                   searchList = new ArrayList<>();;

                   for(int i = 0, len= mContactList.size(); i<len; i++){

                       String contactName = mContactList.get(i).getContactName();
                       String contactNumber = ContactGroup.replaceSpaceStr(mContactList.get(i).getUserNumber());
                       if( contactName.contains(str) || contactNumber.contains(str)){
                           searchList.add(mContactList.get(i));
                       }
                   }

                   initContacts(searchList);
               }else{
                   initContacts(mContactList);
               }

            }
        });


        ll_addContact = (LinearLayout)findViewById(R.id.ll_addContact);
        iv_addContact = (ImageView)findViewById(R.id.iv_addContact);
        tv_addContact = (TextView)findViewById(R.id.tv_addContact);
        iv_addContact.setBackgroundResource(R.drawable.ic_btn_savecontact);
        tv_addContact.setText("保存");
        ll_addContact.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                enter();
            }
        });



        ll_delContact = (LinearLayout)findViewById(R.id.ll_delContact);
        iv_delContact = (ImageView)findViewById(R.id.iv_delContact);
        tv_delContact = (TextView)findViewById(R.id.tv_delContact);
        iv_delContact.setBackgroundResource(R.drawable.ic_btn_closecontact);
        tv_delContact.setText("取消");
        ll_delContact.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });


        btnEnter = (Button)findViewById(R.id.btnEnter);
        btnEnter.setText("确定");
        btnEnter.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
              enter();
            }
        });




        initWidget();
        initData();

        // Gives dark status-bar icons over a layout drawn under a transparent status bar.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getWindow().setStatusBarColor(Color.TRANSPARENT);

    }



    /**
     * Dropping both cached lists makes the next initData reload contacts from the device through
     * ContactGroup.
     */
    public void refresh(){
        ((HfyApplication)getApplication()).contactList = null;
        ((HfyApplication)getApplication()).groupList = null;

        initData();
    }

    private  void initData() {
        // This is the cached list object itself, so its ContactInfo entries are the same objects
        // the application holds.
        contactList = ((HfyApplication)getApplication()).contactList;

        ContactGroup contactGroup = new ContactGroup(context);
        if(contactList == null || contactList.size() < 1){
            contactList = contactGroup.GetLocalContact();
            ((HfyApplication)getApplication()).contactList = contactList;
        }

        int len = contactList.size();
        for(int i=0 ; i<len;i++){
            // Only contacts outside the target group become candidates, each with its checked flag
            // cleared. Because these are the cached objects, the cleared flag also lands in the
            // application cache.
            if(!contactGroup.isInGroup(contactList.get(i), mGroupId)){
                mContactList.add(contactList.get(i));
                mContactList.get(mContactList.size()-1).setIsChecked(false);
            }

        }

        initContacts(mContactList);
    }

    /**
     * Builds a fresh adapter on every call. An empty list hides the list and the sidebar frame and
     * shows noData instead; its empty adapter keeps select-all and invert off the previous list.
     */
    private void initContacts(List list){
        if(list.size()>=1){
            noData.setVisibility(View.GONE);
            rView.setVisibility(View.VISIBLE);
            frameLayout.setVisibility(View.VISIBLE);

            rView.setLayoutManager(new LinearLayoutManager(context));
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);

            rView.setLayoutManager(layoutManager);
            mAdapter = new ContactListAdapter(context, list);
            // position indexes the adapter's own list, which may be searchList. The ContactInfo it
            // returns is the same object held in mContactList, so enter() sees the check.
            mAdapter.setOnItemClickListener(new ContactListAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position, boolean isChecked) {
                    ((ContactInfo) mAdapter.getItem(position)).setIsChecked(isChecked);

                }
            });
            rView.setAdapter(mAdapter);
        }else{
            mAdapter = new ContactListAdapter(context, list);
            noData.setVisibility(View.VISIBLE);
            rView.setVisibility(View.GONE);
            frameLayout.setVisibility(View.GONE);
        }
    }

    private void initWidget() {
        mSideBar = (SideBar)findViewById(R.id.school_friend_sidrbar);
        mDialog = (TextView)findViewById(R.id.school_friend_dialog);
        frameLayout = (FrameLayout) findViewById(R.id.frameNav);
        rView = (RecyclerView) findViewById(R.id.slv_contactList);
        noData = (LinearLayout)findViewById(R.id.noData);
        tip1 = (TextView)findViewById(R.id.tip1);
        mSideBar.setTextView(mDialog);
        mSideBar.setOnTouchingLetterChangedListener(this);

        radioAll = (RadioButton) findViewById(R.id.radioAll);
        radioReverse = (RadioButton) findViewById(R.id.radioReverse);

        // The label decides the mode. While it reads 全选, every row the adapter currently holds is
        // checked and the label becomes 取消; any other label unchecks them all and restores 全选.
        // With a search active, only the filtered rows change.
        radioAll.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(radioAll.getText().equals("全选")){
                    for(int i = 0, len=mAdapter.getItemCount(); i<len;i++){
                        ((ContactInfo) mAdapter.getItem(i)).setIsChecked(true);
                    }
                    radioAll.setText("取消");
                }else {
                    for(int i = 0, len=mAdapter.getItemCount(); i<len;i++){
                        ((ContactInfo) mAdapter.getItem(i)).setIsChecked(false);
                    }
                    radioAll.setText("全选");
                }
                mAdapter.notifyDataSetChanged();
            }
        });


        // Inverts each row the adapter holds; rows checked, unchecked, checked become unchecked,
        // checked, unchecked.
        radioReverse.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                for(int i = 0, len=mAdapter.getItemCount(); i<len;i++){
                    if(((ContactInfo) mAdapter.getItem(i)).getIsChecked()){
                        ((ContactInfo) mAdapter.getItem(i)).setIsChecked(false);
                    }else{
                        ((ContactInfo) mAdapter.getItem(i)).setIsChecked(true);
                    }

                }

                mAdapter.notifyDataSetChanged();
            }
        });

        Button btnEnter = (Button)findViewById(R.id.btnEnter);
        btnEnter.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
               enter();
            }
        });


    }

    /**
     * With no candidates nothing is written, but refresh and finish still run. Each checked
     * contact is added through ContactGroup.addContactToGroup by its contact id.
     */
    private void enter(){
        if(mContactList.size()>=1){
            ContactGroup contactGroup = new ContactGroup(context);

            for(int i = 0, len=mContactList.size(); i<len;i++){
                if(mContactList.get(i).getIsChecked()){
                    contactGroup.addContactToGroup(mContactList.get(i).getContactId(), mGroupId);
                }

            }

        }
        refresh();
        Intent backIntent = new Intent(context, ContactList.class);
        backIntent.putExtra("mGroupId", mGroupId);
        backIntent.putExtra("mGroupName",mGroupName);

        // Result code 101 is returned to the activity that launched this one.
        setResult(101);
        finish();
    }


    // 设置搜索访问点
    @Override
    public void onTouchingLetterChanged(String s) {
        // 该字母首次出现的位置
        int position = 0;
        // With no adapter yet, position stays 0 and the list scrolls to the top.
        if (mAdapter != null) {
            position = getPosByTag(s);
        }
        // A found letter scrolls that row to the top edge. An unmatched letter scrolls only when
        // it contains #, jumping to the first row; otherwise the list stays where it is.
        if (position != -1) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) rView.getLayoutManager();
            layoutManager.scrollToPositionWithOffset(position, 0); // 滑动到该位置
        } else if (s.contains("#")) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) rView.getLayoutManager();
            layoutManager.scrollToPositionWithOffset(0, 0); // 滑动到首部
        }
    }

    /**
     * Returns the first index in the adapter's list whose sort letter equals tag, or -1 for an
     * empty tag or no match. For example, sort letters A, A, M give 2 for M.
     */
    private int getPosByTag(String tag) {
        if (TextUtils.isEmpty(tag)) {
            return -1;
        }

        for (int i = 0; i < mAdapter.getItemList().size(); i++) {
            if (tag.equals(mAdapter.getItemList().get(i).getSortLetters())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The activity's own TextWatcher callbacks are empty; search filtering runs in the anonymous
     * watcher attached to tv_searchContent.
     */
    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {

    }
}
