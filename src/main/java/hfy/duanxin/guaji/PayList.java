/*
 * Shows the user's purchase history. onCreate sets up the title and back button, starts the
 * request, and makes the empty-state panel open Recharge. getPayList posts a request for the first
 * 100 records, highest id first, from a fixed start time up to now. On a successful reply it cuts
 * the rows array out of the Data string by hand and passes it to initContacts, which fills the
 * RecyclerView through PayListAdapter. The empty-state panel is shown or hidden by row count, and
 * a failed reply shows the server's message in a dialog.
 */
package hfy.duanxin.guaji;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import hfy.duanxin.guaji.adapter.PayListAdapter;
import hfy.duanxin.guaji.utils.CustomDialog;
import hfy.duanxin.guaji.view.HfyActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class PayList extends HfyActivity {
    //context
    private Context context;
    //控件
    private LinearLayout noData;
    private TextView tvTitle;
    private TextView tip1;
    private TextView tip2;
    private ImageButton btn_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_list);

        context = this;

        tvTitle = (TextView) findViewById(R.id.label_title);
        tvTitle.setText("消费记录");

        btn_back = (ImageButton) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        //消费记录列表
        getPayList();

        noData = (LinearLayout) findViewById(R.id.noData);
        tip1 = (TextView) findViewById(R.id.tip1);
        tip2 = (TextView) findViewById(R.id.tip2);
        tip2.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //设置下划线
        noData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, Recharge.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Rebuilds the list each call with a new layout manager and a new adapter over the given rows;
     * an empty list simply yields no items.
     */
    private void initContacts(List<Map<String, Object>> rows) {
        RecyclerView slv_payList = (RecyclerView) findViewById(R.id.slv_payList);
        slv_payList.setLayoutManager(new LinearLayoutManager(this));
        slv_payList.setLayoutManager(new LinearLayoutManager(this));
        slv_payList.setAdapter(new PayListAdapter(this, rows));
    }

    private void getPayList() {
        //获取当前时间
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
        // The range ends at the device's current local time, formatted with the pattern above.
        String endTime = df.format(new Date());// new Date()为获取当前系统时间
        // Only page 1 with 100 rows, sorted by id descending, is requested, so records beyond the
        // newest 100 are not fetched.
        OkGo.<String>post("https://api.example/GuaJiApi/RechargeMsg/GetVoucherList")
                .tag(this)
                .params("starttime", "2020/1/01 00:00:00")
                .params("endtime", endTime)
                .params("sortorder", "desc")
                .params("sortname", "id")
                .params("page", 1)
                .params("rows", 100)
                .params("token", userInfo.getToken())
                .params("username", userInfo.getUsername())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String data = new String(response.body());
                        JSONObject jsonObject = JSON.parseObject(data);
                        boolean Success = jsonObject.getBoolean("Success");
                        String Msg = jsonObject.getString("Msg");
                        String Data = jsonObject.getString("Data");

                        if (Success) {
                            // Data holds object text such as {"rows":[{a},{b}],"total":2};
                            // splitting on ],\" keeps {"rows":[{a},{b}, removing the prefix leaves
                            // [{a},{b}, and appending ] closes the array. This needs rows to be
                            // the first key and no row to contain the text ],\".
                            Data = Data.split("],\"")[0];//截取rows数组部分
                            Data = Data.replace("{\"rows\":", "");
                            Data += "]";
                            List rows = (List) JSONArray.parse(Data);//解析为数组
                            // The panel is toggled on every reply, so it reflects the latest
                            // result even if this request is repeated.
                            if (rows.size() > 0) {
                                noData.setVisibility(View.GONE);//有数据
                            } else {
                                noData.setVisibility(View.VISIBLE);//暂无数据
                            }
                            initContacts(rows);//绘制列表
                        } else {
                            // Msg is the server's own text; the list is left as it was.
                            CustomDialog.showAlterDialog(context, Msg, null);
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // Network failures only reach the base handler; no dialog is shown and the
                        // empty-state panel is not changed.
                        super.onError(response);
                    }
                });
    }
}
