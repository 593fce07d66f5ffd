/*
 * Shows example message templates in three tabs and fetches each tab's list from the server when
 * that tab is selected. Tab positions 0, 1 and 2 map to category ids "543", "544" and "545".
 * getTemplatesList posts the id with the token and username from userInfo. On success,
 * initContacts installs a new adapter over the returned list, so each load replaces the previous
 * tab's contents, and reselecting the current tab sends no request.
 */
package hfy.duanxin.guaji;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.android.material.tabs.TabLayout;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import hfy.duanxin.guaji.adapter.ExampleTemplatesAdapter;
import hfy.duanxin.guaji.utils.CustomDialog;
import hfy.duanxin.guaji.view.HfyActivity;

import java.util.List;
import java.util.Map;

public class ExampleTemplates extends HfyActivity {
    private TextView tvTitle;
    private ImageButton btn_back;
    private TabLayout tab_layout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_example_templates);
        tvTitle=findViewById(R.id.label_title);
        tvTitle.setText("短信模板示例");
        btn_back=findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tab_layout=findViewById(R.id.tabLayout_templates);
        tab_layout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Positions above 2 match no branch and send no request.
                Integer currTabIndex=tab.getPosition();
                if(currTabIndex==0){
                    getTemplatesList("543");
                }else if(currTabIndex==1){
                    getTemplatesList("544");
                }else if(currTabIndex==2){
                    getTemplatesList("545");
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // The selection listener fires only when the selection changes. The first tab starts out
        // selected, so its category is requested here directly.
        getTemplatesList("543");

    }

    /**
     * Each call gives the RecyclerView a new layout manager and a new ExampleTemplatesAdapter over
     * listData, dropping whatever was shown before.
     */
    private void initContacts(List<Map<String,Object>> listData) {

        RecyclerView rv=findViewById(R.id.slv_templatesList);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        rv.setLayoutManager(manager);
        rv.setLayoutManager(new LinearLayoutManager(this));
        ExampleTemplatesAdapter adapter = new ExampleTemplatesAdapter(this,listData);
        rv.setAdapter(adapter);
    }

    private void getTemplatesList(String category_id){
        String url="https://gj.dx-platform.example/GuaJiApi/Msgarticle/GetArticlesByCategory";
        PostRequest<String> req=OkGo.<String>post(url)
                .tag(this)
                .params("category_id",category_id)
                .params("token", userInfo.getToken())
                .params("username",userInfo.getUsername());
        req.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                JSONObject jo= JSON.parseObject(new String(response.body()));
                // The reply carries a Success flag, a Msg text, and a Data field holding a JSON
                // array string. That string is parsed into a list of maps for the adapter. On
                // failure the server's Msg is shown as it is.
                boolean flag=jo.getBoolean("Success");
                String msg=jo.getString("Msg");
                if(flag){
                    List<Map<String,Object>> dataList=(List<Map<String,Object>>)JSONArray.parse(jo.getString("Data"));
                    initContacts(dataList);
                }else{
                    CustomDialog.showAlterDialog(context,msg,null);
                }

            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                // After a network error the list keeps whatever it last showed.
                CustomDialog.showAlterDialog(context,"网络错误",null);
            }
        });

    }
}
