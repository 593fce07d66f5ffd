/*
 * Shows the phone's contact groups in a list, lets the user check groups and send to their
 * members, and manages groups and contacts through popup dialogs. initData takes contactList and
 * groupList from the caches on HfyApplication, or reloads them through ContactGroup when a cache
 * is null or empty, and appends a virtual group with id 0 for contacts in no group. refresh clears
 * both caches and reruns initData on a worker thread, then posts message 10001 so uiHandler
 * rebinds the list on the main thread. enter and the long-press send item mark contacts as checked
 * and hand the list to Send through hfyApplication.contactList. Nothing is loaded while
 * READ_CONTACTS is missing on Android 6.0 and later.
 */
package hfy.duanxin.guaji.ui.contactGroup;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import hfy.duanxin.guaji.AddList;
import hfy.duanxin.guaji.AllContactList;
import hfy.duanxin.guaji.ContactList;
import hfy.duanxin.guaji.DxTest;
import hfy.duanxin.guaji.DxVideo;
import hfy.duanxin.guaji.PageHelp;
import hfy.duanxin.guaji.R;
import hfy.duanxin.guaji.Send;
import hfy.duanxin.guaji.adapter.GroupListAdapter;
import hfy.duanxin.guaji.contacts.ContactGroup;
import hfy.duanxin.guaji.contacts.ContactInfo;
import hfy.duanxin.guaji.contacts.ContactUtils;
import hfy.duanxin.guaji.contacts.GroupInfo;
import hfy.duanxin.guaji.utils.CustomDialog;
import hfy.duanxin.guaji.utils.HfyApplication;

import java.util.ArrayList;
import java.util.List;

public class contactGroupFragment extends Fragment {
	private View view;
	private TextView tv_more;
	private TextView tv_allContact;
	private TextView tv_addContact;
	private TextView tv_addGroup;
	private Button btnEnter;
	private HfyApplication hfyApplication;
	/**
	 * After initData this field and hfyApplication.groupList are the same list object, and it is
	 * the list last handed to the adapter.
	 */
	private List<GroupInfo> groupList = new ArrayList<GroupInfo>();
	/**
	 * Shares one list object with hfyApplication.contactList after initData; the isChecked flag on
	 * each contact is how a selection reaches Send.
	 */
	private List<ContactInfo> contactList = new ArrayList<ContactInfo>();
	/**
	 * Replaced by a new adapter on every initContacts call; enter treats null as no groups
	 * selected.
	 */
	private GroupListAdapter mAdapter;
	private Context context;
	private RadioButton radioAll, radioReverse;
	/**
	 * Each dialog method reassigns these two fields to the buttons of the dialog it opens, so the
	 * submit listeners act on the dialog opened last.
	 */
	private Button btn_cancel, btn_submit;// 对话框确认取消按钮
	private EditText groupName, contactName, userNumber; // 分组名称、联系人名称、联系电话
	private CustomDialog mcDialog; // 添加联系人
	/**
	 * Holds both the add-group and the rename dialog, since both use the same layout.
	 */
	private CustomDialog mDialog; // 添加分组
	private CustomDialog mlDialog; // 长按菜单

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Keeps the root view because init and initWidget look up their widgets in it, so they
		// must run after this method.
		view = inflater.inflate(R.layout.fragment_contact_group, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// context and hfyApplication are set before init because the click handlers and initData
		// read both.
		context = getActivity();
		hfyApplication = (HfyApplication) getActivity().getApplication();
		init();
	}

	/**
	 * Also called from onResume, so it can run several times; setOnClickListener replaces the
	 * earlier listener rather than adding a second one.
	 */
	public void init() {
		tv_more = (TextView) view.findViewById(R.id.tv_more);
		tv_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMoreMenu(tv_more);
			}
		});
		tv_allContact = (TextView) view.findViewById(R.id.tv_allContact);
		tv_allContact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, AllContactList.class);
				intent.putExtra("source", "none");
				startActivity(intent);
			}
		});
		tv_addContact = (TextView) view.findViewById(R.id.tv_addContact);
		tv_addContact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMovie();
			}
		});
		tv_addGroup = (TextView) view.findViewById(R.id.tv_addGroup);
		tv_addGroup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTest();
			}
		});
		btnEnter = (Button) view.findViewById(R.id.btnEnter);
		btnEnter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				enter();
			}
		});
		// Loads the data and binds the adapter, or asks for the contacts permission and loads
		// nothing yet.
		getPermissionInfo();
		initWidget();
	}

	public void showMovie() {
		Intent intent = new Intent(context, DxVideo.class);
		startActivity(intent);
	}

	public void showTest() {
		Intent intent = new Intent(context, DxTest.class);
		startActivity(intent);
	}

	public void showMoreMenu(View v) {
		PopupMenu popupMenu = new PopupMenu(getActivity(), v, Gravity.RIGHT);
		MenuInflater inflater = popupMenu.getMenuInflater();
		inflater.inflate(R.menu.group_more_pop_menu, popupMenu.getMenu());
		popupMenu.show();
		// The listener is attached right after show, before the user can tap an item; it returns
		// false for every item.
		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {
					case R.id.addGroup:
						addContactGroup();
						break;
					case R.id.delGroup:
						delContactGroup();
						break;
					case R.id.addContact:
						addContact();
						break;
					case R.id.refresh:
						refresh();
						break;
					case R.id.faqs: {
						Intent intent = new Intent(context, PageHelp.class);
						startActivity(intent);
						break;
					}
					default:
						break;
				}

				return false;
			}
		});
	}

	/**
	 * 添加联系人
	 */
	private void addContact() {
		// Adds one phone contact from a dialog; without the read permission it shows an alert and
		// opens no dialog.
		if (!isReadContactsPermission())
			return;

		// 设置弹出框的宽度为屏幕宽度的80%
		Integer dialogWidth = (int) (getActivity().getWindowManager().getDefaultDisplay().getWidth() * 0.8);
		// For example, a 1080-pixel-wide display gives a dialog 864 pixels wide.
		mcDialog = new CustomDialog(context, dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT,
				R.layout.activity_add_contact_dialog, R.style.Theme_dialog, Gravity.CENTER, 0);
		// Non-cancelable, so taps outside do nothing; the key listener below still lets the back
		// key close the dialog by consuming it.
		mcDialog.setCancelable(false);
		mcDialog.show();
		mcDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
				if (i == KeyEvent.KEYCODE_BACK) {
					mcDialog.dismiss();
					return true;
				}
				return false;
			}
		});
		contactName = mcDialog.findViewById(R.id.et_contactName);
		userNumber = mcDialog.findViewById(R.id.et_userNumber);
		btn_cancel = mcDialog.findViewById(R.id.btn_cancel);
		btn_submit = mcDialog.findViewById(R.id.btn_submit);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mcDialog.dismiss();
			}
		});
		btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Submit is disabled while the input is checked so a second tap cannot add the
				// contact twice; each rejection turns it back on, and success closes the dialog
				// instead.
				btn_submit.setEnabled(false);
				String strName = contactName.getText().toString();
				String strNumber = userNumber.getText().toString();
				// getText().toString() gives a non-null string, so the empty comparison is the
				// test that rejects here.
				if (strName.equals(null) || strName.equals("")) {
					CustomDialog.showAlterDialog(context, "联系人名称不能为空", null);
					btn_submit.setEnabled(true);
					return;
				}
				// length() counts UTF-16 units, so 20 Chinese characters pass and 21 are rejected.
				if (strName.length() > 20) {
					CustomDialog.showAlterDialog(context, "联系人名称不能超过20个字符", null);
					btn_submit.setEnabled(true);
					return;
				}
				if (strNumber.equals(null) || strNumber.equals("")) {
					CustomDialog.showAlterDialog(context, "联系电话不能为空", null);
					btn_submit.setEnabled(true);
					return;
				}
				if (!ContactUtils.IsUserNumber(strNumber)) {
					CustomDialog.showAlterDialog(context, "请输入正确的手机号码", null);
					btn_submit.setEnabled(true);
					return;
				}

				// refresh reloads both caches, so the new contact shows up in the group counts.
				ContactUtils.addContact(context, strName, strNumber);
				mcDialog.dismiss();
				refresh();
			}
		});
	}


	/**
	 * 添加联系人分组
	 */
	private void addContactGroup() {
		// Same dialog flow as addContact, but with a single group-name field passed to
		// ContactGroup.addContactGroup.
		if (!isReadContactsPermission())
			return;

		// 设置弹出框的宽度为屏幕宽度的80%
		Integer dialogWidth = (int) (getActivity().getWindowManager().getDefaultDisplay().getWidth() * 0.8);
		mDialog = new CustomDialog(context, dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT,
				R.layout.activity_add_group_dialog, R.style.Theme_dialog, Gravity.CENTER, 0);
		mDialog.setCancelable(false);
		mDialog.show();
		mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
				if (i == KeyEvent.KEYCODE_BACK) {
					mDialog.dismiss();
					return true;
				}
				return false;
			}
		});

		groupName = mDialog.findViewById(R.id.et_groupName);
		btn_cancel = mDialog.findViewById(R.id.btn_cancel);
		btn_submit = mDialog.findViewById(R.id.btn_submit);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btn_submit.setEnabled(false);
				String strGroupName = groupName.getText().toString();
				if (strGroupName.equals(null) || strGroupName.equals("")) {
					CustomDialog.showAlterDialog(context, "组名不能为空", null);
					btn_submit.setEnabled(true);
					return;
				}
				if (strGroupName.length() > 20) {
					CustomDialog.showAlterDialog(context, "组名不能超过20个字符", null);
					btn_submit.setEnabled(true);
					return;
				}
				new ContactGroup(getActivity()).addContactGroup(strGroupName);
				mDialog.dismiss();
				refresh();
			}
		});
	}


	/**
	 * 删除选中的联系人分组
	 */
	private void delContactGroup() {
		// Deletes every group whose check flag is set in groupList, and only after the user
		// confirms.
		CustomDialog.showConfirmDialog(context, "确定删除选中的分组吗？", new CustomDialog.ResultCallBack() {
			@Override
			public void callback(boolean isConfirm) {
				if (isConfirm) {
					ContactGroup contactGroup = new ContactGroup(context);
					// Deleting goes through ContactGroup, not this list, so the size read once
					// stays valid for the whole loop.
					int size = groupList.size();
					for (int i = 0; i < size; i++) {
						if (groupList.get(i).getIsChecked()) {
							contactGroup.delContactGroup(groupList.get(i).getGroupId());
						}
					}
					refresh();
				}
			}
		});

	}

	/**
	 * 重命名某一特定分组
	 */
	private void renameContactGroup(int mGroupId, String mGroupName) {
		// 设置弹出框的宽度为屏幕宽度的80%
		Integer dialogWidth = (int) (getActivity().getWindowManager().getDefaultDisplay().getWidth() * 0.8);
		// Reuses the add-group layout prefilled with the current name, and passes the old name,
		// new name and id to ContactGroup.
		mDialog = new CustomDialog(context, dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT,
				R.layout.activity_add_group_dialog, R.style.Theme_dialog, Gravity.CENTER, 0);
		mDialog.setCancelable(false);
		mDialog.show();
		mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
				if (i == KeyEvent.KEYCODE_BACK) {
					mDialog.dismiss();
					return true;
				}
				return false;
			}
		});
		groupName = mDialog.findViewById(R.id.et_groupName);
		btn_cancel = mDialog.findViewById(R.id.btn_cancel);
		btn_submit = mDialog.findViewById(R.id.btn_submit);
		// The prefilled name lets the user edit it rather than retype it; an unchanged name passes
		// the checks and is still submitted.
		groupName.setText(mGroupName);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btn_submit.setEnabled(false);
				String strGroupName = groupName.getText().toString();
				if (strGroupName.equals(null) || strGroupName.equals("")) {
					CustomDialog.showAlterDialog(context, "组名不能为空", null);
					btn_submit.setEnabled(true);
					return;
				}
				if (strGroupName.length() > 20) {
					CustomDialog.showAlterDialog(context, "组名不能超过20个字符", null);
					btn_submit.setEnabled(true);
					return;
				}
				new ContactGroup(getActivity()).renameContactGroup(mGroupName, strGroupName, mGroupId);
				mDialog.dismiss();
				refresh();
			}
		});
	}


	/**
	 * 初始化联系人和分组数据
	 */
	public void initData() {
		// The fields now alias the application caches; only a cache that is null or empty is
		// reloaded. This runs on the main thread from getPermissionInfo and on a worker thread
		// from MyThread.
		contactList = hfyApplication.contactList;
		groupList = hfyApplication.groupList;
		if (contactList == null || contactList.size() < 1) {
			ContactGroup contactGroup = new ContactGroup(context);
			// Stored back at once so the group counting below and later calls see the same list.
			contactList = contactGroup.GetLocalContact();
			hfyApplication.contactList = contactList;
		}
		// Checked separately from the contacts, so groups can be rebuilt from a contact list that
		// was already cached.
		if (groupList == null || groupList.size() < 1) {
			ContactGroup contactGroup = new ContactGroup(getActivity());
			groupList = contactGroup.getAllGroupInfo();
			// The second overload receives both lists, and its result replaces the list from the
			// first call.
			groupList = contactGroup.getAllGroupInfo(contactList, groupList);
			// The virtual group uses id 0; enter and the long-press menu treat id 0 as contacts
			// with an empty GroupId list.
			GroupInfo groupInfo = new GroupInfo();
			groupInfo.setGroupId(0);
			groupInfo.setGroupName("未分组联系人");
			// For example, 5 contacts of which 2 have no group give a count of 2.
			int count = 0;
			int size = contactList.size();
			for (int i = 0; i < size; i++) {
				if (contactList.get(i).GroupId.size() == 0) {
					count++;
				}
			}
			groupInfo.setCount(count);
			// Added last, so the virtual group is the final row of the list.
			groupList.add(groupInfo);
			hfyApplication.groupList = groupList;
		}
	}

	/**
	 * 加载联系人分组
	 *
	 * @param mGroupList 分组列表
	 */
	public void initContacts(List mGroupList) {
		// Looks up the RecyclerView through the activity rather than this fragment's view.
		final RecyclerView recyclerView = (RecyclerView) getActivity().findViewById(R.id.slv_groupList);
		recyclerView.setLayoutManager(new LinearLayoutManager(context));
		recyclerView.setLayoutManager(new LinearLayoutManager(context));
		// A new adapter is built on each call, so listeners and check state come from the items
		// passed in.
		mAdapter = new GroupListAdapter(context, mGroupList);
		//点击事件的监听
		mAdapter.setOnItemClickListener(new GroupListAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position, boolean isChecked, boolean isNeedJump) {
				// Copies the row's check state into its item, where enter, delContactGroup and the
				// radio buttons read it.
				mAdapter.getItem(position).setIsChecked(isChecked);
				if (isNeedJump) {
					// Opens the group's member list with its id and name as extras "mGroupId" and
					// "mGroupName".
					int fromGroupId = mAdapter.getItem(position).getGroupId();
					String fromGroupName = mAdapter.getItem(position).getGroupName();
					Intent intent = new Intent();
					intent.setClass(getActivity(), ContactList.class);
					intent.putExtra("mGroupId", fromGroupId);
					intent.putExtra("mGroupName", fromGroupName);
					startActivity(intent);
				}
			}
		});
		//长按事件的监听
		mAdapter.setOnItemLongClickListener(new GroupListAdapter.OnItemLongClickListener() {
			@Override
			public void onItemLongClick(View view, int position) {
				int fromGroupId = mAdapter.getItem(position).getGroupId();
				String fromGroupName = mAdapter.getItem(position).getGroupName();
				// Hands id and name on, since the menu works on one group regardless of check
				// state.
				showLongClickMenu(view, fromGroupId, fromGroupName);
			}
		});
		recyclerView.setAdapter(mAdapter);
	}

	/**
	 * 初始化按钮
	 */
	private void initWidget() {
		// Wires select-all, invert and send; the radio handlers use mAdapter, which
		// getPermissionInfo sets only when it loads.
		radioAll = view.findViewById(R.id.radioAll);
		radioReverse = view.findViewById(R.id.radioReverse);
		radioAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button's label is its state: "全选" checks every row and switches to "取消",
				// otherwise every row is cleared and the label goes back.
				if (radioAll.getText().equals("全选")) {
					int size = mAdapter.getItemCount();
					for (int i = 0; i < size; i++) {
						mAdapter.getItem(i).setIsChecked(true);
					}
					radioAll.setText("取消");
				} else {
					int size = mAdapter.getItemCount();
					for (int i = 0; i < size; i++) {
						mAdapter.getItem(i).setIsChecked(false);
					}
					radioAll.setText("全选");
				}
				// Rows are redrawn once after the loop rather than for each item.
				mAdapter.notifyDataSetChanged();
			}
		});
		radioReverse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips each row, so rows 1 and 3 checked out of 4 become rows 2 and 4.
				int size = mAdapter.getItemCount();
				for (int i = 0; i < size; i++) {
					if (mAdapter.getItem(i).getIsChecked()) {
						mAdapter.getItem(i).setIsChecked(false);
					} else {
						mAdapter.getItem(i).setIsChecked(true);
					}
				}
				mAdapter.notifyDataSetChanged();
			}
		});
		Button mButton = (Button) view.findViewById(R.id.btnEnter);
		// Sets the btnEnter listener again, replacing the one from init; both call enter.
		mButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				enter();
			}
		});
	}

	/**
	 * 传递定向群发联系人列表到群发页面
	 */
	private void enter() {
		//获取选中状态的分组联系人信息
		ContactGroup contactGroup = new ContactGroup(context);
		// Collects the ids of checked groups, which can include the virtual id 0.
		List<Integer> selectedGroupIds = new ArrayList<Integer>();
		if (mAdapter != null) {
			for (int i = 0; i < mAdapter.getItemCount(); i++) {
				if (mAdapter.getItem(i).getIsChecked()) {
					selectedGroupIds.add(mAdapter.getItem(i).getGroupId());
				}
			}
		}
		//让所有联系人初始化未选中
		int size = contactList.size();
		// All contacts are cleared first so flags from an earlier send do not carry over.
		for (int i = 0; i < size; i++) {
			contactList.get(i).setIsChecked(false);
		}
		if (selectedGroupIds.size() > 0) {
			// When every group is checked, every contact is marked without membership tests; this
			// also covers contacts in no group, since the virtual group is one of the rows.
			if (mAdapter.getItemCount() == selectedGroupIds.size()) {
				for (int i = 0; i < contactList.size(); i++) {
					contactList.get(i).setIsChecked(true);
				}
			} else {
				// Otherwise a contact is marked if it matches any selected group. For example,
				// with ids {0, 3}, a contact with an empty GroupId is marked through 0 and a
				// contact in group 3 through isInGroup; others stay cleared.
				for (int i = 0; i < contactList.size(); i++) {
					for (int j = 0; j < selectedGroupIds.size(); j++) {
						// The Integer is unboxed for the comparison with 0, so this is a numeric
						// test.
						if (selectedGroupIds.get(j) == 0) { //因为未分组联系人，虚拟的分组Id
							if (contactList.get(i).GroupId.size() == 0) {
								contactList.get(i).setIsChecked(true);
							}
						} else if (contactGroup.isInGroup(contactList.get(i), selectedGroupIds.get(j))) {
							contactList.get(i).setIsChecked(true);
						}
					}
				}
			}
		}
		// The selection travels through the application field; the intent carries no extras.
		hfyApplication.contactList = contactList;
		Intent intent = new Intent();
		intent.setClass(getActivity(), Send.class);
		startActivity(intent);
	}

	/**
	 * 长按某个分组时显示操作菜单
	 */
	private void showLongClickMenu(View v, int mGroupId, String mGroupName) {
		// 设置弹出框的宽度为屏幕宽度的60%
		Integer dialogWidth = (int) (getActivity().getWindowManager().getDefaultDisplay().getWidth() * 0.6);
		// For example, a 1080-pixel-wide display gives a menu 648 pixels wide.
		mlDialog = new CustomDialog(context, dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT,
				R.layout.dialog_pop_group_menu, R.style.Theme_dialog, Gravity.CENTER, 0);
		mlDialog.show();
		mlDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
				if (i == KeyEvent.KEYCODE_BACK) {
					mlDialog.dismiss();
					return true;
				}
				return false;
			}
		});
		TextView tv_sendSMS = mlDialog.findViewById(R.id.tv_sendSMS);
		TextView tv_detail = mlDialog.findViewById(R.id.tv_detail);
		TextView tv_rename = mlDialog.findViewById(R.id.tv_rename);
		TextView tv_addContact = mlDialog.findViewById(R.id.tv_addContact);
		TextView tv_delGroup = mlDialog.findViewById(R.id.tv_delGroup);
		// One Intent serves all five items; each item sets its target class and extras itself
		// before starting it.
		final Intent intent = new Intent();
		tv_sendSMS.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// As in enter(): only this group's contacts (id 0: those in no group) go checked to Send.
				ContactGroup contactGroup = new ContactGroup(context);
				for (ContactInfo contact : contactList) {
					contact.setIsChecked(mGroupId == 0 ? contact.GroupId.size() == 0 : contactGroup.isInGroup(contact, mGroupId));
				}
				hfyApplication.contactList = contactList;
				intent.setClass(context, Send.class);
				startActivity(intent);
				mlDialog.dismiss();
			}
		});
		tv_detail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same target and extras as a plain tap on the row.
				intent.setClass(context, ContactList.class);
				intent.putExtra("mGroupId", mGroupId);
				intent.putExtra("mGroupName", mGroupName);
				startActivity(intent);
				mlDialog.dismiss();
			}
		});
		tv_rename.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The rename dialog only opens here; this refresh runs before a new name is
				// entered, and the dialog's submit refreshes again.
				renameContactGroup(mGroupId, mGroupName);
				refresh();
				mlDialog.dismiss();
			}
		});
		tv_addContact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				intent.setClass(context, AddList.class);
				intent.putExtra("mGroupId", mGroupId);
				intent.putExtra("mGroupName", mGroupName);
				startActivity(intent);
				mlDialog.dismiss();
			}
		});
		tv_delGroup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The group name is quoted in the prompt; the menu closes right away without
				// waiting for the answer.
				CustomDialog.showConfirmDialog(context, "确定删除分组“" + mGroupName + "”吗？", new CustomDialog.ResultCallBack() {
					@Override
					public void callback(boolean isConfirm) {
						if (isConfirm) {
							ContactGroup contactGroup = new ContactGroup(context);
							contactGroup.delContactGroup(mGroupId);
							refresh();
						}
					}
				});
				mlDialog.dismiss();
			}
		});
	}

	/**
	 * 重新初始化联系人分组
	 */
	public void refresh() {
		// Returns at once; the list is rebound later, when uiHandler gets message 10001.
		new MyThread().start();
	}

	/**
	 * 在主线程中更新UI
	 */
	private Handler uiHandler = new Handler() {
		// The no-argument Handler binds to the looper of the thread that builds the fragment, the
		// main thread, so handleMessage can touch views.
		@Override
		public void handleMessage(Message msg) {

			// 10001 is the only code sent, by MyThread once initData has finished.
			if (msg.what == 10001) {
				// groupList was rebuilt by initData on the worker thread; the main thread reads it
				// only after the message arrives.
				hfyApplication.groupList = groupList;
				initContacts(groupList);
			}
		}
	};

	/*
	 * 创建一个线程，用于重新初始化联系人分组
	 * */
	public class MyThread extends Thread {
		/**
		 * Clearing both caches forces initData to reload contacts and groups through ContactGroup
		 * instead of reusing them.
		 */
		@Override
		public void run() {
			super.run();
			hfyApplication.contactList = null;
			hfyApplication.groupList = null;
			initData();
			Message message = new Message();
			message.what = 10001;
			uiHandler.sendMessage(message);
		}
	}

	/*
	 * 提示用户开通系统所需权限
	 * */
	public void getPermissionInfo() {
		// Below Android 6.0 the permission is granted at install, so the list loads without a
		// check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
				// Asks for read and write with request code 1005; this class handles no result,
				// and onResume calls init again once read access is granted.
				ActivityCompat.requestPermissions(getActivity(),
						new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS},
						1005);
				return;
			}
		}

		// A failed load is reported; the list is still bound with whatever groupList holds, which
		// may be the empty starting list.
		try {
			// initData may read the system contacts, so any exception is caught and shown as an
			// alert.
			initData();
		} catch (Exception e) {
			CustomDialog.showAlterDialog(context, "读取通讯录失败", null);
		}
		initContacts(groupList);
	}

	/*
	 * 判断是否开通了读取权限
	 * */
	public boolean isReadContactsPermission() {
		// Used by the add dialogs to stop early with an alert; it does not request the permission.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				&& ContextCompat.checkSelfPermission(getActivity(),
				Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
			CustomDialog.showAlterDialog(context, "您当前没有授权读写通讯录！", null);
			return false;
		}
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// init runs here as well as in onActivityCreated. On first display it runs twice, and
		// after the permission is granted at the prompt it reloads the list; a refusal is not asked
		// again on every resume.
		if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
			init();
		}
	}
}
