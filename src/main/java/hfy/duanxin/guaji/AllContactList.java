/*
 * Lets the user tick contacts from a cached or freshly loaded phone contact list, then either
 * returns the ticked numbers to the caller or keeps the selection in the application for sending.
 * onCreate reads the "source" extra, wires the search box and buttons, then runs initWidget before
 * initData because initContacts needs the views that initWidget looks up. The selection lives in
 * each ContactInfo's checked flag. contactList is the same object as HfyApplication.contactList,
 * so ticks made here are seen by anything else that reads that field. The search watcher filters
 * contactList into searchList and rebuilds the adapter, and the side bar scrolls to the first row
 * whose sort letter matches.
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

/**
 * 联系人通讯录选择列表
 */
public class AllContactList extends AppCompatActivity implements
        SideBar.OnTouchingLetterChangedListener,
        TextWatcher {
    private TextView tvTitle;
    private ImageButton btn_back, btn_adds;
    private SideBar mSideBar;
    private TextView mDialog;//右侧中间显示的字母
    private RadioButton radioAll, radioReverse;
    private FrameLayout frameLayout;
    private LinearLayout noData, ll_moreBottom;
    private TextView tip1;

    /**
     * Starts empty but initData replaces it with the list object held by HfyApplication, so flags
     * changed here also change the application's list.
     */
    private List<ContactInfo> contactList = new ArrayList<ContactInfo>();
    private RecyclerView rView;
    private ContactListAdapter mAdapter;

    private Button btnEnter;
    private Context context;
    /**
     * Read once in onCreate and defaults to "send"; it sets the button label, decides whether old
     * ticks are cleared in initData, and picks the branch taken in enter.
     */
    private String source;//联系人来源 send-通讯录 black-黑名单 white-白名单
    private ConstraintLayout cl_searchBox; //搜索输入框
    private EditText tv_searchContent; //搜索关键字
    private ImageView iv_searchClose; //搜索关闭图标
    /**
     * Tracks only whether the box is visible; the search text is cleared separately by the close
     * icon.
     */
    private Boolean isShowSearch = false; //是否显示搜索框
    /**
     * Rebuilt on every non-empty key and holds the same ContactInfo objects as contactList, so a
     * tick made in a filtered view also applies to the full list.
     */
    private List<ContactInfo> searchList = new ArrayList<ContactInfo>(); //搜索关键字列表

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_list);
        context = this;

        // 来源参数
        source = this.getIntent().getExtras().getString("source", "send");

        //标题
        tvTitle = findViewById(R.id.label_title);
        tvTitle.setText("全部联系人");

        //返回图标
        btn_back = findViewById(R.id.btn_back);

        btn_adds = findViewById(R.id.btn_adds);
        // On this screen the title bar's right-hand button is turned into the search toggle.
        btn_adds.setBackgroundResource(R.drawable.ic_btn_search);
        btn_adds.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //搜索输入框
        cl_searchBox = findViewById(R.id.cl_searchBox);
        tv_searchContent = findViewById(R.id.tv_searchContent);
        iv_searchClose = findViewById(R.id.iv_searchClose);
        btn_adds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShowSearch)
                {
                    //如果显示
                    cl_searchBox.setVisibility(View.GONE);
                    isShowSearch = false;
                }
                else
                {
                    //如果不显示
                    cl_searchBox.setVisibility(View.VISIBLE);
                    isShowSearch = true;
                }
            }
        });

        //关闭搜索输入框
        iv_searchClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged with an empty key, which puts the full
                // contactList back in the list.
                tv_searchContent.setText("");
                HfyApplication.hideKeyboard((Activity) context);
                cl_searchBox.setVisibility(View.GONE);
                isShowSearch = false;
            }
        });

        //底部
        ll_moreBottom = findViewById(R.id.ll_moreBottom);
        ll_moreBottom.setVisibility(View.GONE);

        //输入关键字监听
        tv_searchContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Case-sensitive substring match on the contact name or on the number as returned
                // by ContactGroup.replaceSpaceStr; for example, key "张" keeps every contact whose
                // name contains 张.
                String key = tv_searchContent.getText().toString();
                if (key.length() >= 1) {
                    searchList = new ArrayList<>();
                    int len = contactList.size();
                    for (int i = 0; i < len; i++) {
                        String userName = contactList.get(i).getContactName();
                        String userNumber = ContactGroup.replaceSpaceStr(contactList.get(i).getUserNumber());
                        if (userName.contains(key) || userNumber.contains(key)) {
                            searchList.add(contactList.get(i));
                        }
                    }

                    // Each result gets a new adapter, so select-all, invert and the side bar then
                    // work only on the rows currently shown.
                    initContacts(searchList);
                } else {
                    initContacts(contactList);
                }

            }
        });


        btnEnter = findViewById(R.id.btnEnter);
        btnEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enter();
            }
        });

        // Black- and white-list callers get a confirm label; in send mode the button keeps the
        // text from the layout.
        if (source.equals("black") || source.equals("white")){
            btnEnter.setText("确定");
        }

        //初始化界面
        initWidget();
        //初始化数据
        initData();

        //布局延伸到状态栏，状态栏使用深色图标
        View decorView = getWindow().getDecorView();
        // The layout draws under the status bar with dark icons; together with the transparent
        // colour set below, this gives an immersive bar.
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decorView.setSystemUiVisibility(uiOptions);

        //沉浸状态栏
        getWindow().setStatusBarColor(Color.TRANSPARENT);

    }

    private void initData() {
        // Uses the application-wide cache first, and reads the device contacts through
        // ContactGroup only when the cache is null or empty, then stores that result back in the
        // cache.
        contactList = ((HfyApplication) getApplication()).contactList;
        ContactGroup contactGroup = new ContactGroup(context);
        if (contactList == null || contactList.size() < 1) {
            contactList = contactGroup.GetLocalContact();
            ((HfyApplication) getApplication()).contactList = contactList;
        }

        // When picking for a black or white list, earlier ticks (for example from a send
        // selection) are cleared so only contacts ticked now are returned; send mode keeps earlier
        // ticks.
        if ((source.equals("black") || source.equals("white")) && contactList.size()>0)
        {
            for (int i=0; i<contactList.size();i++)
            {
                if (contactList.get(i).isChecked)
                {
                    contactList.get(i).setIsChecked(false);
                }
            }
        }
        initContacts(contactList);

    }

    /**
     * Shows either the list or the empty-state view. A new ContactListAdapter is built in both
     * cases, so mAdapter always wraps the last list passed in.
     */
    private void initContacts(List list) {
        if (list.size() >= 1) {
            noData.setVisibility(View.GONE);
            rView.setVisibility(View.VISIBLE);
            frameLayout.setVisibility(View.VISIBLE);

            rView.setLayoutManager(new LinearLayoutManager(context));
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            rView.setLayoutManager(layoutManager);
            mAdapter = new ContactListAdapter(context, list);
            mAdapter.setOnItemClickListener(new ContactListAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View v, int position, boolean isChecked) {
                    // The position indexes the adapter's current list, which may be searchList,
                    // and the new checked state is written straight onto that shared ContactInfo.
                    ContactInfo model = (ContactInfo) mAdapter.getItem(position);
                    model.setIsChecked(isChecked);
                }
            });
            rView.setAdapter(mAdapter);
        } else {
            // An adapter is still made for an empty result, so the select-all, invert and
            // getPosByTag loops see zero items instead of the previous list.
            mAdapter = new ContactListAdapter(context, list);
            noData.setVisibility(View.VISIBLE);
            rView.setVisibility(View.GONE);
            frameLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up the list views and attaches the side bar listener and the select-all and invert
     * handlers.
     */
    private void initWidget() {

        mSideBar = findViewById(R.id.school_friend_sidrbar);
        mDialog = findViewById(R.id.school_friend_dialog);
        frameLayout = findViewById(R.id.frameNav);

        rView = findViewById(R.id.slv_contactList);
        noData = findViewById(R.id.noData);
        tip1 = findViewById(R.id.tip1);

        //设置右侧触摸监听
        mSideBar.setTextView(mDialog);
        mSideBar.setOnTouchingLetterChangedListener(this);

        radioAll = findViewById(R.id.radioAll);
        radioReverse = findViewById(R.id.radioReverse);

        radioAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guard checks the full list, but the loop below walks mAdapter, which may
                // hold only search results.
                if (contactList == null || contactList.size() < 1) {
                    return;
                }
                // The button text doubles as its state: "全选" means this click ticks every shown
                // row and changes the label to "取消"; any other text means untick all and change it
                // back.
                if (radioAll.getText().equals("全选")) {
                    int len = mAdapter.getItemCount();
                    for (int i = 0; i < len; i++) {
                        ContactInfo model = (ContactInfo) mAdapter.getItem(i);
                        model.setIsChecked(true);
                    }
                    radioAll.setText("取消");
                } else {
                    int len = mAdapter.getItemCount();
                    for (int i = 0; i < len; i++) {
                        ContactInfo model = (ContactInfo) mAdapter.getItem(i);
                        model.setIsChecked(false);
                    }
                    radioAll.setText("全选");
                }

                // Redraws every row so the check boxes show the changed flags.
                mAdapter.notifyDataSetChanged();
            }
        });

        radioReverse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contactList == null || contactList.size() < 1) {
                    return;
                }

                // Flips every shown row; with three rows shown and one ticked, two are ticked
                // afterwards.
                int len = mAdapter.getItemCount();
                for (int i = 0; i < len; i++) {
                    ContactInfo model = (ContactInfo) mAdapter.getItem(i);
                    if (model.getIsChecked()) {
                        model.setIsChecked(false);
                    } else {
                        model.setIsChecked(true);
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    //确认选择：黑名单、白名单返回号码，否则保存选择
    private void enter(){
        // Black or white list: joins the numbers of all ticked contacts in the whole contactList,
        // not just the filtered rows, each followed by a comma (for example "111,222,"). The
        // result is returned under "result" with result code 1 for black or 2 for white.
        if (source.equals("black") || source.equals("white")) {
            //黑名单、白名单
            StringBuilder result = new StringBuilder();
            if (contactList.size()>0)
            {
                for (int i=0; i<contactList.size(); i++)
                {
                    if (contactList.get(i).isChecked)
                    {
                        result.append(contactList.get(i).userNumber + ",");
                    }
                }
            }

            int type = 1;
            if (source.equals("white"))
                type = 2;

            Intent intent = new Intent();
            intent.putExtra("result", result.toString());
            setResult(type, intent);
            finish();

        } else if (source.equals("send")) {
            //发短信
            ((HfyApplication) getApplication()).contactList = contactList;
            finish();
        } else {
            ((HfyApplication) getApplication()).contactList = contactList;
            Intent intent = new Intent();
            intent.setClass(context, Send.class);
            intent.putExtra("sendTime", "");
            startActivity(intent);
        }
    }

    //监听右侧字母触摸定位
    @Override
    public void onTouchingLetterChanged(String s) {
        //该字母首次出现的位置
        int position = 0;
        // With no adapter yet, position stays 0, so the list jumps to the top.
        if (mAdapter != null)
            position = getPosByTag(s);
        // -1 means no row has that letter; then only "#" scrolls to the top, and any other missing
        // letter leaves the list where it is.
        if (position != -1) {
            ((LinearLayoutManager) rView.getLayoutManager()) //实现定位，  前顶部
                    .scrollToPositionWithOffset(position, 0);
        } else if (s.contains("#")) {
            ((LinearLayoutManager) rView.getLayoutManager()) //实现定位， 前顶部
                    .scrollToPositionWithOffset(0, 0);
        }
    }

    //根据字,跳转到指定位置
    private int getPosByTag(String tag) {
        // Scans the adapter's list and returns the first index whose sort letter equals the tag
        // exactly; that first match is where scrolling lands.
        if (TextUtils.isEmpty(tag)) return -1;
        for (int i = 0; i < mAdapter.getItemList().size(); i++) {
            String sortLetter = mAdapter.getItemList().get(i).getSortLetters();
            if (tag.equals(sortLetter)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * These activity-level watcher methods are empty; the search box uses its own anonymous
     * watcher in onCreate.
     */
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
