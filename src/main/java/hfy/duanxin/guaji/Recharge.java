/*
 * Plan purchase screen. It shows the user's message balance, six plan rows with struck-through
 * prices, a dial row and a More menu. One shared listener maps each plan row to a plan code passed
 * to PayCallback in the "payType" extra, and the dial row opens the phone dialer. The More menu
 * leads to PayList or RechargeList. onResume rereads the balance from userInfo, so it stays
 * current when the user returns from other screens, including when PayCallback opens this screen
 * after a successful payment.
 */
package hfy.duanxin.guaji;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import hfy.duanxin.guaji.view.HfyActivity;

public class Recharge extends HfyActivity {
    private Context context;
    //控件
    private TextView tvTitle;
    private ImageButton btn_back;
    private TextView amount;
    private TextView btn_save;
    private LinearLayout ll_goTel;
    private LinearLayout setMeal1;
    private LinearLayout setMeal2;
    private LinearLayout setMeal3;
    private LinearLayout setMeal4;
    private LinearLayout setMeal5;
    private LinearLayout setMeal6;

    //删除线
    private TextView text_del1;
    private TextView text_del2;
    private TextView text_del3;
    private TextView text_del4;
    private TextView text_del5;
    private TextView text_del6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);

        context = this;


        tvTitle = (TextView) findViewById(R.id.label_title);
        tvTitle.setText("购买套餐");

        btn_back = (ImageButton) findViewById(R.id.btn_back);
        btn_save = (TextView) findViewById(R.id.btn_save);
        btn_save.setVisibility(View.VISIBLE); //显示更多
        btn_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        btn_save.setText("更多");
        btn_save.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showMoreMenu(btn_save);
            }
        });
        amount = (TextView) findViewById(R.id.amount);
        amount.setText("短信余额：" + userInfo.getPoint() + " 条"); //显示短信余额

        //删除线
        text_del1 = (TextView) findViewById(R.id.text_del1);
        text_del2 = (TextView) findViewById(R.id.text_del2);
        text_del3 = (TextView) findViewById(R.id.text_del3);
        text_del4 = (TextView) findViewById(R.id.text_del4);
        text_del5 = (TextView) findViewById(R.id.text_del5);
        text_del6 = (TextView) findViewById(R.id.text_del6);

        //代码方式 设置控件的中间横线
        text_del1.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //设置中间横线
        text_del2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //设置中间横线
        text_del3.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //设置中间横线
        text_del4.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //设置中间横线
        text_del5.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //设置中间横线
        text_del6.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //设置中间横线

        setMeal1 = (LinearLayout) findViewById(R.id.setMeal1);
        setMeal2 = (LinearLayout) findViewById(R.id.setMeal2);
        setMeal3 = (LinearLayout) findViewById(R.id.setMeal3);
        setMeal4 = (LinearLayout) findViewById(R.id.setMeal4);
        setMeal5 = (LinearLayout) findViewById(R.id.setMeal5);
        setMeal6 = (LinearLayout) findViewById(R.id.setMeal6);

        // All six rows share btnClick, which tells them apart by view id.
        setMeal1.setOnClickListener(btnClick);
        setMeal2.setOnClickListener(btnClick);
        setMeal3.setOnClickListener(btnClick);
        setMeal4.setOnClickListener(btnClick);
        setMeal5.setOnClickListener(btnClick);
        setMeal6.setOnClickListener(btnClick);

        //拨打电话
        ll_goTel = (LinearLayout) findViewById(R.id.ll_goTel);
        // The dial row goes through the same listener as the plan rows and has its own branch
        // there.
        ll_goTel.setOnClickListener(btnClick);

    }
    //定义点击事件
    private View.OnClickListener btnClick = new View.OnClickListener() {
        public void onClick(View v) {
            Intent intent = new Intent();
            switch (v.getId()) {
                case R.id.setMeal1:
                    intent.setClass(context, PayCallback.class);
                    intent.putExtra("payType",31);
                    startActivity(intent);
                    break;
                case R.id.setMeal2:
                    intent.setClass(context, PayCallback.class);
                    intent.putExtra("payType",32);
                    startActivity(intent);
                    break;
                case R.id.setMeal3:
                    intent.setClass(context, PayCallback.class);
                    intent.putExtra("payType",33);
                    startActivity(intent);
                    break;
                case R.id.setMeal4:
                    intent.setClass(context, PayCallback.class);
                    intent.putExtra("payType",34);
                    startActivity(intent);
                    break;
                case R.id.setMeal5:
                    intent.setClass(context, PayCallback.class);
                    intent.putExtra("payType",45);
                    startActivity(intent);
                    break;
                case R.id.setMeal6:
                    intent.setClass(context, PayCallback.class);
                    intent.putExtra("payType",46);
                    startActivity(intent);
                    break;
                case R.id.ll_goTel:
                    // ACTION_DIAL only fills the number into the dialer; the user still places the
                    // call, so no call permission is involved.
                    intent.setAction(Intent.ACTION_DIAL);//用于拨打电话
                    intent.setData(Uri.parse("tel:4000000000"));//传入电话号码
                    startActivity(intent);
                    break;
            }
        }
    };

    /**
     * Builds a new menu on every tap, anchored to the given view and aligned right; attaching the
     * listener after show() still works, because item clicks arrive only when the user picks one.
     */
    public void showMoreMenu(View view) {
        PopupMenu popup = new PopupMenu(context, view, Gravity.RIGHT);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.recharge_pop_menu, popup.getMenu());
        popup.show();

        //监听事件
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener(){
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {

                Intent intent = new Intent();
                switch(menuItem.getItemId()){
                    case R.id.payList:
                        intent.setClass(context, PayList.class);
                        startActivity(intent); //触发Activity
                        break;
                    case R.id.rechargeList:
                        intent.setClass(context, RechargeList.class);
                        startActivity(intent); //触发Activity
                        break;
                }
                // The activity has already been started by this point, whichever value is
                // returned.
                return false;
            }
        });
    }
    //重写返回后 刷新
    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so the balance is set twice on first display;
        // on later returns this is the step that refreshes it.
        if (amount!= null) {
            amount.setText("短信余额：" + userInfo.getPoint() + " 条"); //显示短信余额
        }
    }
}
