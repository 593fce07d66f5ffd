/*
 * Mutable bean for one group; ContactGroup sets the id, name and count, and GroupListAdapter reads
 * them and shows the check state.
 */
package hfy.duanxin.guaji.contacts;

/**
 * 通讯录中的一个联系人分组。id 为 0 的是界面上虚拟的“未分组联系人”，不是通讯录里的分组。
 */
public class GroupInfo {
    private int groupId;
    private String groupName;
    /** 分组内的号码条数，由 ContactGroup.getAllGroupInfo(contacts, groups) 统计 */
    private int count;
    private boolean isChecked;

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Read on every bind, so a change here shows after the next notify call.
     */
    public boolean getIsChecked() {
        return isChecked;
    }

    public void setIsChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }
}
