/*
 * Plain holder for one phone entry; ContactGroup fills the public fields directly, and the
 * adapters read and flip isChecked.
 */
package hfy.duanxin.guaji.contacts;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录中的一个号码。一个联系人有几个号码就有几条，它们的 ContactId 相同。
 * 实例由 ContactGroup.GetLocalContact() 生成；选中状态保存在这里，而不是列表行的视图里。
 */
public class ContactInfo {
    /** 是否被选中（群发、加入分组、黑白名单） */
    public boolean isChecked;
    /** 电话号码，保持通讯录里的写法（可能带空格） */
    public String userNumber;
    /** 联系人名称 */
    public String contactName;
    /** 通讯录中的 RAW_CONTACT_ID，分组成员关系按它读写 */
    public int ContactId;
    /** 所在分组的 id；不在任何分组时为空列表，不能为 null */
    public List<Integer> GroupId = new ArrayList<Integer>();
    /** 右侧字母栏用的首字母："A"-"Z"，其它为 "#" */
    public String sortLetters = "#";

    public String getContactName() {
        return contactName;
    }

    public String getUserNumber() {
        return userNumber;
    }

    public int getContactId() {
        return ContactId;
    }

    /**
     * selectAll and Fanxuan in ContactListAdapter use this pair, while the row clicks write the
     * field directly.
     */
    public boolean getIsChecked() {
        return isChecked;
    }

    public void setIsChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public String getSortLetters() {
        return sortLetters;
    }
}
