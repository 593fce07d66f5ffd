/*
 * Wraps ContentResolver calls on the system contacts provider. GetLocalContact reads names,
 * numbers and group memberships in one Data query, joins them by raw contact id and returns one
 * sorted ContactInfo per number. The getAllGroupInfo methods read the groups and count members
 * from those ContactInfo lists, so counts reflect the contacts as last loaded. The add, delete and
 * rename methods write straight to the provider and leave loaded objects untouched, so callers
 * reload to see changes.
 */
package hfy.duanxin.guaji.contacts;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 读写手机通讯录里的联系人和分组（ContactsContract）。
 * 联系人按 RAW_CONTACT_ID 识别：ContactInfo.ContactId 和分组成员关系（GroupMembership 数据行）用的是同一个 id。
 */
public class ContactGroup {
    /** GB2312 一级汉字按拼音排序，这些是各声母第一个字的区位码，最后一个是一级汉字的结束位置 */
    private static final int[] GB2312_LETTER_START = {
            0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1, 0xB9FE, 0xBBF7, 0xBFA6, 0xC0AC, 0xC2E8,
            0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6, 0xCBFA, 0xCDDA, 0xCEF4, 0xD1B9, 0xD4D1, 0xD7FA};
    /**
     * There are 23 letters against 24 table entries: letter i covers codes from entry i up to
     * entry i+1, so the last entry only closes the range and the lookup never indexes past the
     * array.
     */
    private static final String GB2312_LETTERS = "ABCDEFGHJKLMNOPQRSTWXYZ";

    private ContentResolver resolver;

    public ContactGroup(Context context) {
        this.resolver = context.getContentResolver();
    }

    /**
     * 去掉号码中的空格（通讯录里的号码常写成 "138 0013 8000"）
     */
    public static String replaceSpaceStr(String str) {
        // \s also removes tabs and line breaks; a null str throws NullPointerException.
        return str.replaceAll("\\s", "");
    }

    /**
     * 读取所有有电话号码的联系人，每个号码一条 ContactInfo，按首字母排序（"#" 在最后）。
     */
    public List<ContactInfo> GetLocalContact() {
        List<ContactInfo> contactList = new ArrayList<ContactInfo>();
        Map<Integer, String> names = new HashMap<Integer, String>();
        Map<Integer, List<Integer>> groupIds = new HashMap<Integer, List<Integer>>();
        List<Integer> phoneRawIds = new ArrayList<Integer>();
        List<String> phoneNumbers = new ArrayList<String>();

        // 姓名、号码、分组成员关系都在 Data 表里，按 MIMETYPE 区分，一次查出
        Cursor cursor = resolver.query(Data.CONTENT_URI,
                new String[]{Data.RAW_CONTACT_ID, Data.MIMETYPE, Data.DATA1},
                Data.MIMETYPE + " IN (?,?,?)",
                new String[]{StructuredName.CONTENT_ITEM_TYPE, Phone.CONTENT_ITEM_TYPE, GroupMembership.CONTENT_ITEM_TYPE},
                Data._ID);
        // The provider may return null; the result is then an empty list rather than an error.
        if (cursor == null) {
            return contactList;
        }
        try {
            while (cursor.moveToNext()) {
                int rawContactId = cursor.getInt(0);
                String mimeType = cursor.getString(1);
                if (StructuredName.CONTENT_ITEM_TYPE.equals(mimeType)) {
                    // If a raw contact has several name rows, the last one in _ID order wins.
                    names.put(rawContactId, cursor.getString(2));
                } else if (Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
                    // Phone rows with a null number are skipped; the two parallel lists always
                    // grow together, so index i pairs an id with its number.
                    if (cursor.getString(2) != null) {
                        phoneRawIds.add(rawContactId);
                        phoneNumbers.add(cursor.getString(2));
                    }
                } else {
                    // Only group membership rows reach here, because the query limits MIMETYPE to
                    // three types; for these, DATA1 holds the group's row id.
                    List<Integer> ids = groupIds.get(rawContactId);
                    if (ids == null) {
                        ids = new ArrayList<Integer>();
                        groupIds.put(rawContactId, ids);
                    }
                    ids.add(cursor.getInt(2));
                }
            }
        } finally {
            cursor.close();
        }

        // Driving the loop from phone rows means a contact with no number never appears, and one
        // with two numbers gives two entries sharing the same ContactId and GroupId values.
        for (int i = 0; i < phoneRawIds.size(); i++) {
            int rawContactId = phoneRawIds.get(i);
            ContactInfo contactInfo = new ContactInfo();
            contactInfo.ContactId = rawContactId;
            contactInfo.userNumber = phoneNumbers.get(i);
            // 没有姓名的联系人用号码当名称
            String name = names.get(rawContactId);
            contactInfo.contactName = (name == null || name.length() == 0) ? contactInfo.userNumber : name;
            if (groupIds.get(rawContactId) != null) {
                contactInfo.GroupId.addAll(groupIds.get(rawContactId));
            }
            // contactName is never null here, because the number used as fallback was checked
            // non-null.
            contactInfo.sortLetters = getSortLetter(contactInfo.contactName);
            contactList.add(contactInfo);
        }

        // Example: names "bob", "Amy" and a nameless contact shown as "13800138000" give letters
        // B, A and #, so the order is Amy, bob, 13800138000; two names with the same letter
        // compare ignoring case.
        Collections.sort(contactList, new Comparator<ContactInfo>() {
            @Override
            public int compare(ContactInfo a, ContactInfo b) {
                if (!a.sortLetters.equals(b.sortLetters)) {
                    if (a.sortLetters.equals("#")) {
                        return 1;
                    }
                    if (b.sortLetters.equals("#")) {
                        return -1;
                    }
                    return a.sortLetters.compareTo(b.sortLetters);
                }
                return a.contactName.compareToIgnoreCase(b.contactName);
            }
        });
        return contactList;
    }

    /**
     * 名称首字的首字母：英文字母取其大写；常用汉字（GB2312 一级字）取拼音首字母；其它为 "#"。
     */
    private static String getSortLetter(String name) {
        if (name.length() == 0) {
            return "#";
        }
        char first = name.charAt(0);
        // Only ASCII letters take this branch; full-width or accented letters fall through to the
        // GB2312 test.
        if ((first >= 'A' && first <= 'Z') || (first >= 'a' && first <= 'z')) {
            return String.valueOf(Character.toUpperCase(first));
        }
        try {
            // ASCII digits and symbols encode to one byte, so they skip the table and end as "#".
            byte[] bytes = String.valueOf(first).getBytes("GB2312");
            if (bytes.length == 2) {
                // The two bytes are joined big-endian into one code, masked first because Java
                // bytes are signed.
                int code = ((bytes[0] & 0xff) << 8) | (bytes[1] & 0xff);
                for (int i = 0; i < GB2312_LETTERS.length(); i++) {
                    // Codes below the first entry, or at or past the last, match no range and give
                    // "#".
                    if (code >= GB2312_LETTER_START[i] && code < GB2312_LETTER_START[i + 1]) {
                        return String.valueOf(GB2312_LETTERS.charAt(i));
                    }
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "#";
    }

    /**
     * 联系人是否在某个分组中
     */
    public boolean isInGroup(ContactInfo contactInfo, int groupId) {
        // Checks only the ids loaded by GetLocalContact, not the provider, so it misses changes
        // written since.
        return contactInfo.GroupId.contains(groupId);
    }

    /**
     * 把联系人加入分组。同一联系人的几个号码共用一个 ContactId，可能被连续加入多次，已在组内时不再重复写入。
     *
     * @return 是否新写入了成员关系
     */
    public boolean addContactToGroup(int contactId, int groupId) {
        // Example: calling this twice for a contact with two numbers inserts one row, then returns
        // false because the second query finds it.
        String selection = Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + "=? AND " + GroupMembership.GROUP_ROW_ID + "=?";
        String[] args = {String.valueOf(contactId), GroupMembership.CONTENT_ITEM_TYPE, String.valueOf(groupId)};
        Cursor cursor = resolver.query(Data.CONTENT_URI, new String[]{Data._ID}, selection, args, null);
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    return false;
                }
            } finally {
                cursor.close();
            }
        }
        ContentValues values = new ContentValues();
        values.put(Data.RAW_CONTACT_ID, contactId);
        values.put(Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE);
        values.put(GroupMembership.GROUP_ROW_ID, groupId);
        return resolver.insert(Data.CONTENT_URI, values) != null;
    }

    /**
     * 把联系人移出分组
     *
     * @return 删除的成员关系行数
     */
    public int delContactToGroup(int contactId, int groupId) {
        // Returns 0 when the contact was not in the group; no error is raised.
        return resolver.delete(Data.CONTENT_URI,
                Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + "=? AND " + GroupMembership.GROUP_ROW_ID + "=?",
                new String[]{String.valueOf(contactId), GroupMembership.CONTENT_ITEM_TYPE, String.valueOf(groupId)});
    }

    /**
     * 新建分组
     *
     * @return 新分组的 id
     */
    public long addContactGroup(String groupName) {
        ContentValues values = new ContentValues();
        values.put(Groups.TITLE, groupName);
        Uri uri = resolver.insert(Groups.CONTENT_URI, values);
        return ContentUris.parseId(uri);
    }

    /**
     * 删除分组，先删除组内的成员关系，联系人本身保留
     *
     * @return 删除的分组数
     */
    public int delContactGroup(int groupId) {
        // Memberships go first so no Data row is left pointing at the removed group id; their
        // count is not returned.
        resolver.delete(Data.CONTENT_URI,
                Data.MIMETYPE + "=? AND " + GroupMembership.GROUP_ROW_ID + "=?",
                new String[]{GroupMembership.CONTENT_ITEM_TYPE, String.valueOf(groupId)});
        return resolver.delete(Groups.CONTENT_URI, Groups._ID + "=?", new String[]{String.valueOf(groupId)});
    }

    /**
     * 分组改名。分组按 id 更新，oldName 是对话框里显示的原名，不参与查找。
     *
     * @return 更新的分组数
     */
    public int renameContactGroup(String oldName, String newName, int groupId) {
        ContentValues values = new ContentValues();
        values.put(Groups.TITLE, newName);
        return resolver.update(Groups.CONTENT_URI, values, Groups._ID + "=?", new String[]{String.valueOf(groupId)});
    }

    /**
     * 读取通讯录中未删除的分组（人数为 0，见 getAllGroupInfo(contacts, groups)）
     */
    public List<GroupInfo> getAllGroupInfo() {
        List<GroupInfo> groupList = new ArrayList<GroupInfo>();
        // Rows flagged deleted but not yet removed are filtered out with DELETED = 0; results come
        // in _ID order.
        Cursor cursor = resolver.query(Groups.CONTENT_URI, new String[]{Groups._ID, Groups.TITLE},
                Groups.DELETED + "=?", new String[]{"0"}, Groups._ID);
        if (cursor == null) {
            return groupList;
        }
        try {
            while (cursor.moveToNext()) {
                GroupInfo groupInfo = new GroupInfo();
                groupInfo.setGroupId(cursor.getInt(0));
                groupInfo.setGroupName(cursor.getString(1));
                groupList.add(groupInfo);
            }
        } finally {
            cursor.close();
        }
        return groupList;
    }

    /**
     * 按联系人的 GroupId 统计每个分组的人数（号码条数），返回可继续添加的新列表，里面是原来的 GroupInfo 对象。
     */
    public List<GroupInfo> getAllGroupInfo(List<ContactInfo> contacts, List<GroupInfo> groups) {
        // Each GroupInfo passed in is changed in place and also put in the new list. Example:
        // group 5, contact A with two numbers in group 5 and contact B in group 3 give count 2.
        // The cost grows as groups times contacts.
        List<GroupInfo> groupList = new ArrayList<GroupInfo>();
        for (GroupInfo groupInfo : groups) {
            int count = 0;
            for (ContactInfo contactInfo : contacts) {
                if (isInGroup(contactInfo, groupInfo.getGroupId())) {
                    count++;
                }
            }
            groupInfo.setCount(count);
            groupList.add(groupInfo);
        }
        return groupList;
    }
}
