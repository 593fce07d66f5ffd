/*
 * Shows recent call-log entries, newest first, after making sure READ_CALL_LOG is granted.
 * onCreate sets up the header, resizes the radio button icons and wires a save button that opens
 * Recharge, then getPermissionInfo either loads at once or waits for onRequestPermissionsResult.
 * getDataList queries the call log provider and turns each row into a string map whose keys the
 * CallslogAdapter displays. It keeps only rows whose number passes CommentUtil.isPhoneNumber and
 * stops at the first such row four or more days old.
 */
package hfy.duanxin.guaji;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.CallLog;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import hfy.duanxin.guaji.adapter.CallslogAdapter;
import hfy.duanxin.guaji.utils.CommentUtil;
import hfy.duanxin.guaji.utils.TimeStampUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Callslog extends AppCompatActivity {
    private TextView tvTitle;
    private ImageButton btn_back;
    private RadioButton rb_checkBack, rb_checkAll;
    private Button btn_saveCheck;
    private ContentResolver resolver;
    private Uri callUri = CallLog.Calls.CONTENT_URI;
    /**
     * Values are later read by column name, so the order of this projection does not matter.
     */
    private String[] columns = {CallLog.Calls.CACHED_NAME, CallLog.Calls.NUMBER, CallLog.Calls.DATE, CallLog.Calls.DURATION, CallLog.Calls.TYPE};
    /**
     * Replaced as a whole by initContacts; the adapter is built on the new list, not on this
     * initial empty one.
     */
    private List<Map<String, String>> callslogList = new ArrayList<Map<String, String>>();
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_callslog);
        context = this;

        //标题
        tvTitle = findViewById(R.id.label_title);
        tvTitle.setText("最近通话记录");

        //返回图标
        btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        rb_checkAll = findViewById(R.id.rb_checkAll);
        rb_checkBack = findViewById(R.id.rb_checkBack);

        resetRadioButtonImage(R.drawable.radio_style, rb_checkAll);
        resetRadioButtonImage(R.drawable.radio_style, rb_checkBack);

        btn_saveCheck = findViewById(R.id.btn_saveCheck);
        btn_saveCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, Recharge.class);
                startActivity(intent);
            }
        });

        getPermissionInfo();
    }

    //重置图标大小
    private void resetRadioButtonImage(int imageId, RadioButton button) {
        Drawable drawable = this.getResources().getDrawable(imageId);

        //setBounds 必须设置，不然图标不会显示
        drawable.setBounds(0, 0, 70, 70);
        button.setCompoundDrawables(drawable, null, null, null);
    }

    //获取通信权限
    private void getPermissionInfo() {
        // Runtime permission requests exist only from API 23; on older systems the permission is
        // granted at install, so data loads directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //检测相关权限
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_CALL_LOG)
                    != PackageManager.PERMISSION_GRANTED) {

                //请求用户授予权限
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_CALL_LOG},
                        1005);
            } else {
                initContacts();
            }
        } else {
            initContacts();
        }

    }

    //用户授权后会调用的结果
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        // If the user refuses, nothing loads and the list stays empty; the permission is not asked
        // for again.
        if (grantResults.length == 1 && grantResults[0] ==
                PackageManager.PERMISSION_GRANTED) {

            initContacts();
        }
    }

    private void initContacts() {
        callslogList = getDataList();

        RecyclerView recyclerView = findViewById(R.id.slv_impower_item);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        CallslogAdapter myAdapter = new CallslogAdapter(this, callslogList);
        recyclerView.setAdapter(myAdapter);

    }

    private List<Map<String, String>> getDataList()
    {
        resolver = getContentResolver();

        // The return value is ignored; the query relies on getPermissionInfo having confirmed the
        // permission first.
        ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALL_LOG);

        // Newest-first order is what lets the break below end the scan: once one row is four or
        // more days old, every later row is older.
        String sortOrder = CallLog.Calls.DATE + " DESC";
        Cursor cursor = resolver.query(callUri,  // 查询通话记录的URI
                columns,
                null, null, sortOrder);
        List<Map<String, String>> callLogList = new ArrayList<Map<String, String>>();

        while (cursor.moveToNext()) {
            // 通话记录的联系人
            String callName = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME));
            // 通话记录的电话号码
            String callNumber = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));

            // 通话记录的日期
            long date = cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DATE));
            // dateText, the full timestamp, feeds TimeStampUtil.getTimeDistance; timeText keeps
            // only hours and minutes for display.
            String dateText = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(date));
            String timeText = new SimpleDateFormat("HH:mm").format(new Date(date));

            // 通话时长
            int duration = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.DURATION));

            // 通话类型
            int type = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE));

            // Call types other than incoming, outgoing and missed leave typeString empty.
            String typeString = "";
            switch (type) {
                case CallLog.Calls.INCOMING_TYPE:
                    typeString = "打入";
                    break;
                case CallLog.Calls.OUTGOING_TYPE:
                    typeString = "打出";
                    break;
                case CallLog.Calls.MISSED_TYPE:
                    typeString = "未接";
                    break;
            }
            // Rows whose numbers fail this check are skipped and never trigger the age cut-off
            // below.
            if (CommentUtil.isPhoneNumber(callNumber)) {
                // 与今天相隔的天数
                long count = TimeStampUtil.getTimeDistance(dateText);
                // count 0 gives 今天, 1 gives 昨天, and both 2 and 3 give 前天; for example, a call
                // three days back is labelled 前天.
                String day = "前天";
                if (count == 0) {
                    day = "今天";
                } else if (count == 1) {
                    day = "昨天";
                } else {
                    day = "前天";
                }

                // break leaves the whole cursor loop, not just this row, so no row four or more
                // days old is added.
                if (count >= 4)
                    break;

                Map<String, String> map = new HashMap<String, String>();
                // Numbers not saved as contacts have a null cached name and are shown with a
                // placeholder.
                if (callName == null)
                    callName = "未备注联系人";
                map.put("name", callName);
                map.put("number", callNumber);
                map.put("date", dateText);
                // Integer division truncates: 119 seconds shows as "1分钟", and anything under 60
                // seconds as "0分钟".
                map.put("duration", duration / 60 + "分钟");
                map.put("type", typeString);
                map.put("time", timeText);
                map.put("day", day);

                // DATE is in milliseconds; it is divided by 1000 and passed as a seconds string.
                String time_lead = TimeStampUtil.compareDayTime(String.valueOf(date / 1000));
                map.put("time_lead", time_lead);

                callLogList.add(map);
            }
        }
        // Reached after the loop ends normally and after the break.
        cursor.close();
        return callLogList;
    }

}
