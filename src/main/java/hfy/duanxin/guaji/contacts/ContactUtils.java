/*
 * Two static helpers: a mobile-number check and an insert of a new contact with one name and one
 * mobile number.
 */
package hfy.duanxin.guaji.contacts;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

/**
 * 联系人工具：手机号校验、写入通讯录
 */
public class ContactUtils {

    /**
     * 是否为大陆手机号码：1 开头，第二位 3-9，共 11 位数字
     */
    public static boolean IsUserNumber(String number) {
        // matches tests the whole string, so "13800138000" passes but "138 0013 8000" or a +86
        // prefix fails; ContactGroup.replaceSpaceStr removes the spaces.
        return number.matches("1[3-9]\\d{9}");
    }

    /**
     * 在通讯录中新建联系人：一条 RawContact（本机，无账户），加上姓名和手机号码两条数据
     *
     * @return 新联系人的 RAW_CONTACT_ID
     */
    public static long addContact(Context context, String name, String number) {
        ContentValues values = new ContentValues();
        // The raw contact must be inserted first, because both data rows need its id; the empty
        // values set no columns.
        Uri rawContactUri = context.getContentResolver().insert(RawContacts.CONTENT_URI, values);
        long rawContactId = ContentUris.parseId(rawContactUri);

        values.clear();
        values.put(Data.RAW_CONTACT_ID, rawContactId);
        values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        values.put(StructuredName.DISPLAY_NAME, name);
        context.getContentResolver().insert(Data.CONTENT_URI, values);

        values.clear();
        values.put(Data.RAW_CONTACT_ID, rawContactId);
        values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        values.put(Phone.NUMBER, number);
        values.put(Phone.TYPE, Phone.TYPE_MOBILE);
        context.getContentResolver().insert(Data.CONTENT_URI, values);
        return rawContactId;
    }
}
