/*
 * Fetches the user's SMS sending log from the backend once, when the screen opens, and shows it in
 * a RecyclerView through SendedAdapter. getSendedList posts a time range ending now, paging and
 * sort options, and the user's token and username. On success it cuts the "rows" array out of the
 * Data string and hands the parsed list to initContacts. On failure it shows the server's message
 * in a dialog.
 */
package hfy.duanxin.guaji;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import hfy.duanxin.guaji.adapter.SendedAdapter;
import hfy.duanxin.guaji.utils.CustomDialog;
import hfy.duanxin.guaji.view.HfyActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class Sended extends HfyActivity {

    private ImageButton btn_back;
    private TextView tvTitle;
    /**
     * Set to this activity in onCreate and used as the dialog context inside the network callback.
     */
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sended);
        context = this;

        tvTitle = findViewById(R.id.label_title);
        tvTitle.setText("短信发送记录");

        btn_back = (ImageButton) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        getSendedList();
    }

    //初始化发送记录列表
    private void initContacts(List<Map<String, Object>> list) {
        // Builds a new adapter on each call, which replaces any list already shown.
        RecyclerView sendedList = findViewById(R.id.slv_sendedList);

        sendedList.setLayoutManager(new LinearLayoutManager(this));
        sendedList.setLayoutManager(new LinearLayoutManager(this));
        sendedList.setAdapter(new SendedAdapter(this, list));
    }

    //查询短信发送记录
    private void getSendedList() {
        // The end time is the current moment formatted as yyyy-MM-dd HH:mm:ss, while the start
        // time is a fixed literal, so only the end of the range moves. Only the first page of at
        // most 100 records is requested, ordered by TaskID descending, and records beyond that
        // page are not loaded.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String endtime = sdf.format(new Date());
        OkGo.<String>post("https://sms-backend.example/GuaJiApi/SendMsgLog/GetTaskOkList")
                .tag(this)
                .params("starttime", "2020/1/01 00:00:00", new boolean[0])
                .params("endtime", endtime, new boolean[0])
                .params("sortorder", "desc", new boolean[0])
                .params("sortname", "TaskID", new boolean[0])
                .params("page", 1, new boolean[0])
                .params("rows", 100, new boolean[0])
                .params("token", userInfo.getToken(), new boolean[0])
                .params("username", userInfo.getUsername(), new boolean[0]).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String s = new String(response.body());
                JSONObject datas = JSON.parseObject(s);
                boolean Success = datas.getBoolean("Success");
                String Msg = datas.getString("Msg");
                String Data = datas.getString("Data");

                if (Success) {

                    // Keep only the "rows" array from the Data payload
                    String thisData = Data.split("],\"")[0].replace("{\"rows\":", "") + "]";
                    List<Map<String, Object>> list = (List<Map<String, Object>>) JSONArray.parse(thisData);

                    initContacts(list);
                } else {
                    CustomDialog.showAlterDialog(context, Msg, null);
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
            }
        });
    }
}
