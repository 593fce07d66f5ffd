/*
 * Shows the signed-in user's recharge history in a list. onCreate sets up the title, the back
 * button and the empty-state panel, then getRechargeList posts the time range, sort and paging
 * fields with the userInfo token and username inherited from HfyActivity. Its callback cuts the
 * row array out of the Data string, shows or hides the empty-state panel and passes the rows to
 * initContacts. initContacts binds them to the RecyclerView through RechargeListAdapter. Tapping
 * the empty-state panel opens the Recharge screen.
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
import com.lzy.okgo.request.PostRequest;

import hfy.duanxin.guaji.adapter.RechargeListAdapter;
import hfy.duanxin.guaji.utils.CustomDialog;
import hfy.duanxin.guaji.view.HfyActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class RechargeList extends HfyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_list);

        context = this;

        tvTitle = (TextView)findViewById(R.id.label_title);
        tvTitle.setText("充值记录");

        btn_back = (ImageButton) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The request starts before noData is looked up below. The callback that reads noData
        // arrives later on the UI thread, after onCreate has finished.
        getRechargeList();

        noData = (LinearLayout) findViewById(R.id.noData);
        tip1 = (TextView) findViewById(R.id.tip1);
        tip2 = (TextView) findViewById(R.id.tip2);

        //给文字加下划线
        tip2.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG );

        // The whole empty-state panel opens the Recharge screen, not only the underlined tip
        // inside it.
        noData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent =new Intent();
                intent.setClass(context, Recharge.class);
                startActivity(intent);
            }
        });
    }

    /**
     * A fresh adapter is built around the given rows on each call, so the list shows exactly the
     * rows from the latest response.
     */
    private void initContacts(List<Map<String, Object>> list) {

        RecyclerView recyclerView = findViewById(R.id.slv_rechargeList);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new RechargeListAdapter(RechargeList.this, list));
    }

    private void getRechargeList(){

        //组装数据
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        String time = sdf.format(date);

        // Asks for page 1 with up to 100 rows, newest id first. The range runs from a fixed start
        // time up to the current local time, formatted as yyyy-MM-dd HH:mm:ss.
        PostRequest p = OkGo.<String>post("https://api.service.example/GuaJiApi/RechargeMsg/GetRechargeList")
                .tag(this)
                .params("starttime", "2020/1/01 00:00:00")
                .params("endtime", time)
                .params("sortorder", "desc")
                .params("sortname", "id")
                .params("page", 1)
                .params("rows", 100)
                .params("token", userInfo.getToken())
                .params("username", userInfo.getUsername())
                ;
        p.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                JSONObject jsonObject = JSON.parseObject(new String(response.body()));
                boolean Success = jsonObject.getBoolean("Success");
                String Msg = jsonObject.getString("Msg");
                String Data = jsonObject.getString("Data");
                if (Success){
                    // Data holds an object whose rows array comes first, so splitting on the text
                    // ]," and keeping the head isolates that array. Example:
                    // {"rows":[{"id":5}],"total":1} splits to {"rows":[{"id":5}. The prefix is
                    // then removed and ] is appended, leaving [{"id":5}].
                    String[] split = Data.split("],\"");
                    String res = split[0].replace("{\"rows\":", "") + "]";
                    List<Map<String, Object>> list = (List<Map<String, Object>>) JSONArray.parse(res);

                    // An empty array shows the no-data panel. The empty list is still passed to
                    // initContacts, so the list shows no rows.
                    if(list.size()>0){
                        noData.setVisibility(View.GONE);
                    }else{
                        noData.setVisibility(View.VISIBLE);
                    }
                    initContacts(list);
                }else{
                    // When Success is false, the server's Msg text appears in a dialog and the
                    // list is left as it was.
                    CustomDialog.showAlterDialog(context,Msg,null);
                }
            }

            //请求失败调用(如果服务器没打开，就进这个方法)
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                CustomDialog.showAlterDialog(context,"网络错误",null);
            }
        });
    }

    // 声明控件
    private Context context;
    private ImageButton btn_back;
    private TextView tvTitle;

    private LinearLayout noData;
    private TextView  tip1;
    private TextView tip2;
}
